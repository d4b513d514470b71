/*
 * Holds an allow-list of names loaded from a string-array resource. load must run before
 * isAllowed, and calling it again replaces the list.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;

import com.ixlalor.optvassistant.R;

import java.util.HashMap;
import java.util.Map;

public class StringSetUtils {

    private static Map<String, Boolean> allowedNames;

    public static void load(Context context) {
        allowedNames = new HashMap<>();
        String[] names = context.getResources()
                .getStringArray(R.array.optv_helper_allow_names);

        for (String name : names) {
            allowedNames.put(name, true);
        }
    }

    public static boolean isAllowed(String name) {
        // True only for names present in the loaded array.
        return allowedNames.get(name) != null;
    }
}
