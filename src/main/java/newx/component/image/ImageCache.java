/*
 * Keeps decoded bitmaps in a process-wide LRU memory cache whose capacity is measured in
 * kilobytes. getInstance lazily creates the single instance. Until setImageCacheParams runs,
 * memCache is null, so adds are ignored and lookups return null. Each setImageCacheParams call
 * builds a new LruCache, which discards any earlier entries.
 */
package newx.component.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 功能描述：封装专门的图片缓存管理类
 */
public class ImageCache {

    /**
     * 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定值时会将最少最近使用的图片移除掉。
     */
    private LruCache<String, Bitmap> memCache;

    /**
     * 图片缓存的配置参数
     */
    private ImageCacheParams imageCacheParams;

    private static ImageCache instance;

    public static ImageCache getInstance() {
        if(instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * 用于设置图片缓存的配置，这里只支持配置内存缓存
     *
     * @param cacheParams
     */
    public void setImageCacheParams(ImageCacheParams cacheParams) {
        imageCacheParams = cacheParams;

        if (imageCacheParams.memoryCacheEnabled) {
            memCache = new LruCache<String, Bitmap>(imageCacheParams.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entries are weighed in KB to match memCacheSize, and a bitmap under 1 KB
                    // counts as 1. Example: a 200x150 ARGB_8888 bitmap is 120000 bytes, which
                    // weighs 117.
                    int byteCount = ImageManager.getBitmapSize(bitmap) / 1024;
                    return byteCount == 0 ? 1 : byteCount;
                }
            };
        }
    }

    /**
     * 将一张图片存储到内存缓存中。
     *
     * @param key  内存缓存的键，通常建议传入原始图片url的md5值，防止key重复产生错乱
     * @param bitmap 需要缓存的图片Bitmap
     */
    public void addToCache(String key, Bitmap bitmap) {

        // LruCache.put throws on a null key or value, so those inputs, and a missing cache, are
        // ignored here.
        if (key != null && bitmap!= null && memCache != null) {
            memCache.put(key, bitmap);
        }
    }

    /**
     * 在内存缓存中读取缓存的图片。
     *
     * @param key 内存缓存的键，通常建议传入原始图片url的md5值，防止key重复产生错乱
     * @return 对应传入键的Bitmap对象，或者null。
     */
    public Bitmap getFromMemCache(String key) {
        Bitmap memBitmap = null;
        if (memCache != null) {
            // Unlike addToCache, this does not filter a null key, and LruCache.get throws for one.
            memBitmap = memCache.get(key);
        }

        return memBitmap;
    }

    /**
     * 清除所有的内存缓存。
     */
    public void clearCache() {
        if (memCache != null) {
            memCache.evictAll();
        }
    }


    /**
     * 存放图片缓存相关的配置
     */
    public static class ImageCacheParams {

        /**
         * 内存缓存图片大小，单位是KB。
         */
        public int memCacheSize = 1024 * 5; // 默认是5M

        /**
         * 是否使用内存缓存
         */
        public boolean memoryCacheEnabled = true;

        /**
         * 设置对内存的最大使用比例。
         *
         * @param percent 对内存的最大使用比例；小于0.05f 时取0.05f，大于0.8f 时取0.8f
         */
        public ImageCacheParams(float percent) {
            // Out-of-range values clamp to the nearest bound: 0.01 becomes 0.05, and 0.9 becomes
            // 0.8.
            if (percent < 0.05f || percent > 0.8f) {
                percent = percent < 0.05f ? 0.05f : 0.8f;
            }
            // maxMemory returns bytes, so dividing by 1024 gives KB. For example, 0.125 of a 256
            // MB heap gives 32768 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
