package com.heytap.accessory.fastpaircore.log;

import android.util.Log;

/**
 * Log output of the fast pair core. Every line goes to logcat under "FP." plus the caller's tag;
 * debug and verbose lines only while isDebug() holds.
 */
public final class Logger2 {
    private static final String PREFIX = "FP.";

    private Logger2() {
    }

    /**
     * True when logcat lets debug lines of the "FastPair" tag through (setprop log.tag.FastPair D).
     */
    public static boolean isDebug() {
        return Log.isLoggable("FastPair", Log.DEBUG);
    }

    public static void verbose(String tag, String msg) {
        if (isDebug()) {
            Log.v(PREFIX + tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    /**
     * A line that matters more than info but is no fault.
     */
    public static void notice(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }

    public static void onScanStart() {
        debug("CORE", "scan start");
    }
}
