package com.heytap.accessory.fastpaircore.log;

import com.heytap.accessory.fastpaircore.utils.HexUtils;

/**
 * Hides identifiers, addresses and secrets in log lines: only the first and last two characters
 * of a value stay readable, e.g. "AA:BB:CC:DD:EE:FF" becomes "AA*************FF".
 */
public final class LogMasker {
    private LogMasker() {
    }

    public static String mask(String value) {
        if (value == null) {
            return "null";
        }
        int length = value.length();
        if (length <= 4) {
            return "****";
        }
        StringBuilder builder = new StringBuilder(value.substring(0, 2));
        for (int i = 2; i < length - 2; i++) {
            builder.append('*');
        }
        return builder.append(value.substring(length - 2)).toString();
    }

    public static String maskBytes(byte[] value) {
        return value == null ? "null" : mask(HexUtils.bytesToHex(value));
    }

    public static String maskLong(long value) {
        return mask(String.valueOf(value));
    }

    public static String maskString(String value) {
        return mask(value);
    }

    public static String maskText(String value) {
        return mask(value);
    }

    public static String maskAddress(String value) {
        return mask(value);
    }

    public static String maskDeviceId(String value) {
        return mask(value);
    }

    public static String maskId(String value) {
        return mask(value);
    }

    public static String maskSsid(String value) {
        return mask(value);
    }

    /**
     * Passwords and secrets show nothing but their length.
     */
    public static String maskSecret(String value) {
        return value == null ? "null" : "***(" + value.length() + ")";
    }

    public static String maskPasswd(String value) {
        return maskSecret(value);
    }

    public static String maskPassword(String value) {
        return maskSecret(value);
    }
}
