/*
 * Shows a preference screen with two switches for mirroring quick gestures. Every change is
 * reported to ConnectAnalytics, and turning the first switch on also shows a toast. The
 * MirrorPresenter is attached in onCreate and detached in onDestroy; the two ContextView callbacks
 * do nothing.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixlalor.lib.preference.Preference;
import com.ixlalor.lib.widget.preference.OPPreferenceFragment;
import com.ixlalor.lib.widget.preference.OPSwitchPreference;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.callback.ContextView;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.presenter.MirrorPresenter;
import com.ixlalor.optvassistant.utils.ToastUtils;

public class OPQuickGesturesFragment extends OPPreferenceFragment implements Preference
        .OnPreferenceChangeListener, ContextView {
    public static final String TAG = OPQuickGesturesFragment.class.getSimpleName();

    private MirrorPresenter presenter;
    private OPSwitchPreference firstSwitch;
    private OPSwitchPreference secondSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_gestures_preference);
        presenter = new MirrorPresenter();
        presenter.attachView(this);

        // The cast requires the preference with this key in the XML to be an OPSwitchPreference.
        firstSwitch = (OPSwitchPreference) findPreference(
                getString(R.string.op_mirror_quick_setting_use_key));
        firstSwitch.setOnPreferenceChangeListener(this);
        secondSwitch = (OPSwitchPreference) findPreference(
                getString(R.string.op_mirror_quick_setting_allow_key));
        secondSwitch.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ConnectAnalytics.getInstance().traceGestureHomeAndBack(preference,newValue);
        // Both switches deliver a Boolean; any other value type would throw ClassCastException
        // here.
        boolean value = (Boolean) newValue;
        if (preference == firstSwitch) {
            if (value) {
                ToastUtils.showToastResource(R.string.op_toast_screen_mirror_settings);
            }
            // Returning true lets the switch keep the new value. Any other preference falls
            // through to false, which rejects the change.
            return true;
        } else if (preference == secondSwitch) {

            return true;
        }
        return false;
    }

    @Override
    public void setMirrorModeEnabled(boolean toggled) {

    }

    @Override
    public void onMirrorModeChanged(boolean toggled) {

    }

}
