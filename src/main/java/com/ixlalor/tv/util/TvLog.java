package com.ixlalor.tv.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Writes every message under the single tag "connect", with the caller's tag in brackets, e.g.
 * "[Scan] started".
 */
public class TvLog {
    private static final String TAG = "connect";
    private static final boolean panicEnabled;
    public static boolean debugEnabled = false;

    private static Method getBooleanMethod = null;

    static {
        // Read once at class load, so later changes to the property are not seen.
        panicEnabled = getSystemBoolean("persist.sys.assert.panic", false);
        Log.d("connect", "ONEPLUS_DEBUG:" + panicEnabled);
    }

    public static void logInfo(String tag, String data) {
        Log.i(TAG, String.format("[%s] %s", tag, data));
    }

    public static void logError(String tag, String data) {
        Log.e(TAG, String.format("[%s] %s", tag, data));
    }

    public static void logErrorWithThrowable(String tag, String data, Throwable throwable) {
        Log.e(TAG, String.format("[%s] %s", tag, data), throwable);
    }

    public static void logDebug(String tag, String data) {
        Log.d(TAG, String.format("[%s] %s", tag, data));
    }

    public static void logWarn(String tag, String data) {
        Log.w(TAG, String.format("[%s] %s", tag, data));
    }

    /**
     * Drops the message unless debugEnabled has been set to true. It starts as false.
     */
    public static void logIfDebug(String tag, String data) {
        if (!debugEnabled) {
            return;
        }
        Log.d(TAG, String.format("[%s] %s", tag, data));
    }

    /**
     * The TAG parameter hides the class tag, so output goes under the caller's tag. Text is split
     * into 2000-char chunks: 4500 chars gives 2000, 2000 and 500.
     */
    public static void logLong(String TAG, String s) {
        Log.d(TAG, "====begin long print");
        for (; s.length() > 2000; s = s.substring(2000)) {
            Log.e(TAG, s.substring(0, 2000));
        }
        Log.e(TAG, s);
        Log.d(TAG, "====end long print");
    }

    /**
     * The reflected method is looked up once and cached. Any failure to look it up or call it
     * returns false, not def.
     */
    private static boolean getSystemBoolean(String key, boolean def) {
        if (getBooleanMethod == null) {
            try {
                getBooleanMethod = Class.forName("android.os.SystemProperties").
                        getMethod("getBoolean", String.class, boolean.class);
            } catch (ClassNotFoundException | NoSuchMethodException ex) {
            }
        }
        if (getBooleanMethod != null) {
            try {
                return (boolean) getBooleanMethod.invoke(null, key, def);
            } catch (IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException ex) {
            }
        }
        return false;
    }

    /**
     * The short names that other callers use for the methods above.
     */
    public static void d(String tag, String data) {
        logDebug(tag, data);
    }

    public static void debug(String tag, String data) {
        logDebug(tag, data);
    }

    public static void i(String tag, String data) {
        logInfo(tag, data);
    }

    public static void info(String tag, String data) {
        logInfo(tag, data);
    }

    public static void error(String tag, String data) {
        logError(tag, data);
    }

    public static boolean isDebuggable() {
        return debugEnabled;
    }

    public static boolean isPanicEnabled() {
        return panicEnabled;
    }
}
