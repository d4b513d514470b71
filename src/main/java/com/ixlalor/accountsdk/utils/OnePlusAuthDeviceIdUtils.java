package com.ixlalor.accountsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Device fields of the account requests' biz_content.
 */
public class OnePlusAuthDeviceIdUtils {
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * The ANDROID_ID, or "" without a context.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
