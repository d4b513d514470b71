package app.media.buffer;

import android.util.Log;

import app.config.MirrorConfig;

/**
 * Static log front for the mirroring code. Debug and info lines are written only while
 * MirrorConfig.verbose is set; warnings and errors always are.
 */
public final class Logger2 {

    private static final String DEFAULT_TAG = "ars";

    private Logger2() {
    }

    public static void logDebug(String tag, String msg) {
        if (MirrorConfig.verbose) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (MirrorConfig.verbose) {
            Log.i(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void logDefaultError(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }

    public static void logDefaultWarn(String msg) {
        Log.w(DEFAULT_TAG, msg);
    }

    public static void logDefaultWarnThrowable(String tag, Throwable tr) {
        Log.w(tag, tr);
    }
}
