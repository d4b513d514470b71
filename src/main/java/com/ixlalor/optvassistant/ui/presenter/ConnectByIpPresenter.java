/*
 * Connects the phone to a TV reached by a typed IP address and reports the outcome to the attached
 * StateListener view. connectByIp asks the shared ControlModel for the device info at that IP. On
 * success it arms a 20-second timeout on the handler and passes a new OPTVDevice to connectDevice,
 * whose DoneListener cancels the timeout on either outcome. Every view call is guarded by
 * isViewAttached, and detachView unregisters the device listener and drops the pending timeout.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.StateListener;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.WifiListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.transport.SslContextHolder;
import com.ixlalor.tv.util.TvLog;

/**
 * 描述:OPTV Connect By IP Presenter.
 *
 * @see ControlApi
 * @see ControlModel
 */
public class ConnectByIpPresenter extends BasePresenter<StateListener> {
    private Context context;

    /**
     * Shared ControlModel singleton; the constructor registers this presenter as its device
     * listener and detachView removes it again.
     */
    private final ControlApi deviceManager;

    private final Handler handler = new Handler();
    /**
     * Runs only if neither DoneListener callback has removed it within the 20000 ms posted in
     * onDeviceInfo, and then reports a plain connect failure.
     */
    private final Runnable stopConnectRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("OPTVConnectByIPPresenter", "Shared wifi success ,but connect tv timeout after 20000 ms.");
            if (!isViewAttached()) {
                return;
            }
            Log.d("OPTVConnectByIPPresenter", "mStopConnectRunnable onConnectFail");
            getView().onConnectFailed();
        }
    };

    public ConnectByIpPresenter(Context context) {
        this.context = context;
        deviceManager = ControlModel.getInstance();
        deviceManager.addDeviceListener(this);
    }

    /**
     * Connects the given device.
     */
    private void connectDevice(OPTVDevice optvDevice) {
        deviceManager.connectDevice(optvDevice, true, new DoneListener() {
            @Override
            public void onDone() {
                handler.removeCallbacks(stopConnectRunnable);
                if (!isViewAttached()) {
                    return;
                }
                getView().onReconnected();
            }

            @Override
            public void onError(int code) {
                handler.removeCallbacks(stopConnectRunnable);
                TvLog.logDebug("OPTVConnectByIPPresenter", "onConnectFailed code：" + code);
                // Code 1 is not passed to the view; the model refreshes its UI instead, while any
                // other code reaches onConnectRefused.
                if (code == 1) {
                    ControlModel.getInstance().refreshUi();
                } else {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().onConnectRefused(code);
                }
            }
        });
        deviceManager.updateState(1);
    }

    @Override
    public void onRefresh() {
        Log.d("OPTVConnectByIPPresenter", "####onDeviceChange");
    }

    /**
     * Connect device by ip
     */
    public void connectByIp(String ip) {
        if (isViewAttached()) {
            getView().onConnectStopped();
        }
        SslContextHolder.certificatePassword = ip;
        // After onConnectStopped the view gets onReconnected, onConnectRefused or onConnectFailed,
        // each only if it is still attached.
        deviceManager.fetchData(ip, new WifiListener() {
            @Override
            public void onDeviceInfo(WifiDeviceInfo wifiDeviceInfo) {
                TvLog.logDebug("OPTVConnectByIPPresenter", "success");
                TvLog.logIfDebug("OPTVConnectByIPPresenter", "success device:" + wifiDeviceInfo);
                // versions below 600: use the entered IP
                if (wifiDeviceInfo.getVersionCode() < 600) {
                    wifiDeviceInfo.setIp(ip);
                }

                // connect device.
                handler.removeCallbacks(stopConnectRunnable);
                handler.postDelayed(stopConnectRunnable, 20000);
                connectDevice(new OPTVDevice(wifiDeviceInfo, false));

            }

            @Override
            public void onError(int code) {
                TvLog.logDebug("OPTVConnectByIPPresenter", "obtainWifiDeviceInfoByIp fail");
                if (!isViewAttached()) {
                    return;
                }
                getView().onConnectFailed();

            }
        });
    }

    @Override
    public void detachView() {
        super.detachView();
        context = null;
        deviceManager.removeDeviceListener(this);
        // Without this removal the timeout could still fire after detach; it would then only log,
        // since the runnable checks isViewAttached.
        handler.removeCallbacks(stopConnectRunnable);
    }
}
