// Stand-in for the maker's UI library switch preference, written from its callers in src/main/java:
// a library preference holding a persisted boolean, shown by the switch in layout lib_preference_switch;
// a click offers the flipped value to the change listener and keeps it when accepted.
package com.ixlalor.lib.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.ixlalor.lib.preference.Preference;
import com.ixlalor.optvassistant.R;

public class OPSwitchPreference extends Preference {
    private boolean checked;

    public OPSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.lib_preference_switch);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            persistBoolean(checked);
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        boolean newValue = !checked;
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setChecked(restorePersistedValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((Checkable) view.findViewById(R.id.lib_switch_widget)).setChecked(checked);
    }
}
