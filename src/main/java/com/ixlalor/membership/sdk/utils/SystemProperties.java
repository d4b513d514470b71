package com.ixlalor.membership.sdk.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, through reflection).
 */
public final class SystemProperties {
    /**
     * The property's value, or def when it is unset or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return value == null ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Tells which of the maker's two ROMs runs: 0 the China ROM ("H2"), 1 the overseas ROM ("O2").
     */
    public static final class ModelChecker {
        private static final String[] ROM_NAMES = {"hydrogen", "oxygen"};

        public static boolean matchesModel(int model) {
            if (model < 0 || model >= ROM_NAMES.length) {
                return false;
            }
            String rom = (get("ro.rom.version", "") + " " + get("ro.build.version.ota", "")).toLowerCase();
            return rom.contains(ROM_NAMES[model]);
        }
    }
}
