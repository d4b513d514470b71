/*
 * Tracks the currently selected TV, connects to it and keeps that connection in step with Wi-Fi
 * and hotspot changes. The constructor loads the selected device from DeviceDao and registers a
 * Wi-Fi network callback, a hotspot broadcast receiver and listeners on TvCallApi. Wi-Fi and
 * hotspot events are funnelled through eventHandler on the main looper, which starts broadcast,
 * Bluetooth and HTTP searches; a found device that matches the saved one is handed to the active
 * panel, one of three StateController objects chosen by index through switchPanel. The fields
 * device, panel, running and wifiMac are shared by every callback, and release() ends the object's
 * use by unregistering everything and nulling tvClient and panel. Screenshots are fetched from the
 * TV and, when a preference flag is set, drawn over a cached background image before being shown.
 */
package com.ixlalor.optvassistant.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.heytap.tv.lib_oaf_connect.p2p.PairManager;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.FeatureListObtainedEvent;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.database.DeviceDao;
import com.ixlalor.optvassistant.common.FeatureFlags;
import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.optvassistant.manager.ForegroundTracker;
import com.ixlalor.optvassistant.manager.PlaybackSessionManager;
import com.ixlalor.optvassistant.manager.ScreenshotOverlay;
import com.ixlalor.optvassistant.presenter.net.service.RetrofitService;
import com.ixlalor.optvassistant.presenter.net.service.RxSchedulers;
import com.ixlalor.optvassistant.presenter.net.service.callback.BaseDisposableObserver;
import com.ixlalor.optvassistant.shelfcard.ShelfCardManager;
import com.ixlalor.optvassistant.ui.activity.OPBlackListDialogActivity;
import com.ixlalor.optvassistant.ui.activity.OPSearchActivity;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.BitmapUtils;
import com.ixlalor.optvassistant.utils.BluetoothUtils;
import com.ixlalor.optvassistant.utils.DateUtils;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.TvBackgroundCache;
import com.ixlalor.optvassistant.utils.ThreadUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.optvassistant.vod.model.bean.response.TVConfigBean;
import com.ixlalor.tv.call.api.ErrorListener;
import com.ixlalor.tv.call.api.JobListener;
import com.ixlalor.tv.call.api.RemoteControlListener;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.ThumbnailListener;
import com.ixlalor.tv.call.api.WifiDeviceCallback;
import com.ixlalor.tv.call.api.WifiDeviceListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.transport.BleAdvertiser;
import com.ixlalor.tv.call.api.transport.NetworkUtils;
import com.ixlalor.tv.call.api.transport.SslContextHolder;
import com.ixlalor.tv.util.TvLog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one TV session per instance; the UI reaches the active panel through
 * ControlModel.setTvSession.
 */
public class TvControl {

    private final static String TAG = "TvControl";
    private final int requestCodeBase;
    /**
     * Stops overlapping screenshot requests; set before the request is sent and cleared in both
     * the success and the failure callback.
     */
    private boolean screenshotting;
    /**
     * Currently selected TV, or null when none is stored or after the TV reports a disconnect; the
     * search callbacks read it inside synchronized(TvControl.this).
     */
    private OPTVDevice device;
    /**
     * Active state object picked by switchPanel; null after release, so refreshPanel and
     * resumePanel must not run after that.
     */
    private StateController panel;
    private Context context;
    private ControlModel tvView;
    private TvCallApi tvClient;
    private TvApiClient tvSearch;
    private DeviceDao deviceStore;
    private ShelfCardManager shelfCard;
    private BleAdvertiser bleClient;
    private ScreenshotOverlay screenshotManager;
    /**
     * Cleared by release; isConnected and most callbacks return early once it is false, so late
     * callbacks after release do nothing.
     */
    private boolean running;
    /**
     * IP of the device that was selected before the last saveDeviceInfo; onDeviceConnected
     * compares it with the new IP to decide whether a pin code is needed.
     */
    private String lastIp;
    private final int requestCodeOffset;
    /**
     * Positions matter: switchPanel(0) selects DisconnectState, 1 CloseTvState and 2
     * ConnectedState.
     */
    private List<StateController> panels = new ArrayList<>();
    private ConnectivityManager connectivityManager;
    /**
     * Holds the local IPv4 address read when Wi-Fi becomes available.
     */
    private String ssid;
    /**
     * MAC of the current Wi-Fi network as read on each availability event; compared with the MAC
     * stored on the device to decide whether the shelf card may be shown.
     */
    private String wifiMac = null;
    /**
     * Set when the TV reports a disconnect; retryConnect does nothing while it is true, and only
     * onDeviceConnected clears it.
     */
    private boolean disconnectedByUser = false;

    /**
     * One-shot target for tvOnliveListener; it is cleared after the next reported device whether
     * or not that device matched.
     */
    private OPTVDevice connectingDevice;

    private boolean needPinCode = false;

    /**
     * Holds the background-config requests so release can dispose them together.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Last Glide target used to compose a screenshot; release clears its request so a late image
     * load is not delivered.
     */
    private CustomTarget<Bitmap> screenshotTarget = null;

    public TvControl(Context context) {
        this.context = context;

        requestCodeBase = 215;
        requestCodeOffset = 121;
        running = true;
        tvView = ControlModel.getInstance();
        tvClient = TvCallApi.getInstance();
        tvSearch = TvApiClient.getInstance();
        // The panels must exist before findSelected below, because its callback calls
        // switchPanel(0), which does nothing on an empty list.
        panels.add(0, new DisconnectState(this));
        panels.add(1, new CloseTvState(this));
        panels.add(2, new ConnectedState(this));
        deviceStore = new DeviceDao(context.getApplicationContext());
        deviceStore.findSelected(findDeviceListener);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi networks trigger the callback; availability and loss become messages 1 and 2
        // on eventHandler.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), networkCallback);
        tvClient.addErrorListener(actionListener);
        tvClient.addJobListener(disconnectListener);
        tvClient.registerWifiListener(tvOnliveListener);
        shelfCard = ShelfCardManager.getInstance(context);
        screenshotManager = ScreenshotOverlay.getInstance(context);
        bleClient = new BleAdvertiser();
        // A hotspot that is already on is handled like Wi-Fi becoming available, so searching
        // starts without waiting for a hotspot broadcast.
        if (NetworkUtil.getInstance().isWifiApOn()) {
            eventHandler.obtainMessage(1).sendToTarget();
        }
        context.registerReceiver(wifiApReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        tvClient.addControlListener(connectionListener);
    }

    /**
     * Starts three searches at once (broadcast, Bluetooth scan, HTTP scan); each one connects only
     * when a device is saved, not connected, not already connecting, a panel exists and the found
     * device is the same TV.
     */
    private void startAutoSearch() {
        TvLog.logInfo(TAG, "auto connect by broadcast search");
        tvSearch.searchWifiDevices(OPTVAssistApp.getAppContext(), new WifiDeviceListener() {
            @Override
            public void onWifiDevice(WifiDeviceInfo d) {
                TvLog.logIfDebug(TAG, "broadcastSearchDev:" + d + ", current device:" + device);
                // All three search callbacks lock this TvControl, so the check and the connect
                // call of one result are not interleaved with another result's.
                synchronized (TvControl.this) {
                    if (device != null && !isConnected() && !device.isConnectting()) {
                        if (null != panel && device.isSameDevice(d)) {
                            // A fresh OPTVDevice is built from the search result, so the connect
                            // uses the address just found rather than the stored one.
                            panel.connectDevice(new OPTVDevice(d, false),null);
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode) {
                TvLog.logDebug(TAG, "broadcastSearchDev autoConnect onFail:" + errorCode);
            }
        });

        TvLog.logInfo(TAG, "auto connect by multicast search");
        tvSearch.scanBlueDevices(new WifiDeviceListener() {
            @Override
            public void onWifiDevice(WifiDeviceInfo d) {
                TvLog.logIfDebug(TAG, "multicastSearchDev:" + d + ", current device:" + device);
                synchronized (TvControl.this) {
                    if (device != null && !isConnected() && !device.isConnectting()) {
                        if (null != panel && device.isSameDevice(d)) {
                            panel.connectDevice(new OPTVDevice(d, false),null);
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode) {
                TvLog.logIfDebug(TAG, "multicastSearchDev autoConnect onFail:" + errorCode);
            }
        });

        TvLog.logInfo(TAG, "auto connect by http search");
        // state 1 is the p2p mode
        if (com.heytap.tv.lib_oaf_connect.p2p.PairManager.getInstance().getP2pState() == 1) {
            TvLog.logDebug(TAG, "current mode is p2p mode, do not scan http");
            // The broadcast and Bluetooth searches above have already started; only the HTTP scan
            // is skipped.
            return;
        }
        tvSearch.scanDevicesAsync(new WifiDeviceListener() {
            @Override
            public void onWifiDevice(WifiDeviceInfo d) {
                TvLog.logIfDebug(TAG, "httpSearchDev devices:" + d + ", current device:" + device);

                synchronized (TvControl.this) {
                    if (device != null && !isConnected() && !device.isConnectting()) {
                        if (null != panel && device.isSameDevice(d)) {
                            panel.connectDevice(new OPTVDevice(d, false),null);
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode) {
                TvLog.logDebug(TAG, "httpSearchDev autoConnect onFail:" + errorCode);
            }
        });
    }

    /**
     * True only while connected and the pair manager reports state 1; Wi-Fi loss is ignored in
     * that case.
     */
    private boolean isP2pMode() {
        TvLog.logDebug(TAG, "P2pConnectModel P2P STATE: " + PairManager.getInstance().getP2pState());
        return isConnected() && PairManager.getInstance().getP2pState() == 1;
    }

    /**
     * False when the device, the current Wi-Fi MAC or the device's stored MAC is null; otherwise
     * an exact string match.
     */
    private boolean isCurrentWifiMatched() {
        return (device != null && wifiMac != null && device.getWifiMac() != null && device.getWifiMac().equals(wifiMac));
    }

    /**
     * Downloads the background to a file, copies it into the app's own cache and stores that path
     * plus the four margins under the model; margins are cast to int, dropping any fraction.
     * Returning false lets Glide finish the request normally.
     */
    private void cacheBgCropped(TVConfigBean tvConfigBeanBase, String model) {
        final Context context = OPTVAssistApp.getAppContext();

        Glide.with(context)
                .downloadOnly()
                .load(tvConfigBeanBase.getBg().getBgImage())
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object loadModel, Target<File> target,
                            DataSource dataSource, boolean isFirstResource)
                    {
                        File cacheFile = TvBackgroundCache.copyToCache(context, resource);
                        // A failed copy stores nothing, so no half-saved background or margins are
                        // left behind.
                        if (cacheFile == null) return false;
                        TvBackgroundCache.saveTvBackground(context, model, cacheFile.getAbsolutePath());
                        TvBackgroundCache.saveMargins(OPTVAssistApp.getAppContext(), model,
                                (int) tvConfigBeanBase.getBg().getMargin().getLeft(), (int) tvConfigBeanBase.getBg().getMargin().getTop(),
                                (int) tvConfigBeanBase.getBg().getMargin().getRight(), (int) tvConfigBeanBase.getBg().getMargin().getBottom());
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Unlike cacheBgCropped, stores Glide's own download file path without copying, under the
     * "WithName" keys that showScreenshotWithBg reads.
     */
    private void cacheBgRaw(TVConfigBean tvConfigBeanBase, String model) {
        final Context context = OPTVAssistApp.getAppContext();

        Glide.with(context)
                .downloadOnly()
                .load(tvConfigBeanBase.getBg().getBgImage())
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object loadModel, Target<File> target,
                            DataSource dataSource, boolean isFirstResource)
                    {
                        TvBackgroundCache.saveTvBackgroundWithName(context, model, resource.getAbsolutePath());
                        TvBackgroundCache.saveMarginsWithName(OPTVAssistApp.getAppContext(), model,
                                (int) tvConfigBeanBase.getBg().getMargin().getLeft(),
                                (int) tvConfigBeanBase.getBg().getMargin().getTop(),
                                (int) tvConfigBeanBase.getBg().getMargin().getRight(),
                                (int) tvConfigBeanBase.getBg().getMargin().getBottom());
                        return false;
                    }
                })
                .submit();
    }

    /**
     * With the flag on, the screenshot is drawn over the cached background for this model using
     * its stored margins; with no cache it uses the bundled default background and large default
     * margins and starts loadTvBackground so a later screenshot finds a cache. With the flag off
     * the raw screenshot is shown.
     */
    private void showScreenshotWithBg(final long startTime, final String model, final Bitmap screenshot) {
        if (PreferenceUtils.isQuinaryFlagEnabled(OPTVAssistApp.getAppContext())) {
            final Context context = OPTVAssistApp.getAppContext();
            File bgCached = TvBackgroundCache.getTvBackgroundWithName(context, model);

            if (bgCached != null) {
                final int[] margins = TvBackgroundCache.getMarginsWithName(context, model);
                // The margins array is captured now, so the composite uses the margins that
                // matched this cached file.
                screenshotTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap merged = BitmapUtils.overlayBitmap(resource, screenshot, margins[0], margins[1], margins[2], margins[3]);
                        showScreenshot(startTime, merged);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) { }
                };

                Glide
                        .with(context)
                        .asBitmap()
                        .load(bgCached)
                        .into(screenshotTarget);
            } else {
                final int[] defaultMargins = TvBackgroundCache.getLargeDefaultMargins();
                screenshotTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap merged = BitmapUtils.overlayBitmap(resource, screenshot,
                                defaultMargins[0], defaultMargins[1], defaultMargins[2], defaultMargins[3]);
                        showScreenshot(startTime, merged);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) { }
                };

                Glide
                        .with(context)
                        .asBitmap()
                        .load(TvBackgroundCache.getLargeDefaultBackgroundResId())
                        .into(screenshotTarget);
                // The current screenshot still uses the default background; the fetched one is
                // only cached for later calls.
                loadTvBackground(model);
            }
        } else {
            showScreenshot(startTime, screenshot);
        }
    }

    /**
     * Sends two config requests for the selected device's model: the true request feeds cacheBgRaw
     * and the false one cacheBgCropped. Results are stored under the model argument; errors and
     * failures are ignored, and device must be non-null.
     */
    private void loadTvBackground(final String model) {
        disposables.add(RetrofitService.getInstance().getApi()
                .getTvConfig(device.getModel(), true)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(new BaseDisposableObserver<TVConfigBean>() {
                    @Override
                    protected void onBusinessError(int code, String msg) throws Exception { }

                    @Override
                    protected void onSuccess(TVConfigBean tvConfigBaseBean) throws Exception {
                        if (tvConfigBaseBean.getBg() != null && !TextUtils.isEmpty(tvConfigBaseBean.getBg().getBgImage())) {
                            cacheBgRaw(tvConfigBaseBean, model);
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception { }
                }));


        disposables.add(RetrofitService.getInstance().getApi()
                .getTvConfig(device.getModel(), false)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(new BaseDisposableObserver<TVConfigBean>() {
                    @Override
                    protected void onBusinessError(int code, String msg) throws Exception { }

                    @Override
                    protected void onSuccess(TVConfigBean tvConfigBaseBean) throws Exception {
                        if (tvConfigBaseBean.getBg() != null && !TextUtils.isEmpty(tvConfigBaseBean.getBg().getBgImage())) {
                            cacheBgCropped(tvConfigBaseBean, model);
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception { }
                }));
    }


    /**
     * Runs on a worker thread because the feature query on tvSearch is called synchronously here.
     */
    private void loadTvFeatures() {
        AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String features = tvSearch.getSupportedFeatureList();
                TvLog.logDebug(TAG, "Current TV features: " + features);

                if (features != null) {
                    // The list is colon-separated; for example "a:b" gives {a=true, b=true}, and
                    // an empty string gives one entry with an empty key.
                    String[] feature_array = features.split(":");
                    Map<String, Boolean> featureFlags = new HashMap<>();
                    for (String feature: feature_array) {
                        featureFlags.put(feature, true);
                    }
                    FeatureFlags.setFlags(featureFlags);
                    // Listeners are only told when a list was obtained; a null list clears the
                    // flags without an event.
                    EventBus.getDefault().post(new FeatureListObtainedEvent());
                } else {
                    FeatureFlags.setFlags(null);
                }
            }
        });
    }


    /**
     * Display the given bitmap.
     * @param startTime The timestamp of starting the screenshot request, used to record the timecost.
     * @param bitmap The captured screenshot of TV.
     */
    private void showScreenshot(final long startTime, final Bitmap bitmap) {
        // The preview is shown on the main thread, and the log records the time from the
        // screenshot request to display.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                screenshotManager.showPreview(bitmap, false);
                TvLog.logDebug(TAG, "screenshot showScreenshot over time:" + (System.currentTimeMillis() - startTime));
            }
        });
    }

    /**
     * Shows the shelf card only when the phone is on the Wi-Fi network the device was last
     * connected through.
     */
    private void updateShelfCard() {
        if (device == null) {
            return;
        }
        if (isCurrentWifiMatched()) {
            shelfCard.postTVShelfCard(false, device.getName());
        }
    }

    /**
     * Does nothing unless connected.
     */
    public void pauseTv() {
        if (isConnected()) {
            tvSearch.enablePhoneVolumeAdjust();
        }
    }

    /**
     * The return value is true on failure: false when Bluetooth is on and a device is selected,
     * even if no advertiser exists, and true otherwise.
     */
    boolean openBle() {
        if (BluetoothUtils.isBluetoothEnabled(context) && device != null) {
            if (bleClient != null) {
                bleClient.startAdvertising(context, device.getBlueMac());
                ToastUtils.showToastResource(R.string.toast_long_tapping_for_screenshot);
            }
            return false;
        }
        TvLog.logDebug(TAG, "bleOpenTV fail");
        return true;
    }

    /**
     * pos must be 0, 1 or 2; only the empty list after release is guarded, where the call becomes
     * a no-op.
     */
    public void switchPanel(int pos) {
        if (panels.size() == 0) {
            return;
        }
        this.panel = panels.get(pos);
        tvView.setTvSession(this.panel);
    }

    /**
     * Restarts the auto search unless the user's disconnect set disconnectedByUser or no device is
     * saved.
     */
    public void retryConnect() {
        if (!isConnected() && !disconnectedByUser && device != null) {
            startAutoSearch();
        }
    }

    /**
     * Call once, as the final step: it unregisters the receiver and callbacks and nulls tvClient,
     * so getTvClient returns null afterwards.
     */
    public void release() {
        running = false;
        tvClient.removeErrorListener(actionListener);
        // Passing null replaces the Wi-Fi listener set in the constructor.
        tvClient.registerWifiListener(null);
        connectivityManager.unregisterNetworkCallback(networkCallback);
        tvClient.removeControlListener(connectionListener);
        context.unregisterReceiver(wifiApReceiver);
        if (device != null) {
            device.setIDle();
        }
        // Checked after setIDle; with no device the match is false and the shelf card is hidden.
        if (isCurrentWifiMatched()) {
            shelfCard.postTVShelfCard(false, device.getName());
        } else {
            shelfCard.hideTVShelf();
        }
        tvView.refreshAppList();

        tvClient.disconnectDevice();
        panels.clear();
        if (null != bleClient) {
            bleClient.stopAdvertising();
        }
        panel = null;
        tvClient = null;
        // Disposing cancels any pending background-config request, so cacheBgRaw and
        // cacheBgCropped are not reached afterwards.
        disposables.dispose();

        if (screenshotTarget != null && screenshotTarget.getRequest() != null) {
            screenshotTarget.getRequest().clear();
        }
    }

    public void setConnectingDevice(OPTVDevice device) {
        this.connectingDevice = device;
    }

    TvCallApi getTvClient() {
        return tvClient;
    }

    /**
     * Results only update naming and the UI through onDeviceAdded; nothing is connected here.
     */
    public void findDeviceByHttp() {
        TvLog.logDebug(TAG, "findDevice by http");
        if (PairManager.getInstance().getP2pState() == 1) {
            TvLog.logDebug(TAG, "current mode is p2p mode, do not scan http");
            return;
        }

        tvSearch.scanDevicesAsync(new WifiDeviceListener() {
            @Override
            public void onWifiDevice(WifiDeviceInfo d) {
                TvLog.logIfDebug(TAG, "httpSearchDev devices:" + d);
                onDeviceAdded(d);
            }

            @Override
            public void onFail(int errorCode) {
                TvLog.logDebug(TAG, "httpSearchDev onFail:" + errorCode);
            }
        });
    }

    /**
     * Also false after release, whatever state the device object holds.
     */
    public boolean isConnected() {
        if (device == null) {
            return false;
        }
        return device.isConnected() && running;
    }


    /**
     * Receives the stored selected device: resets the panel to the disconnected state and sets the
     * UI state to 1 when a device exists, 0 otherwise.
     */
    private final DeviceDao.DeviceCallback findDeviceListener = new DeviceDao.DeviceCallback() {
        @Override
        public void onDeviceLoaded(final OPTVDevice device) {
            TvLog.logIfDebug(TAG, "mOnFindDeviceListener called: " + device);
            if (!running) {
                return;
            }
            TvControl.this.device = device;
            tvView.onCurrentDeviceChanged(TvControl.this.device);

            switchPanel(0);
            tvView.updateState(device != null ? 1 : 0);

            if (device != null) {

                // Picks the P2P address for P2P devices; below version 600 an empty choice falls
                // back to the plain IP. For example, version 550 with an empty P2P IP uses
                // getIp(), while version 600 with an empty P2P IP keeps the empty host.
                String host = device.isP2pDevice() ? device.getP2pIp() : device.getIp();
                ApiConfig.host = device.getVersionCode() < 600 && TextUtils.isEmpty(host) ? device.getIp() : host;
            }
        }
    };



    /**
     * Called when the TV API reports a live device; a pending connectingDevice takes priority over
     * the saved device.
     */
    private WifiDeviceCallback tvOnliveListener = new WifiDeviceCallback() {

        @Override
        public void onDevice(WifiDeviceInfo deviceDev) {
            TvLog.logIfDebug(TAG, "TvOnliveCallback:" + deviceDev + " isConnected:" + isConnected() + " mConnectDevice:" + (connectingDevice));
            // Locks this listener object, not the TvControl instance that the search callbacks
            // lock.
            synchronized (this) {
                // Nothing to do when no target is pending and the saved device is missing, already
                // connected or connecting.
                if ((device == null || isConnected() || device.isConnectting()) && connectingDevice == null) {
                    return;
                }
                if (connectingDevice != null) {
                    if (null != panel && connectingDevice.isSameDevice(deviceDev)) {
                        panel.connectDevice(new OPTVDevice(deviceDev, false),null);
                    }
                    // Cleared even when the reported device did not match, so a pending target
                    // gets one chance only.
                    connectingDevice = null;

                } else if (null != panel && device.isSameDevice(deviceDev)) {
                    panel.connectDevice(new OPTVDevice(deviceDev, false),null);
                }
            }
        }
    };

    /**
     * Marks the device failed and returns to the disconnected panel; ignored after release or with
     * no device.
     */
    void onConnectFailed() {
        if (running && device != null) {
            shelfCard.postTVShelfCard(false, device.getName());
            device.setFail();
            tvView.refreshAppList();
            switchPanel(0);
        }
    }

    /**
     * Idles the device and returns to panel 0; it still switches panel when device is null.
     */
    void disconnectDevice() {
        if (!running) {
            return;
        }

        if (tvClient != null) {
            tvClient.disconnectDevice();
        }

        if (device != null) {
            device.setIDle();
            tvView.refreshAppList();
        }

        switchPanel(0);
    }

    /**
     * The setup runs only on the first success for a device: if the device is already marked
     * connected the call does nothing beyond stopping advertising and clearing disconnectedByUser.
     */
    void onDeviceConnected() {
        if (!running || device == null) {
            return;
        }
        if (bleClient != null) {
            bleClient.stopAdvertising();
        }
        disconnectedByUser = false;
        if (!device.isConnected()) {
            shelfCard.postTVShelfCard(true, device.getName());
            TvLog.logDebug(TAG, "####current device versionCode: " + device.getVersionCode());

            SslContextHolder.certificateAlias = device.getIp();
            // TLS is turned on from version 548 upward; for example, 547 keeps it off and 548
            // turns it on.
            SslContextHolder.enabled = device.getVersionCode() >= 548;
            String host = device.isP2pDevice() ? device.getP2pIp() : device.getIp();
            ApiConfig.host = device.getVersionCode() < 600 && TextUtils.isEmpty(host) ? device.getIp() : host;
            needPinCode = true;
            // Same IP as the previous device means no pin code: saveDeviceInfo with no earlier
            // device sets lastIp to the new IP, so the first connect also skips the pin code
            // preference.
            if (device.getIp().equals(lastIp)) {
                needPinCode = false;
            } else {
                PreferenceUtils.putBooleanPref("need_input_pincode", true);
            }
            device.setSuccess();
            tvView.refreshAppList();
            switchPanel(1);
            // Records the current Wi-Fi MAC on the device so a later isCurrentWifiMatched on this
            // network succeeds.
            if (!isCurrentWifiMatched()) {
                device.setWifiMac(wifiMac);
                deviceStore.updateWifiMac(device);
            }
            loadTvFeatures();
            TvLog.logIfDebug(TAG,"wifip2ptag2 P2pConnectModel current connected device ip: " + device.getIp() + " p2pip: " + device.getP2pIp());
            AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the address passed on is the phone's current IP
                    // joined with the media server port, as "ip:port".
                    String host = NetworkUtil.getInstance().getCurrentIp() + ":" + com.ixlalor.optvassistant.dlna.server.MediaServerController.port;
                    TvLog.logIfDebug(TAG, "wifip2ptag2 OPControl setLocalServerAddress: " + host);
                    RenderDeviceManager.getInstance().setCurrentName(host);
                }
            });

        }
    }

    /**
     * Mode 1 opens the search screen with the message, only while the app is in the foreground;
     * every other mode is handed to the UI.
     */
    private final ErrorListener actionListener = new ErrorListener() {
        @Override
        public void onError(int mode, String errorMsg) {
            TvLog.logDebug(TAG, "onCallback:" + errorMsg + " action:" + mode);
            if (mode == 1) {
                if (ForegroundTracker.isInForeground()) {
                    OPSearchActivity.start(context, errorMsg);
                }
            } else {
                tvView.setMode(mode);
            }
        }
    };

    /**
     * Acts only while connected: hides the shelf card, deselects and forgets the device, then
     * disconnects.
     */
    private final JobListener disconnectListener = new JobListener() {
        @Override
        public void onDone() {
            TvLog.logDebug(TAG, "DisconnectCallback");
            if (isConnected()) {
                disconnectedByUser = true;
                shelfCard.hideTVShelf();
                deviceStore.deselect(device);
                // Cleared before disconnectDevice, so that call skips its idle and refresh step
                // and only disconnects and resets the panel.
                device = null;
                tvView.onCurrentDeviceChanged(device);
                tvView.updateState(0);
                ControlModel.getInstance().refreshUi();
                disconnectDevice();
            }
        }
    };

    /**
     * When the found device is the saved TV under a new name, the shelf card shows the new name;
     * the found device is then passed to the UI in every case.
     */
    void onDeviceAdded(WifiDeviceInfo info) {
        TvLog.logIfDebug(TAG, "onDeviceAdd:" + info);
        if (device != null && device.isSameDevice(info) && !device.getName().equals(info.getName())) {
            shelfCard.postTVShelfCard(isConnected(), info.getName());
        }
        tvView.unbindDevice(new OPTVDevice(info, false));
    }

    /**
     * Requires a non-null panel, so it must not be called after release.
     */
    public void refreshPanel() {
        panel.handleBack();
    }

    /**
     * Does nothing unless connected.
     */
    public void sendStop() {
        if (isConnected()) {
            tvSearch.restorePhoneCommingVolume();
        }
    }

    /**
     * Updates the shelf card, the device object, the database, the TV and the UI with the new
     * name; ignored with no device.
     */
    void changeDeviceName(String name) {
        if (device == null) {
            return;
        }

        shelfCard.postTVShelfCard(isConnected(), name);
        device.setName(name);
        deviceStore.updateName(device);
        tvSearch.setDeviceName(name);
        tvView.bindDevice(device);
    }

    /**
     * Posted on EventBus with true when Wi-Fi becomes available and false when it is lost outside
     * P2P mode.
     */
    public static class WifiStateEvent {
        public boolean connected;

        public WifiStateEvent(boolean connected) {
            this.connected = connected;
        }
    }

    /**
     * Moves network callbacks onto the main looper through eventHandler, where what 1 means
     * available and 2 means lost.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            eventHandler.obtainMessage(1, network).sendToTarget();
        }

        @Override
        public void onLost(Network network) {
            eventHandler.obtainMessage(2, network).sendToTarget();
        }
    };

    /**
     * Handles network and hotspot events in order on the main thread, so their effects on device
     * and the panel do not overlap.
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TvLog.logDebug(TAG, "Recivied EVENT_WIFI_AVAILABLE");
                    // Runs before the running check, so it is updated even after release.
                    ssid = NetworkUtils.getLocalIpv4Address();
                    if (!running) {
                        return;
                    }
                    // Re-read on every availability event, so isCurrentWifiMatched compares
                    // against the network now in use.
                    wifiMac = WifiApHelper.getWifiMac(context);
                    TvLog.logDebug(TAG, "getWifiMac:" + wifiMac);
                    updateShelfCard();
                    startAutoSearch();
                    EventBus.getDefault().post(new WifiStateEvent(true));
                    break;
                case 2:
                    TvLog.logDebug(TAG, "Recivied EVENT_WIFI_LOST");
                    // In P2P mode a Wi-Fi loss leaves the connection alone and posts no
                    // WifiStateEvent.
                    if (isP2pMode()) {
                        TvLog.logDebug(TAG, "p2p connection,return");
                        return;
                    }
                    shelfCard.hideTVShelf();
                    if (isConnected()) {
                        disconnectDevice();
                    }

                    EventBus.getDefault().post(new WifiStateEvent(false));
                    break;
                default:
                    TvLog.logError(TAG, "Recivied unknow event " + msg.what);
                    break;
            }
        }
    };

    /**
     * Turns hotspot state broadcasts into the same messages as the Wi-Fi callback.
     */
    private final BroadcastReceiver wifiApReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // only the last digit of the reported state is compared
                state = state % 10;
                // Values ending in 3 are handled like Wi-Fi becoming available and values ending
                // in 1 like Wi-Fi lost; for example 13 % 10 = 3 sends message 1. A missing extra
                // gives 0 and is ignored.
                if (3 == state) {
                    eventHandler.obtainMessage(1).sendToTarget();
                } else if (1 == state) {
                    eventHandler.obtainMessage(2).sendToTarget();
                }
            }
        }
    };

    /**
     * Skipped while a request is running or without overlay permission; the success path needs a
     * selected device for its model lookup.
     */
    public void takeScreenshot() {
        if (!screenshotManager.checkOverlayPermission() || screenshotting) {
            TvLog.logDebug(TAG, "canTakeScreenshot: " + screenshotManager.checkOverlayPermission()
                    + " isScreenshotting: " + screenshotting);
            return;
        }

        final long startTime = System.currentTimeMillis();
        TvLog.logDebug(TAG, "screenshot start time:" + DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm:ss.SSS"));
        screenshotting = true;

        tvSearch.takeScreenshot(new ThumbnailListener() {
            @Override
            public void onThumbnail(Bitmap bitmap) {
                TvLog.logDebug(TAG, "screenshot onCallback:" + bitmap + " over time:"
                        + (System.currentTimeMillis() - startTime));
                screenshotting = false;
                // A null bitmap counts as a failure and shows the same network error as onFail.
                if (bitmap != null) {
                    showScreenshotWithBg(startTime, device.getModel(), bitmap);
                } else {
                    ToastUtils.showToastResource(R.string.network_error2);
                }
            }

            @Override
            public void onFail(int errorCode) {
                TvLog.logDebug(TAG, "screenshot onFail:" + errorCode);
                screenshotting = false;
                ToastUtils.showToastResource(R.string.network_error2);
            }
        }, false);
    }

    /**
     * The new-task flag lets the dialog activity start from a non-activity context.
     */
    public void openBlackList() {
        Intent appIntent = new Intent(context, OPBlackListDialogActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appIntent);
    }

    /**
     * Requires a non-null panel, so it must not be called after release.
     */
    public void resumePanel() {
        panel.onNone();
    }

    /**
     * Takes the previous device's IP as lastIp, or the new IP when none was selected, then marks
     * the new device selected and connecting and stores it.
     */
    void saveDeviceInfo(OPTVDevice device) {
        lastIp = this.device == null ? device.getIp() : this.device.getIp();
        this.device = device;
        device.setActivated(true);
        device.setSelected(true);
        device.setConnectting();
        tvView.onCurrentDeviceChanged(this.device);
        TvLog.logDebug(TAG, "saveDeviceInfo=" + device.getModel());
        deviceStore.saveDevice(device);
    }

    /**
     * Forwards remote-control events to PlaybackSessionManager: onResult starts a session, onStop
     * pauses, onReset plays, onProgress starts, onPosition updates progress, onSwitch stops and
     * onToggle sets page visibility.
     */
    private final RemoteControlListener connectionListener = new RemoteControlListener() {


        @Override
        public void onResult(int type, int mode, int state, String reason) {
            PlaybackSessionManager.INSTANCE.startSession(type, mode, state, reason);
        }


        @Override
        public void onStop(int type) {
            PlaybackSessionManager.INSTANCE.pause(type);
        }

        @Override
        public void onReset(int type) {
            PlaybackSessionManager.INSTANCE.play(type);
        }

        @Override
        public void onProgress(int type) {
            PlaybackSessionManager.INSTANCE.start(type);
        }

        @Override
        public void onPosition(int total, int current) {
            PlaybackSessionManager.INSTANCE.updateProgress(total, current);
        }

        @Override
        public void onSwitch(int code) {
            PlaybackSessionManager.INSTANCE.stop(code);
        }

        @Override
        public void onToggle(int type, boolean enable) {
            PlaybackSessionManager.INSTANCE.setPageVisible(type, enable);
        }

    };
}
