/*
 * Converts between bytes and hex text, including colon-separated MAC addresses and a "0x" form for
 * ints.
 */
package com.heytap.accessory.fastpaircore.utils;

public class HexUtils {
    public static String bytesToHex(byte[] bytes) {
        // Null or empty input gives "".
        if (ByteArrayUtils.isEmpty(bytes)) {
            return "";
        }
        char[] digits = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 makes negative bytes index the digit table as 0..255, so {0x0A, -1}
            // gives "0AFF".
            int value = bytes[i] & 255;
            int pos = i * 2;
            hexChars[pos] = digits[value >>> 4];
            hexChars[pos + 1] = digits[value & 15];
        }
        return new String(hexChars);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() == 0) {
            return new byte[0];
        }
        try {
            // An odd-length string loses its last character, so "ABC" gives the single byte 0xAB.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                int pos = i * 2;
                // parseInt also accepts a sign, so the pair "-1" gives the byte 0xFF; any pair
                // that is not a number makes the whole result null.
                bytes[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
            }
            return bytes;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String byteToHex(byte b) {
        return bytesToHex(new byte[]{b});
    }

    public static String bytesToMac(byte[] mac) {
        if (mac == null || mac.length != 6) {
            return null;
        }
        char[] digits = "0123456789ABCDEF".toCharArray();
        // Six two-digit groups plus five colons make 17 characters.
        char[] macChars = new char[17];
        for (int i = 0; i < 6; i++) {
            int value = mac[i] & 255;
            int pos = i * 3;
            macChars[pos] = digits[value >>> 4];
            macChars[pos + 1] = digits[value & 15];
            if (i != 5) {
                macChars[pos + 2] = ':';
            }
        }
        return new String(macChars);
    }

    public static byte[] macToBytes(String mac) {
        // Only colon or dot separators are handled, so "AA:BB:CC:DD:EE:FF" gives six bytes while a
        // plain hex string without either separator gives null.
        if (ByteArrayUtils2.isEmpty(mac)) {
            return null;
        }
        if (mac.contains(":")) {
            return hexToBytes(mac.replace(":", ""));
        }
        if (mac.contains(".")) {
            return hexToBytes(mac.replace(".", ""));
        }
        return null;
    }

    public static String intToHex(int num) {
        // Lowercase with no padding: 255 gives "0xff", and -1 gives "0xffffffff".
        return "0x" + Integer.toHexString(num);
    }
}
