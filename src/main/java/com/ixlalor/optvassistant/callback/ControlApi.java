/*
 * Declares the calls screens use to drive the TV. ControlModel routes them two ways: device
 * queries go to TvApiClient and run only for a connected current device, while session calls go to
 * the StateController and do nothing without one. Most user commands check isBusy first and show a
 * toast instead of acting. Most results come back through the passed listener objects.
 */
package com.ixlalor.optvassistant.callback;

import android.view.MotionEvent;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.tv.call.api.AckListener;
import com.ixlalor.tv.call.api.ByteArrayListener;
import com.ixlalor.tv.call.api.CodeListener;
import com.ixlalor.tv.call.api.ConnectStateListener;
import com.ixlalor.tv.call.api.DataListener;
import com.ixlalor.tv.call.api.DisconnectListener;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.EnabledListener;
import com.ixlalor.tv.call.api.FlagListener;
import com.ixlalor.tv.call.api.RCStateListener;
import com.ixlalor.tv.call.api.ScreenRecordListener;
import com.ixlalor.tv.call.api.TextListener;
import com.ixlalor.tv.call.api.ThumbnailListener;
import com.ixlalor.tv.call.api.UsageStatsListener;
import com.ixlalor.tv.call.api.WifiListener;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.call.api.bean.UsageStats;

import java.util.List;
import java.util.Map;

/**
 * Commands and queries the UI sends toward the selected TV. ControlModel implements it.
 */
public interface ControlApi {

	/**
	 * ControlModel exempts key value 164 from the busy check, and goBack relies on that.
	 */
	public void sendKey(int keyValue);

	public void sendTouch(int x, int y);

	/**
	 * ControlModel forwards this to the session's setOption with no busy check.
	 */
	public void sendRaw(int action);

	/**
	 * ControlModel forwards this to the session's stopCasting after the busy check.
	 */
	public void sendBack();

	/**
	 * ControlModel starts mirroring on the session here. sendHome is the call that reaches the
	 * session's showPanel.
	 */
	public void showPanel();

	public void sendAppCommand(String string);

	public void startSession();

	/**
	 * While true, most commands do nothing except show a toast.
	 */
	public boolean isBusy();

	public boolean isSessionAlive();

	/**
	 * ControlModel stops the session recording that sendRemoteCommand started.
	 */
	public void pauseSession();

	public void clearSession();

	public void resetSession();

	public void resumeSession();

	/**
	 * ControlModel records on the session into a fresh path from
	 * ScreenshotOverlay.newVideoFilePath.
	 */
	public void sendRemoteCommand(ScreenRecordListener screenRecordListener);

	public void dismiss();

	public void takeScreenshot(ThumbnailListener thumbnailListener);

	public void sendHome();

	public void sendMenu(int menuId);

	public void sendVolume(int mute);

	public void dispatchTouch(MotionEvent motionEvent);

	public void dispatchEvent(MotionEvent motionEvent);

	public boolean isEnabled();

	/**
	 * ControlModel only stores the flag, which isEnabled returns.
	 */
	public void setAccessEnabled(boolean isGranted);

	public void addDeviceListener(DeviceListener deviceListener);

	public void removeDeviceListener(DeviceListener deviceListener);

	/**
	 * Can return before the refresh completes. The returned list is refilled later.
	 */
	public List<AppInfo> getAppList(boolean isGranted);

	public void sendStatistics(String params, String platform, String s, String s1, Map<String, String> map);

	/**
	 * Needs a selected device, because ControlModel renames it before checking for a session.
	 */
	public void renameDevice(String deviceName);

	public void queryAppDetail(String pkgName, DisconnectListener detailListener);

	/**
	 * ControlModel launches the package through runApp without requiring a connected device or a
	 * session.
	 */
	public void sendInput(String pkgName);

	public void stopCast();

	/**
	 * The listener is always answered, with onFail when the query cannot be made.
	 */
	public void queryVersion(RCStateListener versionListener);

	public void queryInfo(AckListener completeListener);

	public void requestFeedback(String device, ByteArrayListener byteArrayListener);

	public void sendPlayback(EnabledListener connectListener);

	/**
	 * Calls the session's disconnect, whereas disconnect below goes to TvApiClient.
	 */
	public void cancel();

	public void addKeyListener(DataListener dataListener);

	public void removeKeyListener(DataListener dataListener);

	public OPTVDevice getCurrentDevice();

	public void setVolumeListener(ConnectStateListener volumeListener);

	public void removeVolumeListener(ConnectStateListener volumeListener);

	/**
	 * ControlModel posts a disconnect event to device listeners, but only when a session exists.
	 */
	public void refreshDevice();

	public void setDevice(OPTVDevice device);

	/**
	 * ControlModel stores the value, readable through its getState, then posts it as progress.
	 */
	public void updateState(int connected);

	public void subscribe(FlagListener subscribeListener);

	/**
	 * Returns a cached value. This request's result arrives through the listener.
	 */
	public UsageStats queryUsageStatsLong(String pkgName, int date, UsageStatsListener usageStatsListener);

	public UsageStats queryUsageStatsLatest(String pkgName, int type, UsageStatsListener usageStatsListener);

	/**
	 * ControlModel sends this by IP without requiring a connected current device.
	 */
	public void fetchData(String ip, WifiListener wifiDeviceListener);

	/**
	 * ControlModel maps this to TvApiClient.callGlobalMenu for a connected device.
	 */
	public void disconnect();

	public void goBack();

	public void setStateListener(CodeListener codeListener);

	public void sendCastStatus(EnabledListener listener);

	/**
	 * When autoConnect is false, a device that is already connecting is skipped.
	 */
	public void connectDevice(OPTVDevice device, boolean autoConnect, DoneListener completeListener);

	/**
	 * The value goes to the session's setVolumeLevel.
	 */
	public void setDisplay(int seekBar);

	public void requestAuth(TextListener textListener);

	public void startCast();

	public void stopSession();
}
