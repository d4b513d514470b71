/*
 * Builds the settings screen from an XML preference resource, wires click and change listeners
 * onto its items, and starts or stops a background service from a switch. Every preference change
 * goes through onPreferenceChange, which first passes it to two ConnectAnalytics trace calls and
 * then dispatches by preference identity or key. Mirror mode is driven through a MirrorPresenter,
 * which reports back through setMirrorModeEnabled and onMirrorModeChanged; it is attached in
 * onCreate and detached in onDestroy. The service switch keeps its on/off state in a flag stored
 * through PreferenceUtils. On Android 12 (S) and later, starting the service first needs
 * READ_PHONE_STATE, requested through a dialog and finished in onRequestPermissionsResult.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.preference.Preference;
import com.ixlalor.lib.widget.preference.OPListPreference;
import com.ixlalor.lib.widget.preference.OPPreferenceFragment;
import com.ixlalor.lib.widget.preference.OPSwitchPreference;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.callback.ContextView;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.activity.OPAboutActivity;
import com.ixlalor.optvassistant.ui.activity.OPCopyrightActivity;
import com.ixlalor.optvassistant.ui.activity.OPSettingsActivity;
import com.ixlalor.optvassistant.ui.presenter.MirrorPresenter;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.tv.util.TvLog;

public class OPSettingsFragment extends OPPreferenceFragment
        implements Preference.OnPreferenceChangeListener, ContextView {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    private static final int REQUEST_PHONE_PERMISSION = 88712;
    private String aboutKey;
    private Preference aboutPref;
    /**
     * Loading dialog created on the first switch-on of mirror mode and reused afterwards;
     * onMirrorModeChanged dismisses it once the presenter reports a state.
     */
    private OPAlertDialog confirmDialog;
    private String mirrorModeKey;
    private OPSwitchPreference mirrorModePref;
    private MirrorPresenter settingsPresenter;
    private OPSwitchPreference serviceSwitchPref;
    private String touchSpeedKey;
    private OPListPreference touchSpeedPref;

    /**
     * 检查权限
     */
    private boolean checkPhonePermission() {
        // True only if READ_PHONE_STATE is granted at the moment of the call; checked both before
        // starting the service and again after the permission result.
        return getContext()
                .checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 停止服务
     */
    private void stopBackgroundService() {
        // The flag is cleared first, so the next click on the switch reads it as off and takes the
        // start path.
        PreferenceUtils.setTertiaryFlag(getContext(), false);
        this.serviceSwitchPref.setChecked(false);
        try {
            Intent intent = new Intent(getContext(), OPTVBackgroundService.class);
            // Extra start_intent is 2 here and 1 in startBackgroundService; the service tells stop
            // and start requests apart by this value.
            intent.putExtra("start_intent", 2);
            getContext().startService(intent);
        } catch (Exception e) {
            // A failed startService call is only logged, so the flag and switch already show off
            // even if the service never got the request.
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        // The null check covers the case where mirror mode was never switched on and no dialog
        // exists yet.
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            this.confirmDialog.dismiss();
        }
    }

    /**
     * 关于点击
     */
    private boolean onAboutClick(Preference preference) {
        startActivity(new Intent(getContext(), OPAboutActivity.class));
        return true;
    }

    /**
     * 更多点击
     */
    private boolean onSettingsClick(Preference preference) {
        Intent intent = new Intent(getActivity(), OPSettingsActivity.class);
        // Passes start_mode 2 to the settings activity it opens.
        intent.putExtra("start_mode", 2);
        startActivity(intent);
        return true;
    }

    private boolean onAccountClick(Preference preference) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/global/customer/info?from=head#/deactivate-accountTip/enabled")));
        return true;
    }

    private boolean onCopyrightClick(Preference preference) {
        Intent intent = new Intent(getActivity(), OPCopyrightActivity.class);
        intent.putExtra("click_about", R.id.refer);
        startActivity(intent);
        return true;
    }

    /**
     * 开启服务
     */
    private void startBackgroundService() {
        PreferenceUtils.setTertiaryFlag(getContext(), true);
        this.serviceSwitchPref.setChecked(true);
        try {
            Intent intent = new Intent(getContext(), OPTVBackgroundService.class);
            intent.putExtra("start_intent", 1);
            getContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMirrorModeEnabled(boolean enabled) {
        // Called by the presenter to let or stop the user toggling the mirror switch.
        this.mirrorModePref.setEnabled(enabled);
    }

    boolean mirrorChanging = false;

    @Override
    public void onMirrorModeChanged(boolean enabled) {
        // A presenter report ends any pending loading dialog; the switch is only changed when it
        // differs from the reported state, so a matching report leaves it alone.
        dismissDialog();
        TvLog.logDebug("OPSettingsFragment", "onMirrorModechange:" + enabled + " mMirrorModePref.isChecked():" + this.mirrorModePref.isChecked());
        if (this.mirrorModePref.isChecked() != enabled) {
            this.mirrorModePref.setChecked(enabled);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.op_settings_pref);

        // The mirror switch is wired and disabled, then removed from the screen; the field still
        // holds it, so presenter callbacks can keep updating it.
        this.mirrorModePref = (OPSwitchPreference) findPreference(mirrorModeKey = getString(R.string.pref_key_mirror_mode));
        this.serviceSwitchPref = (OPSwitchPreference) findPreference(getString(R.string.pref_key_service_switch));
        this.mirrorModePref.setOnPreferenceChangeListener(this);
        this.mirrorModePref.setEnabled(false);
        this.getPreferenceScreen().removePreference(mirrorModePref);

        touchSpeedPref = (OPListPreference) findPreference(touchSpeedKey = getString(R.string.pref_key_touch_speed));
        touchSpeedPref.setOnPreferenceChangeListener(this);
        // The summary starts as the display entry of the value already stored.
        touchSpeedPref.setSummary(touchSpeedPref.getEntry());
        this.aboutPref = findPreference(aboutKey = getString(R.string.pref_key_about));
        this.settingsPresenter = new MirrorPresenter();
        this.settingsPresenter.attachView(this);
        this.aboutPref.setOnPreferenceClickListener(preference -> onAboutClick(preference));

        findPreference(getString(R.string
                .pref_key_more)).setOnPreferenceClickListener(
                preference -> onSettingsClick(preference));

        findPreference(getString(R.string
                .pref_key_account)).setOnPreferenceClickListener(
                preference -> onAccountClick(preference));

        // The service switch's change is refused in onPreferenceChange, so its toggle is never
        // persisted; its checked state is set only by startBackgroundService and
        // stopBackgroundService from this click listener.
        findPreference(getString(R.string.pref_key_service_switch)).setOnPreferenceChangeListener(this);
        this.serviceSwitchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Flag set means the service was started, so this click stops it; otherwise it
                // starts, gated on S and later by the phone permission.
                if (PreferenceUtils.isTertiaryFlagSet(getContext())) {
                    stopBackgroundService();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!checkPhonePermission()) {
                        DialogUtils.createResTitledMessageDialog(getContext(), R.string.connect_app_name, R.string.permission_phone_open_summary, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Requesting through the fragment routes the result back to this
                                // fragment's onRequestPermissionsResult.
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_PERMISSION);
                            }
                        }).show();
                    } else {
                        startBackgroundService();
                    }
                } else {
                    startBackgroundService();
                }
                return true;
            }

        });
        findPreference(getString(R.string.switch_key_open_record)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.pref_key_usage_data_report)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.switch_key_open_debug)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.copyright)).setOnPreferenceClickListener(preference -> onCopyrightClick(preference));
    }

    public void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling back into a destroyed fragment.
        this.settingsPresenter.detachView();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean onPreferenceChange(Preference pref, Object newVal) {
        // Both trace calls receive every change, whatever the preference.
        ConnectAnalytics.getInstance().traceFrameAndVolumeAware(pref, newVal);

        ConnectAnalytics.getInstance().traceTouchSensitivity(pref, newVal);

        if (pref == this.mirrorModePref) {
            TvLog.logDebug("OPSettingsFragment", "onPreferenceChange:" + newVal);
            // Switching on shows the loading dialog and asks the presenter to resume; cancelling
            // that dialog pauses mirroring and unchecks the switch, and switching off pauses
            // directly.
            if (((Boolean) newVal).booleanValue()) {
                dismissDialog();
                if (this.confirmDialog == null) {
                    this.confirmDialog = DialogUtils.createLoadingDialog(getActivity());
                    this.confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            settingsPresenter.pauseMirror();
                            mirrorModePref.setChecked(false);
                        }
                    });
                }
                this.confirmDialog.show();
                this.settingsPresenter.resumeMirror();
            } else {
                this.settingsPresenter.pauseMirror();
            }
            return true;
        } else if (pref == this.touchSpeedPref) {
            TvLog.logDebug("OPSettingsFragment", "onPreferenceChange touchSpeed, old="
                    + touchSpeedPref.getValue() + ", new=" + newVal);
            // The chosen value is mapped to its position in the value list, and the entry at that
            // position becomes the summary, so the entries and values arrays must be in the same
            // order.
            int index = touchSpeedPref.findIndexOfValue(newVal.toString());
            touchSpeedPref.setSummary(touchSpeedPref.getEntries()[index]);
            return true;
        } else if (pref.getKey().equals(getString(R.string.pref_key_service_switch))) {
            // 不持久化
            return false;
        } else if (pref.getKey().equals(getString(R.string.switch_key_open_record))) {
            return true;
        } else if (pref.getKey().equals(getString(R.string.pref_key_usage_data_report))) {
            // The Boolean value is compared against true, and Firebase Analytics collection is
            // switched to match the preference.
            if (newVal.equals(true)) {
                FirebaseAnalytics.getInstance(getContext()).setAnalyticsCollectionEnabled(true);
            } else {
                FirebaseAnalytics.getInstance(getContext()).setAnalyticsCollectionEnabled(false);
            }
            return true;
        } else if (pref.getKey().equals(getString(R.string.switch_key_open_debug))) {
            return true;
        }

        // Any preference not matched above has its change refused.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant is read back from the permission check, not from grantResults, so the service
        // starts only when the permission is held now.
        if (requestCode == REQUEST_PHONE_PERMISSION && checkPhonePermission()) {
            startBackgroundService();
        }
    }
}
