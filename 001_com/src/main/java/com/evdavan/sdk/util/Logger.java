/*
 * Wraps android.util.Log behind a static flag. Debug, info and warning output is dropped until
 * setDebug(true) is called, while errors are always written. The debug, info, error and log
 * helpers only forward to these.
 */
package com.evdavan.sdk.util;

import android.util.Log;

/**
 * 日志输出，debug关闭时只输出错误日志。
 */
public final class Logger {

	private static final String TAG = "EvdavanSdk";
	/**
	 * Static, so one setting applies to the whole process, and it starts off.
	 */
	private static boolean debug = false;

	public static void setDebug(boolean enable) {
		debug = enable;
	}

	public static void d(String tag, String msg) {
		// String.valueOf lets a null message print as "null".
		if (debug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (debug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (debug)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * The single-argument forms use the fixed tag EvdavanSdk.
	 */
	public static void debug(String msg) {
		d(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void log(String msg) {
		d(TAG, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}
}
