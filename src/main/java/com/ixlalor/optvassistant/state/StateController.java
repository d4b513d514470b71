/*
 * Contract for the state controllers in this package. It covers connection set-up, device search,
 * listener registration, remote input such as keys, touch events and cursor moves, and several
 * media and screen actions. DefaultStateController implements every method, and CloseTvState and
 * DisconnectState change only handleBack, so callers can swap states without changing how they
 * call the controller.
 */
package com.ixlalor.optvassistant.state;

import android.view.MotionEvent;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.tv.call.api.ByteArrayListener;
import com.ixlalor.tv.call.api.ConnectStateListener;
import com.ixlalor.tv.call.api.DataListener;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.ScreenRecordListener;
import com.ixlalor.tv.call.api.VolumeListener;

import java.util.Map;

public interface StateController {
    void removeConnectListener(EventListener connectListener);

    void setConnectListener(EventListener connectListener);

    /**
     * In the default controller the outcome comes back through this listener, with onFinished on
     * success and onEvent codes on failure or refusal.
     */
    void connectDevice(OPTVDevice curDevice, DoneListener connectResultListener);

    void sendCommand(int command);

    void stopCasting();

    void startPlayback();

    void resumeStream();

    void requestInfo(String state, ByteArrayListener infoListener);

    void showMessage(String deviceName);

    void setCallback(DataListener dataListener);

    void addCallback(DataListener dataListener);

    void closeConnection();

    void showPanel();

    void pauseStream();

    void disconnect();

    void stopRecording();

    void onNone();

    void setVolumeLevel(int position);

    void setOption(int position);

    void startMirroring();

    void startRecording(String mPath, ScreenRecordListener mScreenRecordListener);

    void setConfig(VolumeListener mVolumeListener);

    void selectDevice(OPTVDevice optvDevice);

    void sendRequest(String tv_ip_address, String reLogin, String headers, String header_name, Map<String, String> info);

    void sendKey(int action);

    void moveCursor(int x, int y);

    void setMute(int position);

    void searchDevices();

    /**
     * The default returns false. DisconnectState may instead return the result of
     * presenter.openBle().
     */
    boolean handleBack();

    void sendTouchEnd(MotionEvent motionEvent);

    void sendTouchMove(MotionEvent motionEvent);
    void addConnectStateListener(ConnectStateListener listener);
    void removeConnectStateListener(ConnectStateListener listener);
    void sendMenuKey(int keyCode);
    void stopPlayback();
}
