/*
 * Byte-array and string helpers: a direct pass-through to System.arraycopy, concatenation of any
 * number of byte arrays, and a null-or-empty string test.
 */
package com.heytap.accessory.fastpaircore.utils;

public class ByteArrayUtils2 {
    public static void arrayCopy(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * Works in two passes. The first sums the lengths to size the result, and the second copies
     * the parts in order. Null parts are skipped, so concat({1,2}, null, {3}) gives {1,2,3}. A
     * null varargs array returns null, while all-null or all-empty parts return a new empty array.
     */
    public static byte[] concat(byte[]... arrays) {
        if (arrays == null) {
            return null;
        } else {
            int totalLength = 0;
            int count = arrays.length;

            int index;
            for(index = 0; index < count; ++index) {
                byte[] array = arrays[index];
                if (array != null) {
                    totalLength += array.length;
                }
            }

            if (totalLength == 0) {
                return new byte[0];
            } else {
                byte[] result = new byte[totalLength];
                count = arrays.length;
                int offset = 0;

                for(index = 0; index < count; ++index) {
                    byte[] part = arrays[index];
                    if (part != null && part.length != 0) {
                        int partLength = part.length;
                        arrayCopy(part, 0, result, offset, partLength);
                        offset += partLength;
                    }
                }

                return result;
            }
        }
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
