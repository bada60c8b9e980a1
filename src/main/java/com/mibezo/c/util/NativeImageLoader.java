package com.mibezo.c.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local image files off the UI thread, scaled down to about the screen width, and hands
 * each bitmap to its callback on the main thread.
 */
public class NativeImageLoader {
	private static final NativeImageLoader instance = new NativeImageLoader();

	private final ExecutorService mPool = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private NativeImageLoader() {
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/**
	 * The bitmap arrives through the callback (null if the file cannot be decoded); the return
	 * value is always null.
	 */
	public Bitmap loadNativeImage(final String path, final NativeImageCallBack callBack) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, Resources.getSystem().getDisplayMetrics().widthPixels);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(bitmap, path);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
