/*
 * Lazily created singleton that sits between the UI and the TV link. Each call goes either to the
 * current StateController session or straight to the shared TvApiClient, and results go back to
 * registered DeviceListener objects through a DeviceEventHandler. Session calls do nothing until
 * setTvSession has supplied a session. Client calls do nothing unless the current device reports
 * isConnected. A screen-state value marks the link as busy when it equals 1; it is fed by a
 * listener that is put on the session whenever the current device changes, and while busy many
 * input methods show the recording toast and return. Installed apps are cached in one list
 * instance that the async app-list callback refills.
 */
package com.ixlalor.optvassistant.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.manager.DeviceEventHandler;
import com.ixlalor.optvassistant.manager.ScreenshotOverlay;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.shelfcard.ShelfCardManager;
import com.ixlalor.optvassistant.state.SimpleStateHolder;
import com.ixlalor.optvassistant.state.StateController;
import com.ixlalor.optvassistant.state.StateHolder;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.call.api.AckListener;
import com.ixlalor.tv.call.api.AppListListener;
import com.ixlalor.tv.call.api.ByteArrayListener;
import com.ixlalor.tv.call.api.CodeListener;
import com.ixlalor.tv.call.api.ConnectStateListener;
import com.ixlalor.tv.call.api.DataListener;
import com.ixlalor.tv.call.api.DisconnectListener;
import com.ixlalor.tv.call.api.DisplayListener;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.EnabledListener;
import com.ixlalor.tv.call.api.FeedbackInfoListener;
import com.ixlalor.tv.call.api.FlagListener;
import com.ixlalor.tv.call.api.ProgressListener;
import com.ixlalor.tv.call.api.RCStateListener;
import com.ixlalor.tv.call.api.ScreenRecordListener;
import com.ixlalor.tv.call.api.StreamListener;
import com.ixlalor.tv.call.api.SuccessListener;
import com.ixlalor.tv.call.api.TextListener;
import com.ixlalor.tv.call.api.ThumbnailListener;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.UsageStatsListener;
import com.ixlalor.tv.call.api.VipInfoListener;
import com.ixlalor.tv.call.api.VolumeListener;
import com.ixlalor.tv.call.api.WifiListener;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.call.api.bean.UsageStats;
import com.ixlalor.tv.util.TvLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ControlModel implements ControlApi {

	private static ControlModel instance;
	private static final String TAG = "OPControlModel";

	/**
	 * Synchronized so that threads racing on first use share a single instance, because every
	 * piece of state below lives on it.
	 */
	public static synchronized ControlModel getInstance() {
		if (instance == null) {
			instance = new ControlModel();
		}
		return instance;
	}

	public boolean hasTvSession() {
		return tvSession != null;
	}

	/**
	 * Built in the constructor and never replaced, so listeners added through addDeviceListener
	 * stay attached for the life of the singleton.
	 */
	private DeviceEventHandler uiHandler;
	/**
	 * Null until setTvSession is called; each session call below checks for null and becomes a
	 * no-op when it is null.
	 */
	private StateController tvSession;
	private OPTVDevice currentDevice;
	/**
	 * Stored by setAccessEnabled and returned by isEnabled. Nothing else in this class reads it.
	 */
	private boolean enabled;

	private TvApiClient remoteClient;

	/**
	 * Stores the device before posting it, so a listener that calls getCurrentDevice while
	 * handling the event sees the new value.
	 */
	public void bindDevice(OPTVDevice dev) {
		this.currentDevice = dev;
		uiHandler.postDeviceSelected(currentDevice);
	}

	public void unbindDevice(OPTVDevice dev) {
		uiHandler.postDeviceConnected(dev);
	}

	public void setTvSession(StateController session) {
		this.tvSession = session;
	}

	@Override
	public void addDeviceListener(DeviceListener handler) {
		this.uiHandler.addListener(handler);
	}

	@Override
	public void removeDeviceListener(DeviceListener handler) {
		this.uiHandler.removeListener(handler);
	}

	@Override
	public OPTVDevice getCurrentDevice() {
		return currentDevice;
	}

	/**
	 * Private: instances come only from getInstance. The handler is constructed with the main
	 * looper, and appList starts empty rather than null, so getAppList can return it before any
	 * fetch.
	 */
	private ControlModel() {
		uiHandler = new DeviceEventHandler(Looper.getMainLooper());
		remoteClient = TvApiClient.getInstance();
		stateProvider = new SimpleStateHolder();
		appList = new ArrayList<>();
	}

	private List<AppInfo> appList;

	/**
	 * Guard for calls that go directly to remoteClient. It is false when no device is bound or
	 * when the bound device reports it is not connected.
	 */
	private boolean isCurrentDeviceConnected() {
		return currentDevice != null && currentDevice.isConnected();
	}

	@Override
	public void sendBack() {
		// screenState is 1 while the TV side reports the busy state. The user sees the recording
		// toast and the back action is dropped, not queued.
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.stopCasting();
		}
	}

	public void resumeRemote() {
		if (isCurrentDeviceConnected())
			remoteClient.cancelSleepTimer();
	}

	public void startRemote() {
		if (isCurrentDeviceConnected()) {
			if (isBusy()) {
				ToastUtils.showToastResource(R.string.recording);
				return;
			}
			remoteClient.cancelPowerOffTimer();
		}
	}

	@Override
	public void addKeyListener(DataListener listener) {
		if (tvSession != null) {
			tvSession.setCallback(listener);
		}
	}

	public void pauseRemote() {
		if (isCurrentDeviceConnected()) {
			remoteClient.switchIMEBack();
		}
	}

	public void stopRemote() {
		if (isCurrentDeviceConnected()) {
			remoteClient.switchToIME();
		}
	}

	/**
	 * Shared by getAppList and refreshAppList. onFail is empty, so a failed fetch leaves the
	 * previous cached list in place.
	 */
	private AppListListener appListListener = new AppListListener() {
		@Override
		public void onAppList(List<AppInfo> appList) {
			TvLog.logDebug(TAG, "OPRemoteFragment getAppList: " + appList.size());
			// The cache is cleared and refilled in place instead of being reassigned. Any caller
			// still holding the list from getAppList sees the new contents.
			ControlModel.this.appList.clear();
			ControlModel.this.appList.addAll(appList);
			uiHandler.postAppList(appList);
		}

		@Override
		public void onFail(int i) {

		}
	};

	@Override
	public void subscribe(FlagListener subscribeListener) {
		if (isCurrentDeviceConnected())
			remoteClient.obtainVoiceState(subscribeListener);
	}

	private StateHolder stateProvider;

	@Override
	public void updateState(int state) {
		stateProvider.setState(state);
		uiHandler.postProgress(state);
	}

	/**
	 * Posts the shelf card only when a device is bound. A bound but disconnected device still gets
	 * a card, with the connected flag set to false.
	 */
	public void updateShelfCard(Context context) {
		if (currentDevice != null) {
			ShelfCardManager.getInstance(context).postTVShelfCard(isCurrentDeviceConnected(), currentDevice.getName());
		}
	}

	@Override
	public void sendTouch(int x, int y) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.moveCursor(x, y);
		}
	}

	@Override
	public List<AppInfo> getAppList(boolean hasPermission) {
		if (hasPermission && isCurrentDeviceConnected()) {
			remoteClient.getAppList(appListListener);
		}
		return appList;
	}

	@Override
	public void queryInfo(AckListener completeListener) {
		if (isCurrentDeviceConnected()) {
			remoteClient.getMuteMode(completeListener);
		}
	}

	@Override
	public void setVolumeListener(ConnectStateListener volumeListener) {
		if (tvSession != null) {
			tvSession.addConnectStateListener(volumeListener);
		}
	}

	@Override
	public void fetchData(String ip, WifiListener wifiDeviceListener) {
		remoteClient.getWifiDeviceInfoByIp(ip, wifiDeviceListener);
	}

	@Override
	public void requestAuth(TextListener textListener) {
		if (isCurrentDeviceConnected()) {
			remoteClient.obtainTvTopActivity(textListener);
		}
	}

	@Override
	public void disconnect() {
		if (isCurrentDeviceConnected()) {
			remoteClient.callGlobalMenu();
		}
	}

	@Override
	public void sendCastStatus(EnabledListener listener) {
		if (tvSession != null) {
			tvSession.setConnectListener(listener);
		}
	}

	/**
	 * 0 means idle and 1 means busy, as tested by isBusy. It is written only by the session
	 * listener and by onCurrentDeviceChanged.
	 */
	private int screenState = 0;

	@Override
	public boolean isBusy() {
		return screenState == 1;
	}

	/**
	 * Installs the callback that keeps screenState in step with the session. If no session is set
	 * yet, nothing is registered and screenState stays at its last value.
	 */
	private void registerStateListener() {
		Log.d(TAG, "mITVState:" + tvSession);
		if (tvSession != null) {
			tvSession.setConfig(new VolumeListener() {
				@Override
				public void onVolume(int i) {
					Log.d(TAG, "screen state change:" + i);
					// Any value is stored, but only 1 makes isBusy true. A value of 2, for
					// example, counts as not busy.
					screenState = i;
				}
			});
		}
	}

	@Override
	public void setAccessEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void refreshDevice() {
		if (tvSession == null)
			return;
		uiHandler.postDisconnect();
	}

	/**
	 * Traced cases: connected with version code 600 calls getRcState; connected with 592 gets
	 * onFail(-100); with no connected device the result is onFail(-101). The listener is always
	 * called back on one of these paths.
	 */
	@Override
	public void queryVersion(RCStateListener listener) {
		if (isCurrentDeviceConnected()) {
			if (getCurrentDevice().getVersionCode() >= 593) {
				remoteClient.getRcState(listener);
			} else {
				listener.onFail(-100);
			}

		} else {
			listener.onFail(-101);
		}
	}

	private UsageStats appUsageStats;
	private UsageStats systemUsageStats;
	private UsageStatsListener usageStatsListener = new UsageStatsListener() {
		@Override
		public void onUsageStats(UsageStats usageStats) {
			Log.i(TAG, "onSuccess: Usage stats " + usageStats);
			switch (usageStats.getUsageStatsType()) {
			case 1:
				appUsageStats = usageStats;
				break;
			case 0:
				systemUsageStats = usageStats;
				break;
			}
		}

		@Override
		public void onFail(int code) {
		}
	};

	@Override
	public UsageStats queryUsageStatsLong(String pkgName, int date, UsageStatsListener usageStatsListener) {
		remoteClient.queryScreenUsageStats(pkgName, date, usageStatsListener);
		return appUsageStats;
	}

	@Override
	public UsageStats queryUsageStatsLatest(String pkgName, int date, UsageStatsListener usageStatsListener) {
		remoteClient.queryNetworkUsageStats(pkgName, date, usageStatsListener);
		return systemUsageStats;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void queryAppDetail(String pkgName, DisconnectListener detailListener) {
		if (isCurrentDeviceConnected()) {
			remoteClient.shareHotSpot(pkgName, detailListener);
		}
	}

	@Override
	public void removeVolumeListener(ConnectStateListener volumeListener) {

		if (tvSession != null) {
			tvSession.removeConnectStateListener(volumeListener);
		}

	}

	@Override
	public void connectDevice(OPTVDevice device, boolean silent, DoneListener completeListener) {
		if (tvSession != null && (!device.isConnectting() || silent)) {
			tvSession.connectDevice(device, completeListener);
		}
	}

	@Override
	public void takeScreenshot(ThumbnailListener callback) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		this.remoteClient.captureScreenshot(new ThumbnailListener() {
			// The success is traced to ConnectAnalytics first, then the bitmap is handed to the
			// caller's callback.
			@Override
			public void onThumbnail(Bitmap bitmap) {
				JoinPoint joinPoint = Factory.makeJP(callbackJoinPoint, this, this, bitmap);
				ConnectAnalytics.getInstance().traceScreenshot(joinPoint, bitmap);
				callback.onThumbnail(bitmap);
			}

			@Override
			public void onFail(int errorCode) {
				JoinPoint joinPoint = Factory.makeJP(failJoinPoint, this, this, Conversions.intObject(errorCode));
				ConnectAnalytics.getInstance().traceScreenshotFailure(joinPoint);
				TvLog.logDebug(TAG, "screenshot onFail:" + errorCode);
			}
		}, false);
	}

	// AspectJ join points of the screenshot callback
	static {
		// Runs when the class loads, so both static parts exist before any screenshot callback
		// builds a join point from them.
		initJoinPoints();
	}

	/**
	 * These fields have no initializer of their own. If one were added, it would run after the
	 * static block above and overwrite what initJoinPoints assigned, because static initialization
	 * follows source order.
	 */
	private static JoinPoint.StaticPart callbackJoinPoint;
	private static JoinPoint.StaticPart failJoinPoint;

	/**
	 * Builds the method-execution descriptors that the screenshot callbacks pass to Factory.makeJP
	 * for analytics tracing.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("OPControlModel.java", ControlModel.class);
		callbackJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCallback", "com.ixlalor.optvassistant.ui.OPControlModel$1", "android.graphics.Bitmap", "bitmap", "", "void"), 151);
		failJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onFail", "com.ixlalor.optvassistant.ui.OPControlModel$1", "int", "errorCode", "", "void"), 171);
	}

	@Override
	public void sendKey(int keyValue) {
		// Key 164 gets through even while busy; every other key is dropped with the recording
		// toast. goBack relies on this exemption.
		if (164 != keyValue && isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.sendKey(keyValue);
		}
	}

	public int getState() {
		return this.stateProvider.getState();
	}

	public void refreshUi() {
		this.uiHandler.postRefresh();
	}

	@Override
	public void sendRaw(int action) {
		if (tvSession != null) {
			tvSession.setOption(action);
		}
	}

	@Override
	public void sendHome() {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.showPanel();
		}
	}

	public boolean hasTvState() {
		return tvSession != null;
	}

	@Override
	public void sendPlayback(EnabledListener listener) {
		if (tvSession != null) {
			tvSession.removeConnectListener(listener);
		}
	}

	@Override
	public void clearSession() {
		if (tvSession != null) {
			tvSession.resumeStream();
		}
	}

	@Override
	public void resumeSession() {
		if (tvSession != null) {
			tvSession.closeConnection();
		}
	}

	@Override
	public void sendRemoteCommand(final ScreenRecordListener screenRecordListener) {
		if (tvSession != null) {
			tvSession.startRecording(ScreenshotOverlay.newVideoFilePath(), screenRecordListener);
		}
	}

	@Override
	public void pauseSession() {
		if (tvSession != null) {
			tvSession.stopRecording();
		}

	}

	@Override
	public void renameDevice(String device) {
		currentDevice.setName(device);
		if (tvSession != null) {
			tvSession.showMessage(device);
		}
	}

	@Override
	public void sendStatistics(String params, String platform, String category, String action, Map<String, String> map) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.sendRequest(params, platform, category, action, map);
		}
	}

	@Override
	public void resetSession() {
		if (tvSession != null) {
			tvSession.pauseStream();
		}
	}

	@Override
	public void stopCast() {
		if (isCurrentDeviceConnected()) {
			remoteClient.resetTvState();
		}
	}

	public void refreshAppList() {
		// The disconnect event is posted even when no device is connected. The fetch runs only for
		// a connected device and refills appList through appListListener.
		uiHandler.postDisconnect();
		if (currentDevice != null && currentDevice.isConnected()) {
			TvLog.logDebug(TAG, "####getAppList");
			remoteClient.getAppList(appListListener);
		}
	}

	@Override
	public void requestFeedback(String text, ByteArrayListener byteArrayListener) {
		if (tvSession != null) {
			tvSession.requestInfo(text, byteArrayListener);
		}
	}

	@Override
	public void sendVolume(int level) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.setMute(level);
		}
	}

	@Override
	public void startSession() {
		if (tvSession != null) {
			tvSession.searchDevices();
		}
	}

	/**
	 * Order matters: the device is swapped, listeners are notified, the busy flag is cleared so a
	 * state left from the previous device cannot block input, and then the session listener is
	 * installed again. setTvSession must have been called before this for the listener to be
	 * installed.
	 */
	public void onCurrentDeviceChanged(OPTVDevice device) {
		Log.d(TAG, "onCurrentDevChange");
		currentDevice = device;
		uiHandler.postDisconnect();
		screenState = 0;
		registerStateListener();
	}

	@Override
	public void showPanel() {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.startMirroring();
		}
	}

	public void setMode(int item) {
		uiHandler.postIndex(item);
	}

	@Override
	public void dispatchEvent(MotionEvent motionEvent) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.sendTouchEnd(motionEvent);
		}
	}

	@Override
	public void sendInput(String pkgName) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		remoteClient.runApp(pkgName);
	}

	@Override
	public void dispatchTouch(MotionEvent motionEvent) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.sendTouchMove(motionEvent);
		}
	}

	@Override
	public void setDevice(OPTVDevice device) {
		if (tvSession != null) {
			tvSession.selectDevice(device);
		}
	}

	/**
	 * Sends key 164, which sendKey exempts from the busy check, so this still goes through while
	 * busy.
	 */
	@Override
	public void goBack() {
		sendKey(164);
	}

	public void setRemoteListener(VipInfoListener vipListener) {
		if (isCurrentDeviceConnected()) {
			remoteClient.obtainErosVipInfo(vipListener);
		}
	}

	public void setMediaListener(ProgressListener mediaListener) {
		if (isCurrentDeviceConnected()) {
			remoteClient.getTvNetworkState(mediaListener);
		}
	}

	public void setFeedbackListener(FeedbackInfoListener feedbackListener) {
		if (isCurrentDeviceConnected()) {
			remoteClient.obtainFeedbackInfo(feedbackListener);
		}
	}

	public void setNetworkListener(DisplayListener networkListener) {

		if (isCurrentDeviceConnected()) {
			remoteClient.getHistoryList(networkListener);
		}
	}

	@Override
	public void cancel() {
		if (tvSession != null) {
			tvSession.disconnect();
		}
	}

	@Override
	public void removeKeyListener(DataListener keyListener) {
		if (tvSession != null) {
			tvSession.addCallback(keyListener);
		}
	}

	public void setInputListener(StreamListener streamListener) {
		if (isCurrentDeviceConnected()) {
			remoteClient.obtainFeedbackLog(streamListener);
		}
	}

	@Override
	public void sendMenu(int extended) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (tvSession != null) {
			tvSession.sendMenuKey(extended);
		}
	}

	@Override
	public void sendAppCommand(String pkg) {
		if (isBusy()) {
			ToastUtils.showToastResource(R.string.recording);
			return;
		}
		if (isCurrentDeviceConnected()) {
			// The result is shown only as a toast; the caller gets no callback.
			remoteClient.setInputSource(pkg, new SuccessListener() {
				@Override
				public void onSuccess() {
					ToastUtils.showToastResource(R.string.device_opened);
				}

				@Override
				public void onFail(int code) {
					ToastUtils.showToastResource(R.string.error_device_opened);
				}
			});
		}
	}

	@Override
	public void setStateListener(CodeListener codeListener) {
		if (isCurrentDeviceConnected()) {
			remoteClient.obtainVolume(codeListener);
		}
	}

	@Override
	public void setDisplay(int level) {
		if (tvSession != null) {
			tvSession.setVolumeLevel(level);
		}
	}

	@Override
	public boolean isSessionAlive() {
		return tvSession != null && tvSession.handleBack();
	}

	@Override
	public void dismiss() {
		if (tvSession != null) {
			tvSession.startPlayback();
		}
	}

	@Override
	public void stopSession() {
		if (tvSession != null) {
			tvSession.stopPlayback();
		}
	}

	@Override
	public void startCast() {
		if (isCurrentDeviceConnected()) {
			remoteClient.removeRemoteFile();
		}
	}
}
