package com.ixlalor.accountsdk.utils;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class OPUtils {
    public static boolean isActivity(Context context) {
        return context instanceof Activity;
    }

    /**
     * The value under key as text (an object or array as its JSON), or null when absent.
     */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }
}
