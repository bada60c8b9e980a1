/*
 * Loads bitmaps into ImageViews on background AsyncTasks from files, resources, assets, or the
 * network with or without a disk cache. Each public load method builds an ImgReqObj with a numeric
 * load mode and hands it to InitImageRequest. InitImageRequest cancels a different pending task on
 * the same view, or drops the request if that view already has a task for the same URL. It then
 * installs a placeholder drawable pointing at the new task and starts it. The task waits for the
 * view to be measured, checks the shared memory ImageCache under an MD5-plus-size key, then
 * decodes or downloads the image, caches it, and finally sets it as the image or background, or
 * passes it to a listener.
 */
package newx.component.image;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import newx.app.Config;
import newx.util.HttpUtils;
import newx.util.Utils;

/**
 * 功能：异步加载图片
 */
public class AsyncImageLoader {

    private ImageCache imageCache;
    private Bitmap imageBitmap;
    private Resources resources;
    private  static String LogTag = "AsyncImageLoader";

    /**
     * Private, so the only instance is theLoader. It reads Config.getAppContext(), so the
     * application context must exist before this class is first used.
     */
    private AsyncImageLoader() {
        // 首先加载图片缓存
        this.resources = Config.getAppContext().getResources();
        // Asks for one eighth of the maximum heap. setImageCacheParams builds a new LruCache in
        // the shared ImageCache, discarding whatever it held.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(0.125f);
        imageCache = ImageCache.getInstance();
        imageCache.setImageCacheParams(cacheParams);
    }

    public static AsyncImageLoader getInstance() {
        return theLoader;
    }
//*****************************************
// 各类异步加载图片接口实现
//*****************************************
    public void loadImage(int resourceId, ImageView imageView, boolean showBig) {
        // Load modes are 2 for a resource (the ID is passed as a decimal string and parsed back in
        // the task), 1 for a file, 5 for an asset, 3 for the network with a disk cache and 4 for
        // the network without one. The final flag picks background instead of image.
        ImgReqObj obj = new ImgReqObj(String.valueOf(resourceId), imageView, 2, showBig, false);
        InitImageRequest(obj);
    }

    public void loadImage(String filePath, ImageView imageView, boolean showBig) {
        ImgReqObj obj = new ImgReqObj(filePath, imageView, 1, showBig, false);
        InitImageRequest(obj);
    }

    public void loadAssetsImage(String filePath, ImageView imageView, boolean showBig) {
        ImgReqObj obj = new ImgReqObj(filePath, imageView, 5, showBig, false);
        InitImageRequest(obj);
    }

    public void loadImageURL(String url, ImageView imageView, boolean showBig) {
        ImgReqObj obj = new ImgReqObj(url, imageView, 3, showBig, false);
        InitImageRequest(obj);
    }

    public void loadImageURL(String url, ImageView imageView, boolean showBig, OnImageLoadListener loadListener) {
        // With a listener, onPostExecute passes the bitmap, possibly null, to the listener instead
        // of setting the view. The view keeps its placeholder drawable.
        ImgReqObj obj = new ImgReqObj(url, imageView, 3, showBig, false, loadListener);
        InitImageRequest(obj);
    }


    public void loadImageURLWithoutCache(String url, ImageView imageView) {
        // Mode 4 skips both the memory cache and the disk file. LoadNetImage still scales the
        // image whenever the view got a size, even though doScale is false here.
        ImgReqObj obj = new ImgReqObj(url, imageView, 4, false, false);
        InitImageRequest(obj);
    }

    public void loadAsBackground(int imageResourceId, ImageView imageView, boolean showBig) {
        ImgReqObj obj = new ImgReqObj(String.valueOf(imageResourceId), imageView, 2, showBig, true);
        InitImageRequest(obj);
    }

    public void loadAsBackground(String filepath, ImageView imageView, boolean showBig) {
        ImgReqObj obj = new ImgReqObj(filepath, imageView, 1, showBig, true);
        InitImageRequest(obj);
    }

    public void loadAssetsAsBackground(String filepath, ImageView imageView, boolean showBig) {
        ImgReqObj obj = new ImgReqObj(filepath, imageView, 5, showBig, true);
        InitImageRequest(obj);
    }

    public void loadURLAsBackground(String url, ImageView imageView, boolean showBig) {
        ImgReqObj obj = new ImgReqObj(url, imageView, 3, showBig, true);
        InitImageRequest(obj);
    }


    public void loadURLWithoutCacheAsBackground(String url, ImageView imageView) {
        ImgReqObj obj = new ImgReqObj(url, imageView, 4, false, true);
        InitImageRequest(obj);
    }

//*****************************************
// 自定义异步图片加载任务类
//*****************************************
    class ImageTask extends AsyncTask<Integer, Integer, Bitmap> {

        private int viewWidth = 0, viewHeight = 0;
        private ImgReqObj imgReqObj;
        private String imgCacheSizeInfo = "";


        public ImageTask(ImgReqObj imgReqObj) {
            this.imgReqObj = imgReqObj;
            this.imgReqObj.imageView.setTag(this);
        }

        @Override
        protected final Bitmap doInBackground(Integer[] args) {
            Bitmap bitmap = null;

            // 如果已经被取消，就别处理了
            if(isCancelled()) {
                return null;
            }

            // 需要等待控件绘制完毕，才能生成缩放图片；
            if(!waitForView() && imgReqObj.doScale) {
                return null;
            }

            // 没有取消，则尝试从缓存加载图片
            if(!isCancelled() && imgReqObj.loadMode != 4) {
                // The key is the URL's MD5 followed by "width:height". For example, a 200x150 view
                // uses md5 + "200:150", so the same image at two view sizes is cached twice. The
                // suffix stays empty when the view was never measured.
                bitmap = imageCache.getFromMemCache(imgReqObj.urlMD5Sum + imgCacheSizeInfo);
                if(bitmap != null) { return bitmap; }		// 缓存读取成功！这里只进行内存缓存索引，本地缓存在各分支进行
            }

            // 如果依然没有取消，则从磁盘加载图片
            if(!isCancelled()) {
                switch(imgReqObj.loadMode) {
                    case 1:
                        if(imgReqObj.doScale) {
                            bitmap = ImageManager.scaleImage(imgReqObj.imgUrl, viewWidth, viewHeight);
                        } else {
                            bitmap = BitmapFactory.decodeFile(imgReqObj.imgUrl);
                        }
                        break;

                    case 2:
                        // Restores the resource ID that loadImage or loadAsBackground stored as a
                        // decimal string.
                        int imageResourceId = Integer.parseInt(imgReqObj.imgUrl);
                        if(imgReqObj.doScale) {
                            bitmap = ImageManager.scaleImage(resources, imageResourceId, viewWidth, viewHeight);
                        } else {
                            bitmap = BitmapFactory.decodeResource(resources, imageResourceId);
                        }
                        break;

                    case 3:
                        bitmap = LoadNetImage(true);	// 带有缓存机制的网络加载方法
                        if(bitmap == null) {
                            Log.d(LogTag, "LoadNetImage 得到空值, url=" + imgReqObj.imgUrl);
                        }
                        break;

                    case 4:
                        bitmap = LoadNetImage(false);
                        break;

                    case 5:
                        AssetManager am = resources.getAssets();
                        try {
                            // On an IOException from opening or closing the asset, the error is
                            // logged. The bitmap stays null only if open() itself failed.
                            InputStream ins = am.open(imgReqObj.imgUrl);
                            if(imgReqObj.doScale) {
                                bitmap = ImageManager.scaleImage(ins, viewWidth, viewHeight);
                            } else {
                                bitmap = BitmapFactory.decodeStream(ins);
                            }
                            ins.close();
                        } catch (IOException e) {
                            Log.e(LogTag, "Open from assets error!");
                        }
                        break;
                }
            }

            // Every successful load except mode 4 is stored under the same size-qualified key
            // looked up above.
            if (bitmap != null && imgReqObj.loadMode != 4) {
                imageCache.addToCache(imgReqObj.urlMD5Sum + imgCacheSizeInfo, bitmap);
            }

            return bitmap;
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }

        /**
         * Polls the view's size every 100 ms on the worker thread, because a view that has not
         * been laid out yet reports 0x0. Returns false if the view is still unmeasured after the
         * retries or the task is cancelled. On success it keeps the size and, when the URL hash is
         * non-empty, the cache-key suffix.
         */
        private boolean waitForView() {
            int tryCnt = 0; boolean success = true;
            while(true) {
                this.viewWidth = this.imgReqObj.imageView.getWidth();
                this.viewHeight = this.imgReqObj.imageView.getHeight();
                if(this.viewWidth == 0 || this.viewHeight == 0) {
                    if(tryCnt >= 10 || isCancelled()) {
                        // 如果尝试次数超过10次(拖延1秒)或者已经被取消
                        success = false;
                        break;
                    }

                    // cancel(true) interrupts this sleep. The exception is caught, and the next
                    // pass sees isCancelled() and stops the loop.
                    try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
                    tryCnt++;
                } else {
                    logImageView(imgReqObj.imageView, "waitForView");
                    if(!Utils.isEmpty(imgReqObj.urlMD5Sum)) {
                        imgCacheSizeInfo = viewWidth + ":" + viewHeight;
                    }
                    break;
                }
            }

            return success;
        }

        /**
         * After a successful waitForView, viewWidth and viewHeight are nonzero, so network images
         * are scaled to the view even when doScale is false.
         */
        private Bitmap LoadNetImage(boolean useCache) {
            // 加载网络图片的生成与处理逻辑：1) 不使用缓存。创建图片流；生成图片； 2) 否则，判断缓存是否存在，如果不存在，则加载; 读取缓存； 3) 生成图片
            InputStream ins;
            Bitmap bitmap = null;

            // 如果禁用缓存
            if(!useCache) {
                ins = HttpUtils.getInputStream(imgReqObj.imgUrl);
                if(ins != null) {
                    // 如果传入了 targetX和Target Y,则调用缩放算法
                    if(viewWidth != 0 && viewHeight != 0) {
                        bitmap = ImageManager.scaleImage(ins, viewWidth, viewHeight);
                    } else {
                        bitmap = BitmapFactory.decodeStream(ins);
                    }
                    try { ins.close(); } catch (IOException e) { }
                }
            } else {
                // 如果开启缓存，且缓存不存在，则加载缓存；然后读取图片对象返回；
                String cacheFilePath = Config.cachePath + "/" + imgReqObj.urlMD5Sum;

                File cacheDirFile = new File(Config.cachePath);
                if (!cacheDirFile.exists()) { cacheDirFile.mkdirs();	}

                File cacheFile = new File(cacheFilePath);
                boolean downloadRes = false;
                // An existing file is used as is. If decoding it with scaling fails, ImageManager
                // deletes it, so a later request downloads it again.
                if(cacheFile.exists()) {
                    downloadRes = true;
                } else {
                    downloadRes = HttpUtils.downloadToFile(imgReqObj.imgUrl, cacheFile);
                }

                if(downloadRes) {
                    // 如果传入了 targetX和Target Y,则调用缩放算法
                    if(viewWidth != 0 && viewHeight != 0) {
                        bitmap = ImageManager.scaleImage(cacheFilePath, viewWidth, viewHeight);
                    } else {
                        bitmap = BitmapFactory.decodeFile(cacheFilePath);
                    }
                }
            }

            return bitmap;
        }

        /**
         * Runs on the UI thread. It is skipped when the task was cancelled, so a superseded
         * request never overwrites the view. Background mode takes precedence over a listener.
         */
        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(isCancelled() == false) {
                if(this.imgReqObj.setImageBackground) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        // 这个方法是在API 16之后放弃的方法
                        this.imgReqObj.imageView.setBackgroundDrawable(new BitmapDrawable(Config.getAppContext().getResources(), bitmap));
                    } else {
                        this.imgReqObj.imageView.setBackground(new BitmapDrawable(Config.getAppContext().getResources(), bitmap));
                    }
                } else if(this.imgReqObj.onImageLoadListener != null){
                    this.imgReqObj.onImageLoadListener.onLoadSuccess(bitmap);
                } else {
                    this.imgReqObj.imageView.setImageBitmap(bitmap);
                }
            } else {
                Log.d(LogTag, "设置头像，已经被取消！！");
            }
        }
    }


//*****************************************
// 其余方法
//*****************************************
    public static void logImageView(ImageView imageView, String objsig) {
        String log = String.format("photo size: %d*%d, max:%d*%d obj=%s sig=%s", imageView.getWidth(), imageView.getHeight(),
                imageView.getMaxWidth(), imageView.getMaxHeight(), imageView.toString(), objsig);
        Log.d("imgsize", log);
    }

    /**
     * Only a drawable installed by an earlier call marks pending work. If it points at a task with
     * the same URL hash, the new request is dropped; otherwise that task is cancelled with
     * interruption. In background and listener modes the image drawable is left in place after
     * loading, so a later request for the same URL on that view returns here without loading.
     */
    private void InitImageRequest(ImgReqObj imgReqObj) {
        Drawable drawable = imgReqObj.imageView.getDrawable();
        if ((drawable instanceof BitmapDrawableWithTask)) {
            ImageTask cachedImageTask = ((BitmapDrawableWithTask) drawable).task;

            if((cachedImageTask.imgReqObj.urlMD5Sum == null) ||
                    (cachedImageTask.imgReqObj.urlMD5Sum.equals(imgReqObj.urlMD5Sum) == false)) {
                cachedImageTask.cancel(true);
                Log.d(LogTag, "cancelPotentialWork - cancelled work for " + imgReqObj.urlMD5Sum);
            } else {
                return;
            }
        }

        ImageTask task = new ImageTask(imgReqObj);
        // The placeholder links the view to its task, which lets the next request on this view
        // find the task and cancel it.
        BitmapDrawableWithTask drawableWithTask = new BitmapDrawableWithTask(this.resources, this.imageBitmap, task);
        imgReqObj.imageView.setImageDrawable(drawableWithTask);
        // Started only after the placeholder is set, so a request made right after this one
        // already sees the task.
        task.execute();
    }

//*****************************************
// 内部类
//*****************************************
    class ImgReqObj {
        String imgUrl;							//图片的URL地址
        ImageView imageView;					// 图片对应的画布
        int loadMode;							// 加载模式：1文件，2资源，3网络(带缓存)，4网络(无缓存)，5assets
        boolean doScale;						// 是否需要对图片进行缩放
        boolean setImageBackground;				// 设置背景图片而不是常规图片
        String urlMD5Sum;                       // 基于url的唯一信息，用于任务分配，保证相同的图片不被重复加载
        OnImageLoadListener onImageLoadListener;

        public ImgReqObj(String imgUrl, ImageView imageView, int loadMode, boolean doScale, boolean setImageBackground) {
            this(imgUrl, imageView, loadMode, doScale, setImageBackground, null);
        }

        public ImgReqObj(String imgUrl, ImageView imageView, int loadMode, boolean doScale, boolean setImageBackground,
                         OnImageLoadListener imageLoadListener) {
            this.imgUrl = imgUrl;
            this.imageView = imageView;
            this.loadMode = loadMode;
            this.doScale = doScale;
            this.setImageBackground = setImageBackground;
            // Resource IDs are hashed as their decimal string, the same way as paths and URLs, so
            // all modes share one key scheme.
            this.urlMD5Sum = Utils.getMD5(imgUrl);
            this.onImageLoadListener = imageLoadListener;
        }

    }

    /**
     * A drawable that carries its task, so InitImageRequest can reach the work in flight through
     * the view's getDrawable().
     */
    class BitmapDrawableWithTask extends BitmapDrawable {
        private ImageTask task;

        public BitmapDrawableWithTask(Resources res, Bitmap bitmap, ImageTask task) {
            super(res, bitmap);
            this.task = task;
        }
    }

//*****************************************
// 字段
//*****************************************
    private static AsyncImageLoader theLoader = new AsyncImageLoader();
}
