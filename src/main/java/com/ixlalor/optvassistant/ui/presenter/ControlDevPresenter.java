/*
 * Presents remote-control state for a MainView on top of the shared ControlModel device manager
 * and the PlaybackSessionManager singleton. attachView subscribes to device and playback events,
 * and detachView undoes that, clears the Handler and registers the GIF capture callback, so that
 * callback is registered only while no view is attached. onResume and onPause pair the mute and
 * volume listeners. mute, unmute and setVolume coordinate through the muted and unmuting flags and
 * delayed Handler runnables. Screen recording is bounded by a 10 second RecordTimer, and a
 * captured frame archive is unzipped, ordered by entry name and encoded into a GIF through
 * ThreadPools.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Pair;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.DeviceStatusListener;
import com.ixlalor.optvassistant.callback.MainView;
import com.ixlalor.optvassistant.manager.PlaybackSessionManager;
import com.ixlalor.optvassistant.manager.ScreenshotOverlay;
import com.ixlalor.optvassistant.manager.ScreenshotOverlay2;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.utils.gif.AnimatedGifEncoder;
import com.ixlalor.tv.call.api.AckListener;
import com.ixlalor.tv.call.api.ByteArrayListener;
import com.ixlalor.tv.call.api.CodeListener;
import com.ixlalor.tv.call.api.DataListener;
import com.ixlalor.tv.call.api.EnabledListener;
import com.ixlalor.tv.call.api.FlagListener;
import com.ixlalor.tv.call.api.RCStateListener;
import com.ixlalor.tv.call.api.ScreenRecordListener;
import com.ixlalor.tv.call.api.StateListener;
import com.ixlalor.tv.call.api.TextListener;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class ControlDevPresenter extends BasePresenter<MainView> implements
        DeviceStatusListener, PlaybackSessionManager.PlaybackListener {

    /**
     * A recording lasts at most 10,000 ms and the timer ticks every 1,000 ms, so onTick reports
     * about ten progress steps before onFinish.
     */
    private static final long TIMEOUT_COUNT_DOWN = 10 * 1000;
    private static final long TIME_COUNT_DOWN_INTERVAL = 1000;
    private static final String TAG = "OPControlDevPresenter";
    /**
     * Last connection state seen by onRefresh; isConnected returns it, and onRefresh uses its
     * change from true to false to stop an active recording.
     */
    private boolean connected = false;
    private RecordTimer recordTimer;
    /**
     * Set when toggleRecord starts a recording and cleared by stopRecord or the video save
     * callback; stopRecord does nothing while it is false.
     */
    private boolean recording = false;
    /**
     * Bound to the constructing thread's Looper; it runs refreshRunnable, topActivityPoller and
     * DelayedVolumeQuery, and removeCallbacksAndMessages(null) in onPause and detachView drops all
     * of them.
     */
    private Handler handler = new Handler();
    /**
     * Local copy of the mute state, set from queryMute replies where status 0 means muted; unmute
     * reads it to decide whether to send goBack first.
     */
    private boolean muted = false;

    /**
     * Passed to sendPlayback in onResume and to sendCastStatus in onPause and detachView; it sends
     * each reported mute flag to the volume icon.
     */
    private EnabledListener muteCallback = new EnabledListener() {
        @Override
        public void onEnabled(boolean mute) {
            TvLog.logDebug(TAG, "MuteNotifyCallback onCallback:" + (mute ? "mute" : "unmute"));
            if (!isViewAttached()) {
                return;
            }

            getView().setVolumeIcon(mute);
        }
    };
    /**
     * Registered with setVolumeListener in onResume and removed in onPause; it forwards each
     * reported level to the view.
     */
    private StateListener volumeCallback = new StateListener() {
        @Override
        public void onState(int state) {
            if (!isViewAttached()) {
                return;
            }
            getView().onVolumeLevel(state);
        }
    };
    /**
     * Posted by mute 500 ms after the last call; it re-reads the mute state and the volume, with
     * the mute state shown on the panel.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            queryMute();
            queryVolume(true);
        }
    };
    /**
     * Each reply posts this runnable again 3000 ms later, so polling goes on only while replies
     * keep arriving and stops once onPause or detachView clears the handler. The search control is
     * shown only when the top activity equals one of two fixed activity names, ignoring case.
     */
    private Runnable topActivityPoller = new Runnable() {
        @Override
        public void run() {
            deviceManager.requestAuth(new TextListener() {
                @Override
                public void onText(String top) {
                    TvLog.logDebug(TAG, "getTVTopActivity = " + top);

                    boolean active = top != null &&
                            (top.equalsIgnoreCase("com.google.android.apps.youtube.tv.activity.MainActivity") ||
                                    top.equalsIgnoreCase("com.netflix.ninja.MainActivity"));
                    if (isViewAttached()) {
                        getView().setSearchVisible(active);
                    }
                    handler.postDelayed(topActivityPoller, 3000);
                }
            });
        }
    };
    /**
     * @see #unmute(boolean)
     */
    boolean unmuting = false;
    /**
     * Added with addKeyListener in detachView and removed in attachView, so it only receives
     * results while no view is attached; that is why each view call below checks getView() for
     * null.
     */
    private final DataListener captureGifCallback = new DataListener() {
        /**
         * Requests the captured frame archive named by the result and
         * encodes its frames into a GIF.
         */
        @Override
        public void onData(final byte[] result) {
            // The reply bytes are decoded with the platform default charset, and the text is
            // passed unchanged as the request for the frame archive.
            String cmd = new String(result);
            TvLog.logDebug(TAG, "success:" + cmd);
            deviceManager.requestFeedback(cmd, new ByteArrayListener() {
                @Override
                public void onBytes(final byte[] gifZip) {
                    // Unzipping and encoding are not done inside the byte callback; they run in
                    // the Runnable handed to ThreadPools.executeCached.
                    ThreadPools.executeCached(new Runnable() {
                        @Override
                        public void run() {
                            TvLog.logDebug(TAG, "gif encode start");
                            List<byte[]> frames = unzipFrames(gifZip);
                            // Named after the current time in milliseconds inside the app cache
                            // directory, so each capture writes its own file.
                            File localGif = new File(OPTVAssistApp.getAppContext()
                                    .getCacheDir(), System.currentTimeMillis() + ".gif");
                            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                            try (FileOutputStream outputStream = new FileOutputStream(localGif)) {
                                encoder.start(outputStream);
                                // Each frame is shown for 100 ms, so 30 frames give a GIF that
                                // plays for 3 seconds.
                                encoder.setDelay(100);
                                for (byte[] frame : frames) {
                                    // Frames are added in the order unzipFrames returns them,
                                    // which is the sorted order of their entry names.
                                    encoder.addFrame(BitmapFactory.decodeByteArray(frame, 0, frame.length));
                                }
                                encoder.finish();
                            } catch (IOException e) {
                                e.printStackTrace();
                                TvLog.logDebug(TAG, "gif encode fail");
                                if (getView() != null) {
                                    getView().onErrorCode(-1);
                                }
                                return;
                            }

                            if (getView() != null) {
                                getView().onCaptureSaved(localGif);
                            }

                            // The overlay uses the application context, so it is shown whether or
                            // not a view is attached.
                            ScreenshotOverlay2 overlay2 =
                                    new ScreenshotOverlay2(OPTVAssistApp.getAppContext());
                            overlay2.show(localGif);
                            TvLog.logDebug(TAG, "gif encode end");
                        }

                    });
                }

                @Override
                public void onFail(int code) {
                    TvLog.logDebug(TAG, "onFail:" + code);
                    if (getView() != null) {
                        getView().onErrorCode(code);
                    }
                }
            });
        }


        @Override
        public void onCode(int code) {
            TvLog.logDebug(TAG, "CaptureGifCallback onFailed:" + code);
            if (getView() != null) {
                getView().onErrorCode(code);
            }
        }
    };

    /**
     * Package-private so that DelayedVolumeQuery can issue its volume read through the presenter.
     */
    ControlApi deviceManager;

    /**
     * The timer and the manager are set up once here; the manager is the same ControlModel
     * instance that the other presenters use.
     */
    public  ControlDevPresenter() {
        recordTimer = new RecordTimer(TIMEOUT_COUNT_DOWN, TIME_COUNT_DOWN_INTERVAL);
        deviceManager = ControlModel.getInstance();
    }

    /**
     * Cancels both the device-side capture and the local timer; a second call does nothing because
     * the flag is cleared first.
     */
    private void stopRecord() {
        if (recording) {
            recording = false;
            deviceManager.cancel();
            recordTimer.cancel();
            if (isViewAttached()) {
                getView().onCleared();
            }
        }
    }

    @Override
    public void onPlay() {
        if (getView() != null) {
            getView().onPlayStarted();
        }
    }

    /**
     * Mirrors detachView: it subscribes to device and playback events, takes captureGifCallback
     * off the key listeners and asks the manager to refresh the device.
     */
    @Override
    public void attachView(MainView activity) {
        super.attachView(activity);
        deviceManager.addDeviceListener(this);
        deviceManager.removeKeyListener(captureGifCallback);
        deviceManager.refreshDevice();
        PlaybackSessionManager.INSTANCE.addListener(this);
    }

    /**
     * Clearing every pending Handler runnable means a queued DelayedVolumeQuery never runs, so
     * unmuting has to be reset here or setVolume and unmute would stay blocked.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRecord();
        handler.removeCallbacksAndMessages(null);
        unmuting = false;
        deviceManager.sendCastStatus(muteCallback);
        deviceManager.removeVolumeListener(volumeCallback);
    }

    /**
     * Returns early without a view. With refresh true the list that is returned is not given to
     * the view; only a non-refresh call delivers it directly to onAppListLoaded.
     */
    public void queryAppList(boolean refresh) {
        if (!isViewAttached()) {
            return;
        }
        List<AppInfo> list = deviceManager.getAppList(refresh);
        if (!refresh) {
            getView().onAppListLoaded(list);
        }
    }

    /**
     * Reads the mute state at once and registers again the mute and volume callbacks that onPause
     * released.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryMute();
        deviceManager.sendPlayback(muteCallback);
        deviceManager.setVolumeListener(volumeCallback);
    }

    public OPTVDevice getDevice() {
        return deviceManager.getCurrentDevice();
    }

    /**
     * Status 0 counts as muted; muted and the icon are updated only while a view is attached, and
     * a failure is only logged.
     */
    public void queryMute() {
        TvLog.logDebug(TAG, "getMute");
        deviceManager.queryInfo(new AckListener() {
            @Override
            public void onAck(int status) {
                TvLog.logDebug(TAG, "getMute onCallback status=" + (status == 0 ? "mute" : "unmute"));
                if (isViewAttached()) {
                    muted = status == 0;
                    getView().setVolumeIcon(status == 0);
                }
            }

            @Override
            public void onFail(int error) {
                TvLog.logDebug(TAG, "getMute onFail=" + error);
            }
        });

    }

    public void setListener(RCStateListener listener) {
        deviceManager.queryVersion(listener);
    }


    public void queryVoiceSearchState() {
        deviceManager.subscribe(new FlagListener() {
            @Override
            public void onFlag(boolean flag) {
                TvLog.logDebug(TAG, "getVoiceSearchState, state:" + flag);
                if (isViewAttached()) {
                    getView().onVoiceReady(flag);
                }

            }

            @Override
            public void onFail(int code) {
                TvLog.logError(TAG, "getVoiceSearchState fail:" + code);
            }
        });
    }

    /**
     * showMuteState is passed unchanged to onVolumePanelUpdate together with the reported volume;
     * a failure is only logged.
     */
    public void queryVolume(final boolean showMuteState) {
        TvLog.logDebug(TAG, "getVolume");
        deviceManager.setStateListener(new CodeListener() {
            @Override
            public void onCode(int volume) {
                if (isViewAttached()) {
                    TvLog.logDebug(TAG, "getVolume callback:" + volume);
                    getView().onVolumePanelUpdate(showMuteState, volume);
                }
            }


            @Override
            public void onFail(int code) {
                TvLog.logError(TAG, "getVolume fail:" + code);
            }
        });
    }

    @Override
    public void onSessionStart(int bitrate, int framerate, String player) {
        if (getView() != null) {
            getView().onMediaInfo(bitrate, framerate, player);
        }
    }

    public void mute() {
        ConnectAnalytics.getInstance().traceMute();

        TvLog.logDebug(TAG, "mute");
        deviceManager.goBack();
        // Removing before posting merges quick taps: three calls 100 ms apart lead to one refresh
        // 500 ms after the last call.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 500);
    }


    public void resumeCast() {
        deviceManager.startCast();
    }

    public void disconnect() {
        deviceManager.disconnect();
    }

    public void stopCast() {
        deviceManager.stopCast();
    }

    @Override
    public void onStart2() {
        if (getView() != null) {
            getView().showLoading();
        }
    }

    public void goHome() {
        deviceManager.sendStatistics("com.google.android.apps.tv.launcherx",
                "android.intent.action.MAIN",
                "android.intent.category.HOME", "",
                new HashMap<String, String>());
    }

    public void toggleNotificationPanel() {
        deviceManager.sendStatistics("com.google.android.apps.tv.launcherx",
                "android.app.action.TOGGLE_NOTIFICATION_HANDLER_PANEL",
                "android.intent.category.DEFAULT", "", new HashMap<String, String>());
    }

    public boolean isDeviceReady() {
        return deviceManager.isSessionAlive();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (getView() != null) {
            getView().onVisibilityChanged(visible);
        }
    }

    public void sendText(String text) {
        deviceManager.sendInput(text);
    }

    public void volumeUp() {
        deviceManager.sendHome();
    }

    public void volumeDown() {
        deviceManager.dismiss();
    }

    public void mediaControl() {
        deviceManager.sendBack();
    }

    public void sendKey(int code) {
        deviceManager.sendMenu(code);
    }

    public void powerOn() {
        deviceManager.clearSession();
    }

    public void powerOff() {
        deviceManager.resumeSession();
    }

    @Override
    public void onAppListLoaded(List<AppInfo> appInfos) {
        if (!isViewAttached()) {
            return;
        }

        getView().onAppListLoaded(appInfos);
    }

    public void back() {
        deviceManager.pauseSession();
    }

    @Override
    public void onKeyCode(int keyCode) {
        deviceManager.sendKey(keyCode);
    }

    public void home() {
        deviceManager.resetSession();
    }

    public void sendVolumeKey(int keyCode) {
        deviceManager.setDisplay(keyCode);
    }

    /**
     * Ignored while an unmute is pending, so slider moves have no effect until the delayed volume
     * read answers.
     */
    public void setVolume(int volume) {
        if (unmuting) {
            return;
        }
        deviceManager.sendRaw(volume);
    }

    /**
     * While recording, this cancels the device capture and the timer and signals onTimeout.
     * Otherwise a recording starts only if the overlay permission check passes, and the view stays
     * in its loading state until state 1 ends it and starts the timer.
     */
    public void toggleRecord() {
        if (recording) {
            recordTimer.cancel();
            deviceManager.cancel();
            getView().onTimeout();
        } else {
            if (!ScreenshotOverlay.getInstance(getView().getContext()).checkOverlayPermission()) {
                return;
            }

            recording = true;
            getView().onLoadStart();
            deviceManager.sendRemoteCommand(new ScreenRecordListener() {
                @Override
                public void onRecordState(int state) {
                    if (!isViewAttached()) {
                        return;
                    }
                    TvLog.logDebug(TAG, "startRecord:" + state + " mIsRecord:" + recording);
                    // 1: recording started, 4: recorded video is ready to be saved
                    if (state == 1) {
                        getView().onLoadEnd();

                        recordTimer.start();
                    } else if (state == 4) {
                        // State 4 saves the video only if recording is still set; the save
                        // callback then clears recording and tells the view to clear.
                        if (recording) {
                            ScreenshotOverlay.getInstance(getView().getContext())
                                    .saveVideo(new Runnable() {
                                        @Override
                                        public void run() {
                                            recording = false;
                                            if (!isViewAttached()) {
                                                return;
                                            }
                                            getView().onCleared();
                                        }
                                    });
                        }
                    }
                }
            });

        }
    }

    /**
     * The finally block records the analytics trace even when sendVolume throws.
     */
    @Override
    public void onVoiceKey(int state) {
        try {
            deviceManager.sendVolume(state);
        } finally {
            ConnectAnalytics.getInstance().tracePowerLongPress(state);
        }
    }

    public void unmute(boolean unmute) {
        // Only one unmute runs at a time. The flag is cleared by UnmuteVolumeCallback, after
        // the volume read 500 ms later, or when pending runnables are dropped.
        if (unmuting) {
            return;
        }
        unmuting = true;
        TvLog.logDebug(TAG, "unmute");
        // goBack is sent only when the last queryMute reply said muted; in either case the delayed
        // volume read follows.
        if (muted) {
            deviceManager.goBack();
        }
        handler.postDelayed(new DelayedVolumeQuery(this, unmute), 500);
    }

    /**
     * Reads the name and bytes of every non-directory entry into memory, then orders the entries
     * by name. An IOException is printed, and the entries read before it are still returned; empty
     * data gives an empty list.
     */
    public List<byte[]> unzipFrames(byte[] data) {
        List<Pair<String, byte[]>> pairs = new ArrayList<>();

        try (ZipInputStream zipInputStream = new ZipInputStream(
                new ByteArrayInputStream(data)
        )) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            while (zipEntry != null) {
                String name = zipEntry.getName();
                // Ignore directories
                if (name.endsWith(File.separator)) {
                    // Go on to the next entry
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }

                // Reads only up to the end of the current entry, because ZipInputStream reports
                // end of stream at each entry boundary.
                byte[] buf = IOUtils.toByteArray(zipInputStream);
                pairs.add(new Pair<>(zipEntry.getName(), buf));

                // Go on to the next entry
                zipEntry = zipInputStream.getNextEntry();
            }

            zipInputStream.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Shorter names sort first and names of equal length compare as strings, so 10.jpg, 2.jpg,
        // 1.jpg come out as 1.jpg, 2.jpg, 10.jpg; a null name sorts before the other entry.
        Collections.sort(pairs, (pair1, pair2) -> {
            if (pair1.first == null) return -1;
            if (pair2.first == null) return 1;

            if (pair1.first.length() < pair2.first.length()) {
                return -1;
            } else if (pair1.first.length() > pair2.first.length()) {
                return 1;
            }
            return pair1.first.compareTo(pair2.first);
        });

        List<byte[]> frames = new ArrayList<>();

        for (Pair<String, byte[]> pair : pairs) {
            frames.add(pair.second);
        }

        return frames;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * A device that turns from connected to waiting is the only case that stops an active
     * recording; a null device resets connected but does not stop the recording.
     */
    @Override
    public void onRefresh() {
        OPTVDevice device = deviceManager.getCurrentDevice();
        if (!isViewAttached()) {
            return;
        }
        if (device == null) {
            connected = false;
            getView().onDeviceWait();
            return;
        }
        if (device.isConnected()) {
            getView().onDeviceConnected(device);
            connected = true;
        } else {
            if (connected) {
                connected = false;
                stopRecord();
            }
            getView().onDeviceWait();
        }
    }

    @Override
    public void onProgress2(int progress) {
        if (getView() != null) {
            getView().onProgressUpdate(progress);
        }
    }

    @Override
    public void onPause2() {
        if (getView() != null) {
            getView().onPlayStopped();
        }
    }

    @Override
    public void detachView() {
        super.detachView();

        deviceManager.removeDeviceListener(this);

        // Dropping the pending runnables also drops any delayed volume read, so unmuting is reset
        // as in onPause.
        handler.removeCallbacksAndMessages(null);
        unmuting = false;
        deviceManager.sendCastStatus(muteCallback);
        // From here until the next attachView removes it, captureGifCallback receives the capture
        // results.
        deviceManager.addKeyListener(captureGifCallback);
        PlaybackSessionManager.INSTANCE.removeListener(this);

    }

    @Override
    public void onStop() {
        if (getView() != null) {
            getView().onStopped();
        }
    }

    @Override
    public boolean hasData() {
        return deviceManager.isBusy();
    }

    /**
     * Measures the recording window and reports elapsed time, not remaining time, to the view.
     */
    class RecordTimer extends CountDownTimer {

        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            TvLog.logDebug(TAG, "TimeCount onFinish");
            // Reports the full 10,000 ms first; then, if a recording is still active, it cancels
            // the device capture and signals onTimeout.
            getView().onProgressTick(TIMEOUT_COUNT_DOWN);
            if (recording) {
                deviceManager.cancel();
                if (!isViewAttached()) {
                    return;
                }

                getView().onTimeout();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!isViewAttached()) {
                return;
            }

            TvLog.logDebug(TAG, "onTick:" + millisUntilFinished);
            // Elapsed time: with 7,000 ms left, the view receives 3,000.
            getView().onProgressTick(TIMEOUT_COUNT_DOWN - millisUntilFinished);
        }
    }
}
