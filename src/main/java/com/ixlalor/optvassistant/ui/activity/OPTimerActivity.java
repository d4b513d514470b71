/*
 * Shows the timer fragment while a connected device is present. onCreate registers this activity
 * with the shared ControlModel and, when a TV session exists, checks the device at once through
 * onRefresh. Any refresh that finds no connected current device closes the screen, and every
 * onError closes it as well. The other device callbacks only log. onDestroy removes the listener
 * to balance the registration made in onCreate.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.DeviceListener;
import com.ixlalor.optvassistant.ui.fragment.OPTimerFragment;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.util.TvLog;

import java.util.List;

public class OPTimerActivity extends BaseBarActivity implements DeviceListener {
    protected Toolbar toolbar;
    private final String tag = "OPTimerActivity";
    private ControlModel deviceManager;


    private void setupTimerFragment() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitleRes(R.string.timer);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is looked up by tag; a new instance is added if none exists, or replaces
        // the one found, such as one restored with the activity.
        if (findTimerFragment() == null) {
            transaction.add(R.id.content, new OPTimerFragment(), "OPTimerFragment");
        } else {
            transaction.replace(R.id.content, new OPTimerFragment(), "OPTimerFragment");
        }
        transaction.commitAllowingStateLoss();
    }

    private Fragment findTimerFragment() {
        return getFragmentManager().findFragmentByTag("OPTimerFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        deviceManager = ControlModel.getInstance();
        deviceManager.addDeviceListener(this);
        // Without a TV session no check runs here, so the screen opens and waits for a later
        // onRefresh or onError.
        if (deviceManager.hasTvSession()) {
            onRefresh();
        }
        setupTimerFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared ControlModel, which otherwise would keep calling this
        // finished activity.
        deviceManager.removeDeviceListener(this);
    }


    @Override
    public void onDeviceSelected(OPTVDevice OPTVDevice) {
        TvLog.logDebug(tag, "onDeviceUpdate");
    }

    @Override
    public void onDeviceRemoved(OPTVDevice device) {
        TvLog.logDebug(tag, "onDeviceAdd");
    }

    @Override
    public void onStateChanged(int state) {
        TvLog.logDebug(tag, "onInputChange");
    }

    @Override
    public void onProgress(int progress) {
        TvLog.logDebug(tag, "onStateChange");
    }

    @Override
    public void onAppListLoaded(List<AppInfo> appInfos) {
        TvLog.logDebug(tag, "onAppListChange");
    }

    @Override
    public void onRefresh() {
        TvLog.logDebug(tag, "onDeviceChange");
        OPTVDevice opTvDevice = deviceManager.getCurrentDevice();//连接的设备
        // A null or disconnected current device finishes the screen; a connected device leaves it
        // open.
        if (opTvDevice == null || !opTvDevice.isConnected()) {
            TvLog.logDebug(tag, "no device is connect info=" + opTvDevice);
            finish();
        } else {
            return;
        }
    }

    @Override
    public void onError(int errorCode) {
        TvLog.logDebug(tag, "onDisconnectByTV");
        // Every error code closes the screen, whatever its value.
        finish();
    }

}
