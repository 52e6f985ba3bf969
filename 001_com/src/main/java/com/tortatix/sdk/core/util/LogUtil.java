package com.tortatix.sdk.core.util;

import android.util.Log;

/**
 * Logcat output of the core; debug and warning lines only in debug mode.
 */
public final class LogUtil {

	/**
	 * Off by default, so d and w print nothing until setDebug(true).
	 */
	private static boolean	debug	= false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (debug) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Errors are logged even when debug is off.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
