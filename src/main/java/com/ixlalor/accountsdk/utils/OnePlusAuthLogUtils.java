package com.ixlalor.accountsdk.utils;

import android.util.Log;

public class OnePlusAuthLogUtils {
    private static final String TAG = "OPAccountSDK";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Printed only when the configuration has debug on.
     */
    public static void d(String message) {
        if (OnePlusServerConfigUtils.isDebug()) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
