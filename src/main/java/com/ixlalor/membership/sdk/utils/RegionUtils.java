package com.ixlalor.membership.sdk.utils;

/**
 * Region of the ROM: 0 is China, whose ROM is the China ROM.
 */
public final class RegionUtils {
    public static final class ModelChecker {
        public static boolean matches(int region) {
            return SystemProperties.ModelChecker.matchesModel(region);
        }
    }
}
