/*
 * Wraps android.util.Log so that each level prints only after setDebugLog(true); the one-argument
 * forms use the tag EvdavanPay.
 */
package com.evdavan.pay.util;

import android.util.Log;

/**
 * 支付sdk日志，只在 setDebugLog(true) 之后输出
 */
public final class Logger {

    private static final String TAG = "EvdavanPay";
    /**
     * Static, so one switch governs every caller in the process; it starts false.
     */
    private static boolean debugLog;

    public static void setDebugLog(boolean isDebugLog) {
        debugLog = isDebugLog;
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugLog) {
            // Prefixing "" turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, "" + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugLog) {
            Log.i(tag, "" + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debugLog) {
            Log.e(tag, "" + msg);
        }
    }
}
