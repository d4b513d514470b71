/*
 * Builds tag-prefixed keys and opens a private preferences file through device-protected storage.
 */
package com.heytap.accessory.fastpaircore.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtils {
    public static String buildKey(int tag, String val) {
        // Example: tag 3 and "x" give "3_x".
        return tag + "_" + val;
    }

    public static Context getDeviceProtectedContext() {
        // Device-protected storage stays readable before the user unlocks the device.
        return AppContext.getContext().createDeviceProtectedStorageContext();
    }

    public static SharedPreferences getPrefs() {
        return getDeviceProtectedContext().getSharedPreferences("fast_pair_sdk_preferences", Context.MODE_PRIVATE);
    }
}
