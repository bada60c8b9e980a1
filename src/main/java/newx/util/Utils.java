/*
 * General helpers: a blank-string and an all-digits check, intent resolution, Gson conversion to
 * and from JSON, MD5 hex hashing, dotted IPv4 text from a packed int, app version lookup and a
 * long toast. isEmpty is the shared blank test used by isInteger and both fromJson overloads, and
 * by the pickers in UIUtils. Each Gson call makes a new Gson instance, and the fromJson overloads
 * return null rather than throw on bad input.
 */
package newx.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.List;

public class Utils {
    /**
     * 字符串是都是空 空定义：为null或者为空字符串
     * 
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // The string is trimmed first, so "   " counts as empty as well as null and "".
        if (str == null || str.trim().length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 字符串是否全部为整型
     * 
     * @param value
     * @return
     */
    public static boolean isInteger(String value) {
        // Passes only when every character is a digit by Character.isDigit. "-5" and "1.0" fail.
        // Length is not checked, so "99999999999" passes although it is beyond int range.
        if (isEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            int chr = value.charAt(i);
            if (Character.isDigit(chr)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查intent是否可用
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // Only activities that accept CATEGORY_DEFAULT are counted, the set an implicit
        // startActivity call can resolve to; an empty result means false.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 数据模型对象转化为json字符串
     * 
     * @param object
     * @return
     */
    public static String toJsonStr(Object object) {
        // Null gives an empty string rather than Gson's "null".
        if (object == null) {
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * 将json字符串转化为对象
     * 
     * @param jsonData
     * @param clazz
     * @return Object
     */
    public static <T> T fromJson(String jsonData, Class<? extends T> clazz) {
        // Returns null for blank text, a null class or any parse error; the error is swallowed, so
        // callers must check for null.
        T value = null;
        if (isEmpty(jsonData) || clazz == null)
            return value;
        Gson gson = new Gson();
        try {
            value = gson.fromJson(jsonData, clazz);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 将Json字符串转换成对象的数组
     * 
     * @param jsonData
     * @param type
     *            new TypeToken<List<T>>(){}.getType();
     * @return
     */
    public static Object fromJson(String jsonData, Type type) {
        // Takes a reflective Type so that generic collections keep their element type. It returns
        // Object, which the caller must cast. Failure handling matches the class-based overload.
        Object value = null;
        if (isEmpty(jsonData) || type == null)
            return value;
        Gson gson = new Gson();
        try {
            value = gson.fromJson(jsonData, type);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 获取字符串的MD5值（大写十六进制）
     * @param str
     * @return
     */
    public static String getMD5(String str) {
        // Hashes the bytes of str in the platform default charset. Each of the 16 digest bytes
        // gives two hex characters, high nibble first: 0x3F gives '3' then 'f'. The result is then
        // upper-cased. If hashing throws, the decimal String.hashCode of str is returned instead.
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        String s = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte digest[] = md.digest();
            char hexChars[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte digestByte = digest[i];
                // The byte is widened to int with its sign before the shift; the & 0xf then keeps
                // only the four high bits of the original byte.
                hexChars[k++] = hexDigits[digestByte >>> 4 & 0xf];
                hexChars[k++] = hexDigits[digestByte & 0xf];
            }
            s = new String(hexChars).toUpperCase();
        } catch (Exception e) {
            s = String.valueOf(str.hashCode());
        }
        return s;
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >>> 24);
    }

    /**
     * Returns this package's versionName, or "" if the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /** Toast显示的长文本快捷访问 */
    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }
}
