/*
 * Wraps calls to another app's content provider to get a hotspot configuration, switch Wi-Fi or
 * the hotspot, and read the Wi-Fi MAC, plus a night-mode check. Each call passes a method name and
 * extras. A reply counts as success only when its "result" boolean is true. Exceptions are logged,
 * and the method returns null or false instead of throwing.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.ixlalor.tv.util.TvLog;

public class WifiApHelper {
    private static final String TAG = "WifiApHelper";

    private static final Uri PROVIDER_URI =
            Uri.parse("content://com.ixlalor.tvcast.OPSharedProvider");

    /**
     * Returns the provider's "wifi_info" string, or null when the provider is missing, refuses, or
     * replies without success.
     */
    public static String getWifiApConfig(Context context) {
        String wifiInfo = null;
        try {
            Bundle result = context.getContentResolver()
                    .call(PROVIDER_URI, "createwifiapconfig", null, null);
            // A null Bundle means the provider returned nothing; the default of false also covers
            // a reply that has no "result" key.
            if (result != null && result.getBoolean("result", false)) {
                wifiInfo = result.getString("wifi_info");
            }
        } catch (Exception exception) {
            TvLog.logErrorWithThrowable(TAG, "", exception);
        }
        return wifiInfo;
    }

    public static boolean enableWifiAp(Context context, String info, boolean enable) {
        try {
            Bundle extras = new Bundle();
            extras.putBoolean("extra_wifi_enable", enable);
            // Passes info unchanged; a null string is put into the Bundle as it is.
            extras.putString("extra_wifi_config", info);
            Bundle result = context.getContentResolver()
                    .call(PROVIDER_URI, "enablewifiap", null, extras);
            if (result != null && result.getBoolean("result", false)) {
                return true;
            }
        } catch (Exception exception) {
            TvLog.logErrorWithThrowable(TAG, "", exception);
        }
        return false;
    }

    public static boolean enableWifi(Context context, boolean enable) {
        try {
            Bundle extras = new Bundle();
            extras.putBoolean("extra_wifi_enable", enable);
            Bundle result = context.getContentResolver().call(PROVIDER_URI, "enablewifi", null, extras);
            if (result != null && result.getBoolean("result", false)) {
                return true;
            }
        } catch (Exception e) {
            TvLog.logErrorWithThrowable(TAG, "", e);
        }
        return false;
    }

    /**
     * Null on any failure, as with getWifiApConfig.
     */
    public static String getWifiMac(Context context) {
        String mac = null;
        try {
            Bundle result =
                    context.getContentResolver().call(PROVIDER_URI, "getwifimac", null, null);
            if (result != null && result.getBoolean("result", false)) {
                mac = result.getString("macinfo");
            }
        } catch (Exception e) {
            TvLog.logErrorWithThrowable(TAG, "", e);
        }
        return mac;
    }

    public static boolean isNightMode(Context mContext) {

        int uiMode = mContext.getResources().getConfiguration().uiMode;

        // Masks out the night bits of uiMode so other UI mode flags do not affect the test; an
        // undefined night setting counts as not night.
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

    }
}
