/*
 * Holds app-wide constants and mutable static settings: paging start and count, three discount
 * toggle flags, category codes kept as strings, a city-name-to-id map filled by a static
 * initializer, and photo dimensions with a cache path.
 */
package com.mibezo.c.util;

import com.mibezo.c.JccApp;

import java.util.HashMap;
import java.util.Map;

public class Constant {
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	public static final String SECTION_NUMBER = "section_number";

	public static int START = 0;
	public static int COUNT = 10;

	/**
	 * Filled with three entries in the static block below; "北京" maps to "1", which matches the
	 * default Global.city.
	 */
	public static Map<String, String> city = new HashMap<String, String>();
	
	//标记名为“点单优惠”的三个按钮的状态，false为关闭，true为开启
	public static boolean isDiscountLeftOpen=false;
	public static boolean isDiscountMiddleOpen=false;
	public static boolean isDiscountRightOpen=false;
	
	public static String ALL = "";
	public static String FOOT = "1";
	public static String AM = "2";
	public static String SPA = "3";
	public static String CHINA = "4";
	public static String BLIND = "5";
	
	static {
		city.put("北京", "1");
		city.put("杭州", "175");
		city.put("深圳", "291");
	}

	// 单张图片参数
	public interface Photo {
		int WIDTH = 600;
		int HEIGHT = 600;
		/**
		 * Interface fields are implicitly static and final, so this path is computed once when
		 * Photo is first used, and JccApp.getInstance() must already return the app by then.
		 */
		String PATH = JccApp.getInstance().getCacheDir() + "/photo";
	}
	
}
