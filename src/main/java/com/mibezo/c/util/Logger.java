/*
 * Wraps android.util.Log with a level threshold, where each method logs only when its level
 * constant is greater than LOGLEVEL. With LOGLEVEL 0 all five levels pass, and raising it to 3
 * would keep only w and e.
 */
package com.mibezo.c.util;

import android.util.Log;

public class Logger {
	private final static int VERBOSE = 1;
	private final static int DEBUG = 2;
	private final static int INFO = 3;
	private final static int WARN = 4;
	private final static int ERROR = 5;
	/**
	 * Any value of 5 or more silences every level.
	 */
	private static int LOGLEVEL = 0;

	public static void v(String tag, String msg) {
		if (Logger.VERBOSE > LOGLEVEL) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Logger.DEBUG > LOGLEVEL) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Logger.INFO > LOGLEVEL) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Logger.WARN > LOGLEVEL) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Logger.ERROR > LOGLEVEL) {
			Log.e(tag, msg);
		}
	}
}
