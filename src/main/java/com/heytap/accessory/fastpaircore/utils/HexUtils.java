package com.heytap.accessory.fastpaircore.utils;

public class HexUtils {
    /**
     * Uppercase, two characters per byte. Null or empty gives "", and {0x0A, -1} gives "0AFF".
     */
    public static String bytesToHex(byte[] bArr) {
        if (ByteArrayUtils.isEmpty(bArr)) {
            return "";
        }
        char[] chArr = "0123456789ABCDEF".toCharArray();
        char[] cArr = new char[bArr.length * 2];
        for (int i = 0; i < bArr.length; i++) {
            int value = bArr[i] & 255;
            int pos = i * 2;
            cArr[pos] = chArr[value >>> 4];
            cArr[pos + 1] = chArr[value & 15];
        }
        return new String(cArr);
    }

    /**
     * Null gives null, "" gives an empty array, and any non-hex pair gives null. An odd trailing
     * character is dropped, so "ABC" gives {0xAB}.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return new byte[0];
        }
        try {
            byte[] bArr = new byte[str.length() / 2];
            for (int i = 0; i < bArr.length; i++) {
                int pos = i * 2;
                bArr[i] = (byte) Integer.parseInt(str.substring(pos, pos + 2), 16);
            }
            return bArr;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String byteToHex(byte b) {
        return bytesToHex(new byte[]{b});
    }

    /**
     * Only exactly six bytes are accepted. The result is 17 characters, as in "AA:BB:CC:DD:EE:FF".
     */
    public static String bytesToMac(byte[] bArr) {
        if (bArr == null || bArr.length != 6) {
            return null;
        }
        char[] chArr = "0123456789ABCDEF".toCharArray();
        char[] cArr = new char[17];
        for (int i = 0; i < 6; i++) {
            int value = bArr[i] & 255;
            int pos = i * 3;
            cArr[pos] = chArr[value >>> 4];
            cArr[pos + 1] = chArr[value & 15];
            if (i != 5) {
                cArr[pos + 2] = ':';
            }
        }
        return new String(cArr);
    }

    /**
     * Only ':' or '.' separators are accepted; a string with neither gives null. The byte count is
     * not checked, so "AA:BB" gives two bytes.
     */
    public static byte[] macToBytes(String str) {
        if (ByteArrayUtils2.isEmpty(str)) {
            return null;
        }
        if (str.contains(":")) {
            return hexToBytes(str.replace(":", ""));
        }
        if (str.contains(".")) {
            return hexToBytes(str.replace(".", ""));
        }
        return null;
    }

    /**
     * Lowercase without padding, and negatives print as 32-bit two's complement: 255 gives "0xff"
     * and -1 gives "0xffffffff".
     */
    public static String intToHex(int num) {
        return "0x" + Integer.toHexString(num);
    }
}
