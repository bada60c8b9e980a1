/*
 * Application subclass that keeps itself as a static singleton and hands its context to Config. It
 * copies the tag_empty resource id into both JccApp and Config as the shared tag key, and sets up
 * the image loader with default settings.
 */
package com.mibezo.c;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import newx.app.BaseApplication;
import newx.app.Config;

public class JccApp extends BaseApplication {
	private static JccApp instance;

	/** 取消关注后, 关注列表需要刷新 */
	public static boolean isCancelCollection = false;
	/** 发表评论后, 订单列表需要刷新 */
	public static boolean isComment = false;
	/** View.setTag(key, ...) 用的键, 须是资源 id */
	public static int empty_key;

	public static JccApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Config.setAppContext(this);
		JccApp.empty_key = Config.empty_key = R.id.tag_empty;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
