/*
 * Static helpers for byte arrays: null-aware equality, an emptiness check, unsigned conversion,
 * and big-endian conversion between an int and four bytes.
 */
package com.heytap.accessory.fastpaircore.utils;

public class ByteArrayUtils {
    public static final byte[] EMPTY = new byte[0];

    public static boolean arrayEquals(byte[] first, byte[] second) {
        // Two nulls count as equal, while a null and a non-null array never do.
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        int length = first.length;
        if (length != second.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    public static int bytesToInt(byte[] bytes) {
        // -1 also marks a wrong length, so four 0xFF bytes and a wrong-length array both give -1;
        // bytes must not be null.
        if (bytes.length != 4) {
            return -1;
        }
        // Big-endian, with bytes[0] most significant: {0,0,1,2} gives 258.
        return (bytes[3] & 255) | ((bytes[0] & 255) << 24) | ((bytes[1] & 255) << 16) | ((bytes[2] & 255) << 8);
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * Inverse of bytesToInt: 258 gives {0,0,1,2}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (value & 0xff);
        bytes[2] = (byte) ((value >> 8) & 0xff);
        bytes[1] = (byte) ((value >> 16) & 0xff);
        bytes[0] = (byte) ((value >> 24) & 0xff);
        return bytes;
    }

    public static int toUnsigned(byte b) {
        // Example: (byte) -1 gives 255.
        return b & 0xff;
    }
}
