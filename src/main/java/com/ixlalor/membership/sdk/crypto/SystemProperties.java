package com.ixlalor.membership.sdk.crypto;

/**
 * String checks of the signer.
 */
public final class SystemProperties {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * True when no value is null or empty.
     */
    public static boolean areNotEmpty(String... values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
