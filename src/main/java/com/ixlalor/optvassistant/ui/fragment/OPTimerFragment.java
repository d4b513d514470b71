/*
 * Shows the TV's timer settings (power-off type, power-off time and sleep timer) as preferences,
 * reading them from and writing them to the TvApiClient singleton. onCreate inflates the XML,
 * binds the three preferences, obtains the client and asks it for the current Timer, whose
 * callback fills in summaries, selections and whether the time row is enabled. User changes reach
 * onPreferenceChange, which hands them to per-preference handlers that update the summary first
 * and then send the selected index to the client. The time row opens a reused TimePickerDialog,
 * and the picked time is formatted and sent. Request failures are only logged and the shown value
 * is not rolled back.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.ixlalor.lib.preference.Preference;
import com.ixlalor.lib.widget.preference.OPListPreference;
import com.ixlalor.lib.widget.preference.OPPreferenceFragment;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.dialog.TimePickerDialog;
import com.ixlalor.tv.call.api.ApiClient;
import com.ixlalor.tv.call.api.CompletionListener;
import com.ixlalor.tv.call.api.TimerListener;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.bean.Timer;
import com.ixlalor.tv.util.TvLog;

public class OPTimerFragment extends OPPreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    private String powerOffTimeKey;
    private String powerOffTypeKey;
    private OPListPreference powerOffTypePref;
    private Preference powerOffTimePref;
    private String sleepTimerKey;
    private OPListPreference sleepTimerPref;
    /**
     * Assigned in onCreate after the preferences are bound and before loadTimer uses it.
     */
    private ApiClient timerService;
    /**
     * Created on first use and reused for later clicks.
     */
    private TimePickerDialog timePicker;

    /**
     * 时间格式化
     */
    private String formatTime(int hour, int minute) {
        StringBuilder time = new StringBuilder();
        // Each part is zero-padded to two digits: formatTime(7, 5) gives "07:05" and
        // formatTime(13, 45) gives "13:45".
        if (hour < 10) {
            time.append("0").append(hour);
        } else {
            time.append(hour);
        }
        time.append(":");
        if (minute < 10) {
            time.append("0").append(minute);
        } else {
            time.append(minute);
        }
        return time.toString();
    }

    /**
     * 加载定时器
     */
    private void loadTimer() {
        this.timerService.sendTimer(new TimerListener() {
            @Override
            public void onTimer(Timer timer) {
                Log.d("OPTimerFragment", "timer=" + new Gson().toJson(timer));
                // The type and sleep values from the Timer are used directly as indexes into the
                // entries arrays, so the device's values and the order of the entries must match.
                powerOffTypePref.setSummary(powerOffTypePref.getEntries()[timer.getPowerOffTimerType()]);
                powerOffTypePref.setValueIndex(timer.getPowerOffTimerType());

                sleepTimerPref.setSummary(sleepTimerPref.getEntries()[timer.getSleepTimer()]);
                sleepTimerPref.setValueIndex(timer.getSleepTimer());
                // A missing power-off time is shown as "00:00".
                powerOffTimePref.setSummary(timer.getPowerOffTimer() != null ? timer.getPowerOffTimer() : "00:00");
                // Type 0 disables the time row, the same rule onPowerOffTypeChanged applies.
                if (timer.getPowerOffTimerType() == 0) {
                    powerOffTimePref.setEnabled(false);
                } else {
                    powerOffTimePref.setEnabled(true);
                }
            }

            @Override
            public void onEvent(int errorCode) {
                Log.d("OPTimerFragment", "get timer is fail!");
            }
        });

    }

    private void initPreferences() {
        this.powerOffTypePref = (OPListPreference) findPreference(powerOffTypeKey = getString(R.string.pref_key_power_board_off_timer_type));
        this.powerOffTypePref.setOnPreferenceChangeListener(this);

        this.powerOffTimePref = findPreference(powerOffTimeKey = getString(R.string.pref_key_power_board_off_timer));
        this.powerOffTimePref.setOnPreferenceClickListener(preference -> onPickTimeClick(preference));

        this.sleepTimerPref = (OPListPreference) findPreference(sleepTimerKey = getString(R.string.pref_key_sleep_timer_type));
        this.sleepTimerPref.setOnPreferenceChangeListener(this);
    }

    /**
     * 选择时间点击
     */
    private boolean onPickTimeClick(Preference preference) {
        showTimePicker();
        return true;
    }

    /**
     * 时间设置
     */
    private void onTimeSet(int hour, int minute) {
        // The summary changes before the request is sent, so it shows the picked time even if the
        // request fails.
        powerOffTimePref.setSummary(formatTime(hour, minute));
        this.timerService.request(hour, minute, new CompletionListener() {
            @Override
            public void onSuccess() {
                TvLog.logDebug("OPTimerFragment", "setSleepTimer is Success ");
            }

            @Override
            public void onEvent(int errorCode) {
                TvLog.logDebug("OPTimerFragment", "setSleepTimer is fail  errorCode = " + errorCode);
            }
        });
    }

    /**
     * 关机类型改变
     */
    private void onPowerOffTypeChanged(Object newVal) {
        int index = powerOffTypePref.findIndexOfValue(newVal.toString());
        powerOffTypePref.setSummary(powerOffTypePref.getEntries()[index]);
        // Index 0 disables the power-off time row; any other index enables it.
        if (index == 0) {
            powerOffTimePref.setEnabled(false);
        } else {
            powerOffTimePref.setEnabled(true);
        }

        // The position in the list is sent, not the stored string value.
        this.timerService.sendValue(index, new CompletionListener() {
            @Override
            public void onSuccess() {
                TvLog.logDebug("OPTimerFragment", "setPowerOffTimerType is Success ");
            }

            @Override
            public void onEvent(int errorCode) {
                TvLog.logDebug("OPTimerFragment", "setPowerOffTimerType is fail  errorCode = " + errorCode);
            }
        });
    }

    /**
     * 休眠类型改变
     */
    private void onSleepTimerChanged(Object newVal) {
        int index = sleepTimerPref.findIndexOfValue(newVal.toString());
        sleepTimerPref.setSummary(sleepTimerPref.getEntries()[index]);
        // As with the power-off type, the sleep timer is sent as its list position.
        this.timerService.requestWithCallback(index, new CompletionListener() {
            @Override
            public void onSuccess() {
                TvLog.logDebug("OPTimerFragment", "setSleepTimer is Success ");
            }

            @Override
            public void onEvent(int errorCode) {
                TvLog.logDebug("OPTimerFragment", "setSleepTimer is fail  errorCode = " + errorCode);
            }
        });
    }

    private void showTimePicker() {
        if (this.timePicker == null) {
            this.timePicker = new TimePickerDialog(getActivity());
            this.timePicker.setTitle(getString(R.string.click_to_set_time));
            this.timePicker.setListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(int hour, int minute) {
                    // The qualified call reaches the fragment's own onTimeSet rather than
                    // recursing into this listener method.
                    OPTimerFragment.this.onTimeSet(hour, minute);
                }
            });
        }
        this.timePicker.show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.op_timer_pref);
        // Preferences are bound only after the XML is inflated, so findPreference can find their
        // keys; loadTimer runs last because it needs both the preferences and the client.
        initPreferences();
        this.timerService = TvApiClient.getInstance();
        loadTimer();
    }

    public boolean onPreferenceChange(Preference pref, Object newVal) {
        if (pref == this.powerOffTypePref) {
            TvLog.logDebug("OPTimerFragment", "mPowerOffTimerTypePref, old="
                    + powerOffTypePref.getValue() + ", new=" + newVal);
            onPowerOffTypeChanged(newVal);
            return true;
        } else if (pref == this.sleepTimerPref) {
            TvLog.logDebug("OPTimerFragment", "mSleepTimerTypePref , old="
                    + sleepTimerPref.getValue() + ", new=" + newVal);
            onSleepTimerChanged(newVal);
            return true;
        }
        // Changes to any other preference are refused.
        return false;
    }
}
