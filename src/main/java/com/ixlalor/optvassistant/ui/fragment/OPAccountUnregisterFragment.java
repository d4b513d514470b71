/*
 * Builds a settings screen from an XML preference resource with two switches, both of which send
 * their changes to onPreferenceChange. Turning the toast switch on shows a short message, changes
 * to the option switch are simply accepted, and a change from any other preference is refused. A
 * MirrorPresenter is attached to this view on creation and detached on destruction, so presenter
 * callbacks can only reach this view between those two calls.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.os.Bundle;

import com.ixlalor.lib.preference.Preference;
import com.ixlalor.lib.widget.preference.OPPreferenceFragment;
import com.ixlalor.lib.widget.preference.OPSwitchPreference;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.callback.ContextView;
import com.ixlalor.optvassistant.ui.presenter.MirrorPresenter;
import com.ixlalor.optvassistant.utils.ToastUtils;

public class OPAccountUnregisterFragment extends OPPreferenceFragment implements Preference
        .OnPreferenceChangeListener, ContextView {

    public static final String TAG = OPAccountUnregisterFragment.class.getSimpleName();

    private OPSwitchPreference toastSwitch;
    private OPSwitchPreference optionSwitch;
    private MirrorPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be added before the findPreference lookups below, since those keys
        // are looked up among the preferences this resource adds.
        addPreferencesFromResource(R.xml.op_account_unregister_preference);
        this.presenter = new MirrorPresenter();
        this.presenter.attachView(this);
        this.toastSwitch = (OPSwitchPreference) findPreference(getString(R.string
                .op_account_unregister_toast));
        this.toastSwitch.setOnPreferenceChangeListener(this);
        this.optionSwitch = (OPSwitchPreference) findPreference(getString(R.string
                .op_account_unregister_option));
        this.optionSwitch.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.detachView();
    }

    @Override
    public void setMirrorModeEnabled(boolean enabled) {

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes both switches report Boolean values; any other value type would throw
        // ClassCastException.
        boolean checked = (Boolean) newValue;
        if (preference == this.toastSwitch) {
            if (checked) {
                ToastUtils.showToastResource(R.string.op_account_unregister_toast_1);
            }
            // Returning true lets the switch keep its new state, so switching it off is accepted
            // with no message.
            return true;
        } else if (preference != this.optionSwitch) {
            // Returning false keeps the current value of any preference other than the two
            // switches.
            return false;
        }
        return true;
    }

    @Override
    public void onMirrorModeChanged(boolean enabled) {

    }
}
