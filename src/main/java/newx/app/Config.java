/*
 * Holds process-wide settings as static fields: network timeouts and charset, paging start and
 * size, the activity lifecycle hook, cache path and entry values, plus the application context.
 */
package newx.app;

import android.content.Context;

import newx.util.Utils;

public class Config {
	/** 调试模式 */
	public static boolean debug = false;
	
	/** 网络连接超时时间*/
	public static int connectTimeout = 1000 * 30;
	/** 网络读取数据超时时间*/
	public static int readTimeout = 1000 * 30;
	
	/** Http请求编码*/
	public static String charset ="UTF-8";
	
	/** Application的上下文*/
	private static Context context;
	
	/** 头像的压缩*/
	public static int ICON_WIDTH = 60;
	public static int ICON_HEIGHT = 60;
	
	/** 分页起始编号*/
	public static int START = 0;
	/** 默认分页大小*/
	public static int COUNT = 10;
	
	/** App生命周期*/
	public static Lifecycle activityLifecycle;
	
	/** cache.data的路径*/
	public static String cachePath;
	
	/** 一个对象在cache.data中保存时的键值 **/
	public static int empty_key;
	
	/** 程序入口的ip*/
	public static String IP ;
	
	public static String entry ;
	
	/**
	 * 设置应用上下文
	 */
	public static void setAppContext(Context appContext){
		Config.context = appContext;
		
		// The cache path defaults to the context's cache directory only when still empty, so a
		// path assigned before this call is kept; the context must be non-null here.
		if (Utils.isEmpty(cachePath))
			cachePath = context.getCacheDir().getAbsolutePath();
	}
	
	/**
	 * 获得应用上下文
	 */
	public static Context getAppContext(){
		return Config.context;
	}
}
