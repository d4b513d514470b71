// Stand-in for the maker's UI library preference manager, written from its callers in src/main/java:
// the platform's default shared preferences, the ones the preference screens write.
package com.ixlalor.lib.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
