/*
 * Converts between a string list and a single underscore-joined string, passing null through
 * unchanged.
 */
package com.heytap.accessory.fastpaircore.common.db;

import java.util.Arrays;
import java.util.List;

public final class StringListCodec {
    public static String joinWithUnderscore(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder joinedValue = new StringBuilder();
        for (String element : list) {
            // Every element gets a trailing underscore, so [a, b] becomes a_b_, and splitting
            // drops the trailing empty piece to give [a, b] back.
            joinedValue.append(element).append("_");
        }
        return joinedValue.toString();
    }

    public static List<String> splitByUnderscore(String value) {
        if (value == null) {
            return null;
        }
        return Arrays.asList(value.split("_"));
    }
}
