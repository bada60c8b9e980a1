package newx.component.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import newx.util.FileUtils;

/**
 * 功能描述：专门的图片管理器
 */
public class ImageManager {

    private static  String LogTag = "ImageManager";

    /**
     * 按照目标大小生成缩放过的图片
     * @param resources
     * @param imgId
     * @param targetW
     * @param targetH
     * @return
     */
    public static Bitmap scaleImage(Resources resources, int imgId, int targetW, int targetH) {
        return doScaleImage(null, null, resources, imgId, targetW, targetH);
    }

    /**
     * 按照目标大小生成缩放过的图片
     * @param filpath
     * @param targetW
     * @param targetH
     * @return
     */
    public static Bitmap scaleImage(String filpath, int targetW, int targetH) {
        return doScaleImage(null, filpath, null, 0, targetW, targetH);
    }

    /**
     * 按照目标大小生成缩放过的图片
     * @param inputStream
     * @param targetW
     * @param targetH
     * @return
     */
    public static Bitmap scaleImage(InputStream inputStream, int targetW, int targetH) {
        return doScaleImage(inputStream, null, null, 0, targetW, targetH);
    }


    private static Bitmap doScaleImage(InputStream ins, String filepath, Resources resources, int imgId, int targetW, int targetH) {
        Bitmap scaledBitmap = null;

        // A non-positive target logs an error and returns null without decoding.
        if((targetW <= 0) || (targetH <= 0)) {
            Log.e(LogTag, "Cannot scale image because the targetW/targetH <= 0");
        } else {
            //Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            // A stream can be read only once, so it is read into memory and each pass decodes a
            // fresh stream over those bytes.
            byte[] bytes = ins != null ? FileUtils.toByteArray(ins) : null;

            //Decode the image file to get original size
            bmOptions.inJustDecodeBounds = true;
            // This first pass reads only the size and allocates no pixels.
            doDecodeImage(bmOptions, bytes != null ? new ByteArrayInputStream(bytes) : ins, filepath, resources, imgId);

            //Compute resize scale
            int resizeScale = calculateInSampleSize(bmOptions, targetW, targetH);
            // Bounds-only mode is switched off so the second pass decodes pixels at the computed
            // sample size.
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = resizeScale;
            bmOptions.inPurgeable = true;

            //Create the scale bitmap with the smaller memory.
            scaledBitmap = doDecodeImage(bmOptions, bytes != null ? new ByteArrayInputStream(bytes) : ins, filepath, resources, imgId);
        }

        return scaledBitmap;
    }

    private static Bitmap doDecodeImage(BitmapFactory.Options options, InputStream ins, String filepath, Resources resources, int imgId) {
        Bitmap bitmap	= null;
        // Source priority is the stream, then the file path, then the resource.
        if(ins != null) {
            bitmap = BitmapFactory.decodeStream(ins, null, options);
        } else if(filepath != null) {
            bitmap = BitmapFactory.decodeFile(filepath, options);
            // 真正解码失败时删除无法解码的文件
            if(bitmap == null && (options.inJustDecodeBounds == false)) {
                // With inJustDecodeBounds the decoder returns null even on success, so only a
                // failed full decode deletes the file.
                new File(filepath).delete();
            }
        } else if(resources != null) {
            bitmap = BitmapFactory.decodeResource(resources, imgId, options);
        } else {
            Log.e(LogTag, "Unable to decode image because the argument is null.");
        }
        return bitmap;
    }

    /**
     * Compute the sampling rate, which actually is a integer,  of bitmap in order to scale bitmap.
     * @param options Decoded Options
     * @param reqWidth Desired width
     * @param reqHeight Desired height
     * @return The computed integer rate.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // If the bounds pass failed, these sizes are not positive and the result is 1.
        final int srcHeight = options.outHeight;
        final int srcWidth = options.outWidth;
        int inSampleSize = 1;

        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            final int halfHeight = srcHeight / 2;
            final int halfWidth = srcWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                // Example: 2000×1500 to 200×150 gives halves of 1000×750; the size steps 2, 4, 8
                // and stops when 1000/8 = 125 is no longer above 200. The result 8 decodes
                // 250×187, still at least the requested size.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }     // END calculateInSampleSize


    /**
     * 使用方法根据平台版本获取Bitmap对象占用内存大小
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Both branches give the same byte count; getByteCount needs API 12.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

    }

    /**
     * 通过图片的Bitmap对象获取字节数组
     * @param bitmap	原始图片Bitmap对象
     * @return byte[]	图片的二进制数据
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return baos.toByteArray();
    }


}
