package com.heytap.accessory.fastpaircore.utils;

import android.content.Context;

/**
 * The application context that the fast pair core works in. The app sets it once at start through
 * init; until then get and getContext return null.
 */
public final class AppContext {
    private static final String DATABASE_NAME = "a_d";
    private static final String PREFERENCES_NAME = "fast_pair_sdk_preferences";
    private static volatile Context context;

    private AppContext() {
    }

    /**
     * Keeps the application context and moves the database and preferences that an earlier run
     * left in credential-protected storage to device-protected storage, where the core opens them.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Context deviceContext = context.createDeviceProtectedStorageContext();
        if (context.getDatabasePath(DATABASE_NAME).exists()) {
            deviceContext.moveDatabaseFrom(context, DATABASE_NAME);
        }
        deviceContext.moveSharedPreferencesFrom(context, PREFERENCES_NAME);
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The periodic scan worker serves devices without a BLE scanner; this app always scans BLE.
     */
    public static boolean usePeriodicScan() {
        return false;
    }
}
