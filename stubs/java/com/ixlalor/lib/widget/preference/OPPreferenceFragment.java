// Stand-in for the maker's UI library preference fragment, written from its callers in src/main/java:
// a platform PreferenceFragment whose screens hold the library preferences.
package com.ixlalor.lib.widget.preference;

import android.preference.PreferenceFragment;

import com.ixlalor.lib.preference.Preference;

public class OPPreferenceFragment extends PreferenceFragment {

    @Override
    public Preference findPreference(CharSequence key) {
        return (Preference) super.findPreference(key);
    }
}
