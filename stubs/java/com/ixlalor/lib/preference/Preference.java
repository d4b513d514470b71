// Stand-in for the maker's UI library preference, written from its callers in src/main/java: a
// platform preference whose listeners are handed the library type.
package com.ixlalor.lib.preference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {

    public interface OnPreferenceChangeListener extends android.preference.Preference.OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);

        @Override
        default boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
            return onPreferenceChange((Preference) preference, newValue);
        }
    }

    public interface OnPreferenceClickListener extends android.preference.Preference.OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);

        @Override
        default boolean onPreferenceClick(android.preference.Preference preference) {
            return onPreferenceClick((Preference) preference);
        }
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        super.setOnPreferenceChangeListener(listener);
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        super.setOnPreferenceClickListener(listener);
    }
}
