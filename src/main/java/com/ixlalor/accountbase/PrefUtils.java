package com.ixlalor.accountbase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences of the account SDK (token, access token), in its own file.
 */
public class PrefUtils {
    private static final String PREFS_NAME = "account_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void commitString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void applyString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
