package com.heytap.accessory.fastpaircore.utils;

/**
 * Length checks of advertisement fields; a null array fails both.
 */
public final class ArrayLengthChecks {
    private ArrayLengthChecks() {
    }

    public static boolean isNotThreeBytes(byte[] data) {
        return data == null || data.length != 3;
    }

    public static boolean isShorterThanEight(byte[] data) {
        return data == null || data.length < 8;
    }
}
