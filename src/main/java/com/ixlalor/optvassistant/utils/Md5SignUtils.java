/*
 * Builds request signatures. signFields sorts the entries with non-null values by key, joins them
 * as key=value&, and appends key=<keyVal>. It then hashes the string with md5 into lowercase hex
 * and can upper-case the result.
 */
package com.ixlalor.optvassistant.utils;

import com.ixlalor.tv.util.TvLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class Md5SignUtils {

    private static final char[] hexDigits =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String data) {
        final MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes(StandardCharsets.UTF_8));
            byte[] encodedBytes = md5.digest();
            // A 16-byte digest gives 32 hex characters, two per byte, with the high nibble first.
            char chars[] = new char[32];
            for (int i = 0, k = 0; i < 16; i++) {
                byte encodedByte = encodedBytes[i];
                // The byte is sign-extended to int, and the mask keeps one nibble. For example,
                // 0xAB (-85) gives 'a' here and 'b' on the next line.
                chars[k++] = hexDigits[encodedByte >>> 4 & 0xf];
                chars[k++] = hexDigits[encodedByte & 0xf];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            TvLog.logError("MD5SignUtils", e.toString());
        }
        // null is returned only when the MD5 algorithm is unavailable.
        return null;
    }

    /**
     * 将所有字段按key的自然排序，使用&连接，按照key=val形式排序，并且最后加上key字段的值，再做MD5
     */
    public static String signFields(Map<String, String> fields,
                                    String keyVal, boolean needUpperCase) {
        // An empty map or an empty key gives an empty string, not a hash.
        if (MapUtils.isEmpty(fields) || StringUtils.isEmpty(keyVal)) {
            return StringUtils.EMPTY;
        }
        // Copying into a TreeMap gives natural key order. A map that is already a TreeMap is used
        // as it is, with its own ordering.
        if (!(fields instanceof TreeMap<?, ?>)) {
            fields = new TreeMap<>(fields);
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            Object val = entry.getValue();
            // A null value skips both its key and its separator. For example, {b=2, a=1, c=null}
            // with key "k" gives "a=1&b=2&key=k".
            if (null != val) {
                builder.append(entry.getKey()).append("=").append(val)
                        .append("&");
            }
        }
        builder.append("key=").append(keyVal);

        String original = builder.toString();
        TvLog.logIfDebug("signFieldsOriginalValue before md5:{}", original);
        String encoded = md5(original);
        // Upper-cases only a non-empty hash, so a null from md5 is passed through.
        if (needUpperCase && StringUtils.isNotEmpty(encoded)) {
            return encoded.toUpperCase();
        }
        return encoded;
    }
}
