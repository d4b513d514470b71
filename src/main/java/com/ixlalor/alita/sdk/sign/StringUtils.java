/*
 * Provides string helpers used by signing and formatting: blank checks, a signed-integer check,
 * left padding with a char or a repeating string, XML character filtering and a char copy. Blank
 * means null, empty, or made only of characters for which Character.isWhitespace is true. The two
 * leftPad overloads hand work to each other depending on the pad length.
 */
package com.ixlalor.alita.sdk.sign;

/**
 * @description 字符串帮助工具.
 */
public class StringUtils {

    public static boolean areNotBlank(final String... values) {
        // A null or empty argument list gives false. Otherwise the result is true only when every
        // value is non-blank, so ("a", " ") gives false.
        boolean result = false;
        if (values != null && values.length != 0) {
            result = true;
            for (String value : values) {
                result &= !isBlank(value);
            }
        }
        return result;
    }

    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isNumeric(Object object) {
        if (object == null) return false;
        // The check runs on the object's toString, so Integer 42 passes. A leading minus is
        // allowed only when more chars follow: "-12" is true, while "-", "+3" and "1.5" are false.
        // Character.isDigit also accepts non-ASCII decimal digits.
        char[] ca = object.toString().toCharArray();
        int len = ca.length;
        if (len < 1) {
            return false;
        }

        int i = 0;
        if (len > 1 && ca[0] == '-') {
            i = 1;
        }
        for (; i < len; i++) {
            if (!Character.isDigit(ca[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * 左侧填充字符串
     *
     * @param str       字符串
     * @param size      字符串填充长度
     * @param paddChars 填充的字符
     * @return 填充的字符串
     */
    public static String leftPad(String str, int size, char paddChars) {
        if (str == null) {
            return null;
        }
        // No padding is added when the string is already at least size long, so ("12345", 3, '0')
        // returns the input.
        int pads = size - str.length();
        if (pads <= 0) {
            return str;
        }

        // Beyond 8192 pads this defers to the String overload. That overload sends single-char
        // pads back here only for 8192 or fewer, so the two never call each other in a loop.
        if (pads > 1024 * 8) {
            return leftPad(str, size, String.valueOf(paddChars));
        }
        // Example: ("7", 3, '0') gives pads 2 and returns "007".
        return padding(pads, paddChars).concat(str);
    }

    /**
     *
     * @param repeat    填充长度
     * @param padChar   填充字符
     * @return 填充后的字符串
     * @throws IndexOutOfBoundsException
     */
    private static String padding(int repeat, char padChar)
            throws IndexOutOfBoundsException {
        // leftPad reaches this only with a positive count; a negative one throws.
        if (repeat < 0) {
            throw new IndexOutOfBoundsException("Cannot pad a negative amount: "
                    + repeat);
        }

        final char[] buf = new char[repeat];

        for (int i = 0; i < buf.length; i++) {
            buf[i] = padChar;
        }
        return new String(buf);
    }

    public static String stripNonValidXMLCharacters(String in) {
        StringBuilder out = new StringBuilder(); // Used to hold the output.
        char current;                            // Used to reference the current character.

        if (in == null || ("".equals(in))) {
            return "";
        }

        for (int i = 0; i < in.length(); i++) {
            current = in.charAt(i);
            // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
            if (Character.isHighSurrogate(current) && i + 1 < in.length()
                    && Character.isLowSurrogate(in.charAt(i + 1))) {
                // A valid surrogate pair is copied as two chars, and i skips past the low half.
                out.append(current).append(in.charAt(++i));
                continue;
            }

            // Keeps tab, LF, CR and the BMP ranges XML 1.0 allows. Other control characters,
            // unpaired surrogates and U+FFFE/U+FFFF are dropped.
            if (
                    (current == 0x9) ||
                            (current == 0xA) ||
                            (current == 0xD) ||
                            ((current >= 0x20) && (current <= 0xD7FF)) ||
                            ((current >= 0xE000) && (current <= 0xFFFD)) ||
                            ((current >= 0x10000) && (current <= 0x10FFFF))) {
                out.append(current);
            }
        }

        return out.toString();
    }

    public static String unicodeToChinese(String unicode) {
        StringBuilder sb = new StringBuilder();
        // Blank input, whitespace-only included, yields an empty string; otherwise the chars are
        // copied unchanged.
        if (isBlank(unicode)) {
            return sb.toString();
        }
        for (int i = 0; i < unicode.length(); i++) {
            sb.append(unicode.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 左侧填充字符串
     *
     * @param str       字符串
     * @param size      字符串填充长度
     * @param paddChars 填充的字符
     * @return 填充的字符串
     */
    public static String leftPad(String str, int size, String paddChars) {
        if (str == null) {
            return null;
        }
        // A null, empty or whitespace-only pad string becomes a single space.
        if (isBlank(paddChars)) {
            paddChars = " ";
        }
        int padLen = paddChars.length();
        int strLen = str.length();
        int pads = size - strLen;
        if (pads <= 0) {
            return str;
        }
        // Single-char pads of up to 8192 are handed to the char overload.
        if ((padLen == 1) && (pads <= 1024 * 8)) {
            return leftPad(str, size, paddChars.charAt(0));
        }

        // Example: ("ab", 5, "xyz") has pads 3, equal to the pad length, and gives "xyzab"; ("ab",
        // 4, "xyz") takes the prefix "xy" and gives "xyab".
        if (pads == padLen) {
            return paddChars.concat(str);
        } else if (pads < padLen) {
            return paddChars.substring(0, pads).concat(str);
        } else {
            char[] padding = new char[pads];
            char[] padChars = paddChars.toCharArray();
            // The pad string repeats cyclically, so ("ab", 6, "xy") needs 4 chars and gives
            // "xyxyab".
            for (int i = 0; i < pads; i++) {
                padding[i] = padChars[i % padLen];
            }
            return new String(padding).concat(str);
        }
    }

}
