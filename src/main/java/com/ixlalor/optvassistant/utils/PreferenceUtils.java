/*
 * Reads and writes the app's flags, a stored integer and a device id in the default
 * SharedPreferences that PreferenceManager returns. Tip and intro flags follow one pattern: an
 * is...Enabled getter defaults to true, and the matching mark...Shown method writes false under
 * the same key, so each tip reads as enabled until it is marked once. Several keys are string
 * resources looked up through the passed Context rather than literals. Methods that take a Context
 * use that Context. The four key-based get and put methods use the static appContext, so
 * setAppContext has to run before any of them.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ixlalor.lib.preference.PreferenceManager;

import java.util.UUID;

public class PreferenceUtils {
    // Used by the key-based getters and setters; set through setAppContext.
    private static Context appContext;

    public static void setLowBatteryAlertShown(Context context, boolean shown) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("shown_low_battery_alert", shown);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        edit.apply();
    }

    /**
     * This only ever writes false, and no method in this class writes true back, so once marked
     * the tip stays off.
     */
    public static void markBluetoothTipsShown(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_show_bluetooth_tips", false);
        edit.apply();
    }

    public static void markEnterAnimShown(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_show_enter_anim", false);
        edit.apply();
    }

    public static void markGestureBackTipsShown(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_gesture_back_tips", false);
        edit.apply();
    }

    public static void markGifTipsShown(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_show_gif_tips", false);
        edit.apply();
    }

    public static void markUserGuideShown(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_show_user_guide", false);
        edit.apply();
    }

    public static void markStatementShown(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_show_statement", false);
        edit.apply();
    }

    public static void markVolumeTipsShown(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_show_volume_tips", false);
        edit.apply();
    }

    /**
     * This key is separate from pref_show_volume_tips, so marking one volume tip leaves the other
     * enabled.
     */
    public static void markVolumeTips130Shown(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_show_volume_tips_1.3.0", false);
        edit.apply();
    }

    // Falls back to 1 when the stored value is missing or not a number.
    public static int getStoredIntValue(Context context) {
        // For example, a stored "3" gives 3, while " 3" gives 1 because parseInt rejects
        // whitespace; a missing value reaches parseInt as null, which also throws
        // NumberFormatException.
        int i = 1;
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(2131821090), null);
        try {
            i = Integer.parseInt(string);
        } catch (NumberFormatException unused) {
        }
        return i;
    }

    public static boolean isEnterAnimEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_enter_anim", true);
    }

    public static boolean isGestureBackTipsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_gesture_back_tips", true);
    }

    public static boolean isGifTipsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_gif_tips", true);
    }

    public static boolean isPrimaryFlagSet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(2131820754), false);
    }

    public static boolean isUserGuideEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_user_guide", true);
    }

    public static boolean isStatementEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_statement", true);
    }

    public static boolean isVolumeTipsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_volume_tips", true);
    }

    public static boolean isVolumeTips130Enabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_volume_tips_1.3.0", true);
    }

    public static boolean isSecondaryFlagSet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(2131821044), false);
    }

    /**
     * This reads through appContext rather than a caller's Context, so it depends on setAppContext
     * having been called first.
     */
    public static boolean getBooleanPref(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(key, defaultValue);
    }

    /**
     * It shares its key resource with setTertiaryFlag, so the two round-trip, and a key that was
     * never written reads as false.
     */
    public static boolean isTertiaryFlagSet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(2131820768), false);
    }

    public static String getStringPref(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, defaultValue);
    }

    /**
     * A random UUID is generated the first time no id is found, stored or empty alike, and it is
     * saved so that later calls return the same string.
     */
    public static String getOrCreateUniqueId(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = defaultSharedPreferences.getString("unique_id", "");
        if (TextUtils.isEmpty(string)) {
            string = UUID.randomUUID().toString();
            defaultSharedPreferences.edit().putString("unique_id", string).apply();
        }
        return string;
    }

    public static boolean isIntelligentSenseReset(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_reset_intelligent_sense", false);
    }

    public static boolean isLowBatteryAlertShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shown_low_battery_alert", false);
    }

    /**
     * Unlike the other flags, the default comes from the caller, so a key that was never written
     * answers differently per call site.
     */
    public static boolean isMediaSessionUnsupportedShown(Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shown_not_support_media_session", defaultValue);
    }

    /**
     * Keeps the given Context in a static field until the next call replaces it, and the key-based
     * methods read it on every call.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static boolean isBatteryOptEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_battery_opt", false);
    }

    /**
     * This defaults to true while its resource-named key is unwritten, and this class has no
     * setter for it.
     */
    public static boolean isQuaternaryFlagEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(2131821125), true);
    }

    /**
     * Writes through appContext, and the key is used as given, with no check against the named
     * keys above.
     */
    public static void putBooleanPref(String key, boolean value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void putStringPref(String key, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static boolean isQuinaryFlagEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(2131821027), true);
    }

    /**
     * Only true is ever written here and no method in this class clears the key, so after one call
     * isBatteryOptEnabled reads true.
     */
    public static void setBatteryOptEnabled(Context context) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("pref_battery_opt", true);
        edit.apply();
    }

    /**
     * One-way like setBatteryOptEnabled: only true is written, and isIntelligentSenseReset reads
     * it back with a default of false.
     */
    public static void markIntelligentSenseReset(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("has_reset_intelligent_sense", true).apply();
    }

    public static void setTertiaryFlag(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(2131820768), value).apply();
    }

    /**
     * Writes the key that isMediaSessionUnsupportedShown reads, so after this the default passed
     * there no longer matters.
     */
    public static void setMediaSessionUnsupportedShown(Context context, boolean shown) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("shown_not_support_media_session", shown);
        edit.apply();
    }
}
