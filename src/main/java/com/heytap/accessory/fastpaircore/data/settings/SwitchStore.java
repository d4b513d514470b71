package com.heytap.accessory.fastpaircore.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The per-major discovery switches the app sets, kept in device-protected preferences. A major
 * never written reads as null.
 */
public final class SwitchStore {
    private static final String PREFS = "fast_pair_switch";

    private SwitchStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.createDeviceProtectedStorageContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Boolean read(Context context, String major) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(major) ? prefs.getBoolean(major, false) : null;
    }

    public static void write(Context context, String major, boolean open) {
        prefs(context).edit().putBoolean(major, open).apply();
    }
}
