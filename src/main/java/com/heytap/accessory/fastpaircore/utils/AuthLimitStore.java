/*
 * Persists per-device authentication limits in a private SharedPreferences file: a set of limited
 * device ids, the time each one was limited, and a count of wrong attempts per device. Every
 * method is static and reopens the preferences through AppContext. Writes use apply, so they reach
 * storage asynchronously.
 */
package com.heytap.accessory.fastpaircore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;

import java.util.HashSet;
import java.util.Set;

public class AuthLimitStore {
    public static final String TAG = "AuthLimitStore";

    public static Set<String> getLimitedDeviceIds() {
        // Null until some device has been limited.
        return getPrefs().getStringSet("ignore_temp_key_10min_", null);
    }

    public static int getWrongTimes(String deviceId) {
        // Zero for a device with no recorded wrong attempts, or after clearWrongTimes.
        return getPrefs().getInt(wrongTimesKey(deviceId), 0);
    }

    public static void markLimited(String deviceId) {
        saveLimitTime(deviceId);
        Logger2.info(TAG, "save authLimit device id: " + LogMasker.maskId(deviceId));
    }

    public static void clearWrongTimes(String deviceId) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(wrongTimesKey(deviceId));
        editor.apply();
    }

    private static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences("ignore_temp_file", Context.MODE_PRIVATE);
    }

    public static void saveLimitTime(String deviceId) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        // The set's key doubles as the prefix for per-device times: for id "A1" the time goes
        // under "ignore_temp_key_10min_A1", and a null id gives the suffix "null".
        editor.putLong("ignore_temp_key_10min_".concat(String.valueOf(deviceId)), System.currentTimeMillis());
        Set<String> limitedIds = prefs.getStringSet("ignore_temp_key_10min_", new HashSet<>());
        if (limitedIds == null) {
            limitedIds = new HashSet<>();
        }
        // Copies the set because the set returned by getStringSet must not be changed in place;
        // limiting an id that is already present leaves the set as it is but refreshes its time.
        limitedIds = new HashSet<>(limitedIds);
        limitedIds.add(deviceId);
        editor.putStringSet("ignore_temp_key_10min_", limitedIds);
        editor.apply();
    }

    public static void incrementWrongTimes(String deviceId) {
        SharedPreferences prefs = getPrefs();
        String key = wrongTimesKey(deviceId);
        // Example: a stored count of 2 becomes 3, and a device with no entry gets 1.
        int times = prefs.getInt(key, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, times);
        editor.apply();
    }

    private static String wrongTimesKey(String deviceId) {
        // Example: id "A1" gives the key "auth_wrong_times_A1".
        return "auth_wrong_times_".concat(String.valueOf(deviceId));
    }
}
