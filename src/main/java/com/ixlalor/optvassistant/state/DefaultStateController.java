/*
 * Base state controller that turns StateController calls into requests on the TvCallApi taken from
 * the presenter, or on the TvApiClient singleton, and reports the results back to the presenter.
 * connectDevice either goes straight to connectHttp for old TV versions, or sets the SSL
 * certificate password and asks for connection permission. The reply value then chooses between
 * the black-list path, connectHttp, a forced retry and a reject notice. connectHttp's socket
 * callback tells the presenter and the DoneListener whether the connection worked. searchDevices
 * starts broadcast discovery, a multicast scan and an HTTP search together.
 */
package com.ixlalor.optvassistant.state;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.OptvUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.call.api.ByteArrayListener;
import com.ixlalor.tv.call.api.ConnectStateListener;
import com.ixlalor.tv.call.api.DataListener;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.ScreenRecordListener;
import com.ixlalor.tv.call.api.SocketListener;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.ValueListener;
import com.ixlalor.tv.call.api.VolumeListener;
import com.ixlalor.tv.call.api.WifiDeviceListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.transport.SslContextHolder;
import com.ixlalor.tv.util.TvLog;

import java.util.Map;

import javax.net.ssl.SSLSocket;

public class DefaultStateController implements StateController {

    protected TvControl presenter;
    /**
     * Captured once in the constructor, so every later call uses this same client reference.
     */
    protected TvCallApi tvApi;

    public DefaultStateController(TvControl presenter) {
        this.presenter = presenter;
        tvApi = presenter.getTvClient();
    }

    @Override
    public void stopCasting() {
        tvApi.sendPause();
    }

    @Override
    public void setCallback(DataListener dataListener) {
        tvApi.removeDataListener(dataListener);
    }

    @Override
    public void moveCursor(int x, int y) {
        tvApi.sendSpeed(x, y);
    }

    @Override
    public void setConnectListener(EventListener connectListener) {
        tvApi.removeListener(connectListener);
    }

    @Override
    public void setConfig(VolumeListener mVolumeListener) {
        tvApi.addVolumeListener(mVolumeListener);
    }

    @Override
    public void removeConnectListener(EventListener connectListener) {
        tvApi.addListener(connectListener);
    }

    @Override
    public void startRecording(String mPath, ScreenRecordListener mScreenRecordListener) {
        TvLog.logDebug("OPTVState", "startRecord");
        tvApi.startScreenRecord(mPath, mScreenRecordListener);
    }

    /**
     * Asks the TV for connection permission, sending this phone's name, its P2P UUID in hex, its
     * local IP, brand and model. The ValueListener then routes the reply.
     */
    private void connectWithPermission(OPTVDevice device, DoneListener listener, String localName, boolean forceRequest) {
        String p2pIp = device.isP2pDevice() ? device.getP2pIp() : device.getIp();
        // The address is the P2P IP for P2P devices and the plain IP otherwise. Below version 600
        // an empty P2P IP falls back to the plain IP, so a P2P device at version 550 with no P2P
        // IP is asked at getIp().
        if (device.getVersionCode() < 600 && TextUtils.isEmpty(p2pIp)) {
            p2pIp = device.getIp();
        }
        TvApiClient.getInstance().requestConnectPermission(p2pIp, true,
                localName, OptvUtils.bytesToHex(OptvUtils.getP2pUuid()), NetworkUtil.getInstance().getLocalIp(),
                Build.BRAND, Build.MODEL, new ValueListener() {
                    @Override
                    public void onValue(int value) {
                        Log.d("OPTVState", "requestConnectPermission onCallback: " + value + "     " + Thread.currentThread().getName());
                        if (value == 100) {//黑名单，提示用户弹框
                            Log.d("OPTVState", "onCallback: tell user in black list");
                            EventListener event = listener;
                            if (event != null) {
                                event.onEvent(100);
                            }
                            // The device is reset to idle before the presenter opens the
                            // black-list screen.
                            device.setIDle();
                            presenter.openBlackList();
                        } else if (value == 101) {//没有权限，http 去连
                            connectHttp(device, listener);
                        } else if (value == 102) {
                            ToastUtils.showToastThrottled(
                                    OPTVAssistApp.getAppContext().getString(R.string.tip_too_many_reject));

                            // Reply 102 shows a throttled toast and repeats the request with
                            // forceRequest true. Each further 102 repeats it again, so the loop
                            // stops only on a different reply.
                            connectWithPermission(device, listener, localName, true);
                        } else {
                            // Any other reply acts only on a forced request, with a toast and
                            // event 103 sent to the listener. On an unforced request this branch
                            // does nothing.
                            if (forceRequest) {
                                ToastUtils.showToastThrottled(
                                        OPTVAssistApp.getAppContext().getString(R.string.tip_reject));

                                EventListener event = listener;
                                if (event != null) {
                                    event.onEvent(103);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        Log.d("OPTVState", "onFail: " + code);
                        TvLog.logDebug("OPTVState", "connection reset.. try https way..");
                        device.setIDle();
                        EventListener event = listener;
                        if (event != null) {
                            event.onEvent(code);
                        }
                    }
                }, forceRequest);
    }

    @Override
    public void connectDevice(OPTVDevice device, DoneListener listener) {
        TvLog.logIfDebug("OPTVState", "P2pConnectModel connectDevice: " + device.getIp());
        // The old session is torn down only when there is no current device or that device is not
        // connected. A live connection is kept.
        if (ControlModel.getInstance().getCurrentDevice() == null || !ControlModel.getInstance().getCurrentDevice().isConnected()) {
            tvApi.disconnectDevice();
        }
        // Versions below 548 skip the permission handshake and go straight to connectHttp.
        if (device.getVersionCode() < 548) {
            TvLog.logDebug("OPTVState", "TV VERSION IS UNDER " + 548 + ", USE HTTP");
            connectHttp(device, listener);
            return;
        }
        String localName = OptvUtils.getDeviceName();

        // The password is set to the same address connectWithPermission will choose. It is a
        // static field, so the latest connectDevice call overwrites any earlier value.
        if (device.isP2pDevice()) {
            SslContextHolder.certificatePassword = device.getP2pIp();
            if (device.getVersionCode() < 600
                    && TextUtils.isEmpty(SslContextHolder.certificatePassword)) {
                SslContextHolder.certificatePassword = device.getIp();
            }
        } else {
            SslContextHolder.certificatePassword = device.getIp();
        }

        connectWithPermission(device, listener, localName, false);
    }

    @Override
    public void sendCommand(int keyCode) {
        tvApi.sendVolume(keyCode);
    }

    @Override
    public void showPanel() {
        presenter.takeScreenshot();
    }

    @Override
    public void sendRequest(String requestPath, String body, String host, String referer, Map<String, String> headers) {
        TvApiClient.getInstance().uploadLog(requestPath, body, host, referer, headers);
    }

    @Override
    public void setMute(int open) {
        tvApi.sendMute(open, true);
    }

    /**
     * Saves the device on the presenter, drops any current connection, then connects using sockets
     * from NetworkUtil.createSslSocket.
     */
    public void connectHttp(OPTVDevice device, DoneListener listener) {
        presenter.saveDeviceInfo(device);
        tvApi.disconnectDevice();
        tvApi.connectDevice(device.getDeviceInfo(), new SocketListener() {
            @Override
            public SSLSocket getSocket() {
                return NetworkUtil.createSslSocket();
            }

            @Override
            public void onValue(int resposeCode) {
                TvLog.logDebug("OPTVState", "getAppList onCallback:"
                        + resposeCode);
                // Result handling is synchronized on this controller, so two of these callbacks
                // cannot interleave their presenter updates.
                synchronized (DefaultStateController.this) {
                    // Code 3 is success. On failure, code 1 is passed on as 1 and every other code
                    // becomes 500.
                    if (resposeCode == 3) {
                        try {
                            presenter.onDeviceConnected();

                        } finally {
                            ConnectAnalytics.getInstance().init();
                        }
                        TvLog.logDebug("OPTVState", "onConnectSuccess");
                        DoneListener done = listener;
                        if (done != null) {
                            done.onFinished();
                        }

                    } else {
                        presenter.onConnectFailed();
                        TvLog.logDebug("OPTVState", "onConnectFail:" + resposeCode);
                        EventListener event = listener;
                        if (event != null) {
                            if (resposeCode == 1) {
                                event.onEvent(1);
                            } else {
                                event.onEvent(500);
                            }
                        }
                    }
                }

            }
        });

    }

    @Override
    public void sendTouchMove(MotionEvent event) {
        tvApi.sendTouchDown(event);
    }

    @Override
    public void sendKey(int action) {
        tvApi.sendInput(action);
    }

    @Override
    public void selectDevice(OPTVDevice optvDevice) {
        presenter.setConnectingDevice(optvDevice);
    }

    @Override
    public void disconnect() {
        tvApi.stopScreenRecord();
    }

    @Override
    public void setOption(int position) {
        tvApi.sendBrightness(position);
    }

    @Override
    public void sendTouchEnd(MotionEvent event) {
        tvApi.sendTouchUp(event);
    }

    @Override
    public void showMessage(String deviceMsg) {
        presenter.changeDeviceName(deviceMsg);
    }

    @Override
    public void pauseStream() {
        tvApi.sendOk();
    }

    @Override
    public void requestInfo(String state, ByteArrayListener infoListener) {
        TvApiClient.getInstance().getFileBytes(state, infoListener);
    }

    @Override
    public void stopRecording() {
        tvApi.sendMenu();
    }

    @Override
    public void onNone() {

    }

    @Override
    public void resumeStream() {
        tvApi.sendHome();
    }

    /**
     * All three searches start without waiting for each other. The two socket searches feed each
     * device they find to presenter.onDeviceAdded and only log failures.
     */
    @Override
    public void searchDevices() {
        TvLog.logDebug("OPTVState", "findDevice by broadcast");
        tvApi.startDiscovery(OPTVAssistApp.getAppContext(), new WifiDeviceListener() {
            @Override
            public void onWifiDevice(WifiDeviceInfo devices) {
                TvLog.logIfDebug("OPTVState", "broadcastSearchDev devices:" + devices);
                presenter.onDeviceAdded(devices);
            }

            @Override
            public void onFail(int i) {
                TvLog.logIfDebug("OPTVState", "broadcastSearchDev onFail:" + i);
            }
        });

        TvLog.logDebug("OPTVState", "findDevice by multicast");
        tvApi.startScan(new WifiDeviceListener() {
            @Override
            public void onWifiDevice(WifiDeviceInfo wifiDeviceInfo) {
                TvLog.logIfDebug("OPTVState", "multicastSearchDev devices:" + wifiDeviceInfo);
                presenter.onDeviceAdded(wifiDeviceInfo);
            }

            @Override
            public void onFail(int code) {
                TvLog.logIfDebug("OPTVState", "multicastSearchDev onFail:" + code);
            }
        });

        // The HTTP search is left entirely to the presenter.
        presenter.findDeviceByHttp();
    }

    /**
     * Default back handling does nothing and returns false. CloseTvState and DisconnectState
     * override it.
     */
    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void closeConnection() {
        tvApi.sendBack();
    }

    @Override
    public void startMirroring() {
        tvApi.sendStandby();
    }

    @Override
    public void addCallback(DataListener dataListener) {
        tvApi.addDataListener(dataListener);

    }

    @Override
    public void setVolumeLevel(int position) {
        tvApi.sendKey(position);
    }

    @Override
    public void startPlayback() {
        tvApi.sendPlay();

    }

    @Override
    public void addConnectStateListener(ConnectStateListener listener) {
        tvApi.addListener(listener);
    }

    @Override
    public void removeConnectStateListener(ConnectStateListener listener) {
        tvApi.removeListener(listener);
    }

    @Override
    public void sendMenuKey(int keyCode) {
        tvApi.sendInput(keyCode);
    }

    @Override
    public void stopPlayback() {
        tvApi.sendPause();
    }
}
