package com.heytap.accessory.fastpaircore.utils;

public class ByteArrayUtils {
    public static final byte[] EMPTY = new byte[0];

    /**
     * Two nulls count as equal. Null and an empty array do not.
     */
    public static boolean arrayEquals(byte[] bArr, byte[] bArr2) {
        if (bArr == null && bArr2 == null) {
            return true;
        }
        if (bArr == null || bArr2 == null) {
            return false;
        }
        int length = bArr.length;
        if (length != bArr2.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (bArr[i] != bArr2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Big-endian. Any length other than 4 gives -1, which is also what {FF,FF,FF,FF} decodes to. A
     * null array throws.
     */
    public static int bytesToInt(byte[] bArr) {
        if (bArr.length != 4) {
            return -1;
        }
        return (bArr[3] & 255) | ((bArr[0] & 255) << 24) | ((bArr[1] & 255) << 16) | ((bArr[2] & 255) << 8);
    }

    public static boolean isEmpty(byte[] bArr) {
        return bArr == null || bArr.length == 0;
    }

    /**
     * Inverse of bytesToInt: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bArr = new byte[4];
        bArr[3] = (byte) (value & 0xff);
        bArr[2] = (byte) ((value >> 8) & 0xff);
        bArr[1] = (byte) ((value >> 16) & 0xff);
        bArr[0] = (byte) ((value >> 24) & 0xff);
        return bArr;
    }

    public static int toUnsigned(byte b) {
        return b & 0xff;
    }
}
