/*
 * Reports device memory, free storage and cache locations, choosing between a newer platform API
 * and an older fallback by checking Build.VERSION.SDK_INT. It also wraps the input method and
 * telephony system services. The version checks (hasFroyo, hasGingerbread) control which path
 * getExternalCacheDir, isExternalStorageRemovable and getUsableSpace take. getDiskCacheDir builds
 * on the first two of these to choose between the external and the internal cache. All methods are
 * static, keep no state and query the system again on each call.
 */
package newx.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SysUtils {
    /**
     * Converts the available-memory byte count from the MemoryInfo snapshot to kB by dividing by
     * 1024, so 2,147,483,648 bytes gives 2,097,152.
     */
    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem / 1024;
    }

    /**
     * Returns total RAM in kB. From Jelly Bean on, it takes MemoryInfo.totalMem divided by 1024;
     * on older platforms it parses /proc/meminfo, and it returns 0 when that file cannot be
     * opened, read or is empty.
     */
    public static long getTotalMemory(Context context) {
        long totalSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalSize = getMemoryInfo(context).totalMem / 1024;
        } else {
            // Older platforms: read the MemTotal line of /proc/meminfo (value in kB)
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
                String memLine = br.readLine();
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A file with no first line gives null, and the method returns the initial 0.
                if (memLine == null) {
                    if (br == null) {
                        return totalSize;
                    } else {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return totalSize;
                    }
                }
                // Takes the text between the colon and the following 'k'. For "MemTotal:  1024000
                // kB" the trimmed text "1024000" becomes 1024000. A line without that layout makes
                // substring or parseInt throw, and the Throwable handler below rethrows that
                // unchecked exception to the caller.
                int start = memLine.indexOf(':') + 1;
                int end = memLine.indexOf('k', start);
                totalSize = Integer.parseInt(memLine.substring(start, end).trim());
                if (br == null) {
                    return totalSize;
                } else {
                    try {
                        br.close();
                        return totalSize;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return totalSize;
                    }
                }
            } catch (FileNotFoundException e) {
                // The FileReader constructor throws before br is assigned, so br is still null
                // here and 0 is returned.
                if (br == null) {
                    return totalSize;
                } else {
                    try {
                        br.close();
                        return totalSize;
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                        return totalSize;
                    }
                }
            } catch (IOException e) {
                // A read failure happens before parsing, so totalSize is still 0 when it is
                // returned.
                if (br == null) {
                    return totalSize;
                } else {
                    try {
                        br.close();
                        return totalSize;
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                        return totalSize;
                    }
                }
            } catch (Throwable t) {
                // Any other error or unchecked exception is passed on to the caller after an
                // attempt to close the reader.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                throw t;
            }
        }
        return totalSize;
    }

    /**
     * Both memory getters take their values from this fresh MemoryInfo, filled by the
     * ActivityManager system service.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityMgr = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityMgr.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Before Froyo the platform has no getExternalCacheDir, so the path is built by hand as
     * external storage root + /Android/data/<package>/cache/. The directory is not created here.
     */
    public static File getExternalCacheDir(Context context) {
        File cacheDir = null;
        if (hasFroyo())
            cacheDir = context.getExternalCacheDir();
        else {
            String cacheDirStr = "/Android/data/" + context.getPackageName()
                    + "/cache/";
            cacheDir = new File(Environment.getExternalStorageDirectory()
                    .getPath() + cacheDirStr);
        }
        return cacheDir;
    }

    /**
     * Below Gingerbread the platform cannot answer, so storage is treated as removable.
     * getDiskCacheDir then uses external storage only when it is mounted.
     */
    public static boolean isExternalStorageRemovable() {
        if (hasGingerbread())
            return Environment.isExternalStorageRemovable();
        return true;
    }

    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        // External cache is used when storage is mounted, or when it is built in and not
        // removable, and the platform gives its directory. Otherwise the internal cache is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) || !isExternalStorageRemovable())
                && getExternalCacheDir(context) != null) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Appends name to the chosen cache root. For a root of /data/data/pkg/cache and name "images"
     * the result is /data/data/pkg/cache/images. The file is not created.
     */
    public static File getDiskCacheDir(Context context, String name) {
        return new File(getDiskCacheDir(context) + File.separator + name);
    }

    /**
     * Returns the free bytes on the volume holding file. Before Gingerbread it multiplies block
     * size by available blocks, for example 4096 × 1000 = 4,096,000. Both factors are held as
     * long, so the product is not limited to int range.
     */
    public static long getUsableSpace(File file) {
        long totalSize = 0;
        if (hasGingerbread()) {
            totalSize = file.getUsableSpace();
        } else {
            StatFs status = new StatFs(file.getPath());
            long blockSize = status.getBlockSize();
            long availableBlocks = status.getAvailableBlocks();
            totalSize = blockSize * availableBlocks;
        }
        return totalSize;
    }

    /**
     * Flips the soft keyboard between shown and hidden. Showing passes SHOW_FORCED and hiding
     * passes HIDE_NOT_ALWAYS.
     */
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
