package com.ixlalor.membership.sdk.utils;

/**
 * Debug log of the SDK, on when init() was given debug.
 */
public final class LogUtils {
    public static void logDebug(String message) {
        Logger2.logDebug("%s", message);
    }
}
