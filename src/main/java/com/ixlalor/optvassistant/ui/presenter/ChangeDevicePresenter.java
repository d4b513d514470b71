/*
 * Builds and maintains the list of TVs a user can switch to, and handles connecting to one of
 * them. The sources are saved devices from the database, BLE scan results from OPBleManager,
 * peer-to-peer discovery through SeekManager, and devices reported by the shared ControlApi.
 * startSearch empties the per-source lists and schedules updateDeviceListTask for 7 seconds later;
 * that task stops the scans and merges the lists into devices, which the view reads through
 * getDevices. Discovery callbacks that arrive before the merge also add entries to devices
 * directly. A connection goes through ControlApi for network devices, through PairManager pairing
 * and then fetchData for peer-to-peer devices, or through OPBleManager for BLE with a 20-second
 * timeout. One Handler carries every delayed task, and detachView removes them all along with the
 * listeners and the pending network and image requests.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.tv.lib_oaf_connect.p2p.ConnectResultCallback;
import com.heytap.tv.lib_oaf_connect.p2p.PairManager;
import com.heytap.tv.lib_oaf_connect.scan.DeviceFoundListener;
import com.heytap.tv.lib_oaf_connect.scan.SeekManager;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ConnectionListener;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.database.DeviceDao;
import com.ixlalor.optvassistant.manager.DeviceListener;
import com.ixlalor.optvassistant.manager.OPBleManager;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.presenter.net.service.RetrofitService;
import com.ixlalor.optvassistant.presenter.net.service.RxSchedulers;
import com.ixlalor.optvassistant.presenter.net.service.callback.BaseDisposableObserver;
import com.ixlalor.optvassistant.utils.BitmapUtils;
import com.ixlalor.optvassistant.utils.BluetoothUtils;
import com.ixlalor.optvassistant.utils.IndianMemberHelper;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.OptvUtils;
import com.ixlalor.optvassistant.utils.ThreadUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.TvBackgroundCache;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.optvassistant.vod.model.bean.response.TVConfigBean;
import com.ixlalor.tv.ble.BleDevice;
import com.ixlalor.tv.call.api.DisconnectListener;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.ThumbnailListener;
import com.ixlalor.tv.call.api.WifiListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.transport.BleAdvertiser;
import com.ixlalor.tv.call.api.transport.SslContextHolder;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The presenter registers itself with ControlApi and OPBleManager in attachView, with SeekManager
 * in startSearch and with PairManager in startOafPair, so its overridden callbacks can be called
 * by any of them.
 */
public class ChangeDevicePresenter extends BasePresenter<ConnectionListener> implements DeviceListener, DeviceFoundListener,
    ConnectResultCallback {

    private static final String TAG = "OPChangeDevPresenter";

    /**
     * Set when connectDevice starts pairing a peer-to-peer entry, and cleared by onConnectError or
     * by connectDevice's success path; reconnectCurrentOaf reads it.
     */
    private OPTVDevice currentOafDevice;
    private OPBleManager bleManager;
    /**
     * The list the view shows. getDevices hands out this same object, so the merge and every
     * callback that edits it change what the view reads.
     */
    private List<OPTVDevice> devices = new ArrayList<>();
    /**
     * pairedDevices, bleDevices, oafDevices and scannedDevices each collect one source and are all
     * emptied at the start of every search. They are filled by onDeviceRemoved, onDeviceFound,
     * notifyDeviceFound and the database load in startPeerScan, in that order.
     */
    private List<OPTVDevice> pairedDevices = new ArrayList<>();
    private List<OPTVDevice> bleDevices = new ArrayList<>();
    private List<OPTVDevice> oafDevices = new ArrayList<>();
    private List<OPTVDevice> scannedDevices = new ArrayList<>();
    /**
     * Created without a Looper, so it posts to the looper of the thread that built the presenter;
     * every delayed Runnable below runs there.
     */
    private Handler handler = new Handler();
    /**
     * True from startSearch until updateDeviceListTask runs; passed to every updateLoadingState
     * call.
     */
    private boolean searching = false;
    /**
     * Set by connectBleDevice. It decides whether onRefresh closes the BLE dialog on a connect or
     * reports a timeout on a disconnect, and it is cleared once either happens.
     */
    private boolean bleConnecting = false;
    /**
     * True only while a PairManager pairing is in flight; reconnectCurrentOaf cancels a pairing
     * only when this is set.
     */
    private boolean oafPairing = false;
    /**
     * Holds the two config requests from loadBackgroundConfig. Once detachView disposes it, RxJava
     * disposes any request added later as soon as it is added.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Keeps the most recent screenshot target so detachView can clear its Glide request; each
     * showScreenshot call replaces it.
     */
    private CustomTarget<Bitmap> screenshotTarget = null;

    /**
     * Switches the view from the progress view to the content view. It is posted 7 seconds after a
     * merge or after a peer-to-peer join.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!isViewAttached()) {
                return;
            }
            getView().showContentView();
        }
    };
    /**
     * Ends a search by merging the source lists in order: paired, BLE, peer-to-peer, then saved.
     * indexOf compares with equals, so the first source wins. If a TV is in both pairedDevices and
     * bleDevices, the paired entry is kept and the BLE one is dropped.
     */
    private Runnable updateDeviceListTask = new Runnable() {
        @Override
        public void run() {
            if (!isViewAttached()) {
                return;
            }
            // Cleared before updateLoadingState, so the view is told that searching has ended.
            searching = false;
            // Both scans stop here whether the task fired from the timer or was run directly by
            // connectBleDevice.
            bleManager.cancelScan(false);
            SeekManager.getInstance().cancelScan();
            // The copy starts with the paired devices, so they come first in the list.
            List<OPTVDevice> resultDevice = new ArrayList<>(pairedDevices);
            for (OPTVDevice bleTVDevice : bleDevices) {
                if (resultDevice.indexOf(bleTVDevice) == -1) {
                    resultDevice.add(bleTVDevice);
                }
            }
            for (OPTVDevice bleTVDevice : oafDevices) {
                if (resultDevice.indexOf(bleTVDevice) == -1) {
                    resultDevice.add(bleTVDevice);
                }
            }
            // saved devices are only added when no listed device has the same name
            for (OPTVDevice device : scannedDevices) {
                if (resultDevice.indexOf(device) == -1) {
                    // For example, a saved "Living Room" that is not equal to any listed entry is
                    // still dropped if a BLE entry is named "Living Room". A listed entry with an
                    // empty name never blocks a saved one.
                    boolean exist = false;
                    for (OPTVDevice bleTVDevice : resultDevice) {
                        String name = device.getName();
                        String name1 = bleTVDevice.getName();
                        if (!TextUtils.isEmpty(name1) && name1.equals(name)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        resultDevice.add(device);
                    }
                }
            }
            // clear and addAll keep the same list object, so a reference taken from getDevices
            // stays valid.
            devices.clear();
            devices.addAll(resultDevice);
            getView().updateLoadingState(searching);
            getView().showProgressView();

            handler.postDelayed(refreshTask, 7000L);
        }
    };
    /**
     * Posted for 20 seconds when onConnectResult reports that a BLE connect has started. onRefresh
     * and cancelBleConnect remove it once the outcome is known.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isViewAttached()) {
                return;
            }
            getView().onConnectTimeout();
        }
    };

    private BleAdvertiser tvConnectHelper;
    /**
     * A DeviceDao; startPeerScan uses its findAll to load saved devices.
     */
    private DeviceDao bleScanner;
    /**
     * Posted for 20 seconds by shareHotspotViaWifi. If neither the failure callback nor onRefresh
     * removes it first, it turns access off, tells the view and asks ControlApi to refresh the
     * device.
     */
    private Runnable shareHotspotTimeoutTask = new Runnable() {
        @Override
        public void run() {
            TvLog.logDebug(TAG, "shareHotspotViaWifi timeout");
            deviceManager.setAccessEnabled(false);
            if (isViewAttached()) {
                getView().onNetworkChanged();
                ToastUtils.showToastResource(R.string.server_error);
            }
            deviceManager.refreshDevice();
        }
    };
    /**
     * Shared singleton that holds the current device and carries out connects, renames,
     * screenshots and the access toggle. The Runnables above only read it when they run, after
     * this initializer has run.
     */
    private ControlApi deviceManager = ControlModel.getInstance();

    /**
     * Besides the two accepted manufacturer ids, a scan result counts only when its MAC matches
     * the Bluetooth MAC of a listed device, ignoring case, so "aa:bb" matches "AA:BB". On a match,
     * an unnamed scan result takes the listed device's name, which onDeviceFound then relies on.
     */
    private boolean matchKnownDevice(BleDevice device) {
        // these manufacturer ids are accepted without matching a listed device
        if (device.getManufacturerId() == 1839 || device.getManufacturerId() == 1946) {
            return true;
        }

        for (OPTVDevice bleTVDevice : devices) {
            if (bleTVDevice.getBlueMac().equalsIgnoreCase(device.getMac())) {
                if (TextUtils.isEmpty(device.getDevName())) {
                    device.setDevName(bleTVDevice.getName());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Loads saved devices from the database asynchronously, leaves out the current device (matched
     * by equals), and adds the rest to scannedDevices.
     */
    private void startPeerScan() {
        bleScanner.findAll(new DeviceDao.DeviceListCallback() {
            @Override
            public void onDevicesLoaded(List<OPTVDevice> devices) {
                OPTVDevice currentDevice = deviceManager.getCurrentDevice();
                if (currentDevice != null) {
                    devices.remove(currentDevice);
                }
                scannedDevices.addAll(devices);
                // When neither Wi-Fi/AP nor Bluetooth is available, no other source can add
                // anything, so the merge runs now instead of waiting for the 7-second timer.
                if (!NetworkUtil.getInstance().isWifiOrApAvailable(OPTVAssistApp.getAppContext())
                    && !isBluetoothEnabled()) {
                    // Both pending tasks are removed before posting, so only one merge runs and no
                    // refresh from an earlier schedule fires in between.
                    handler.removeCallbacks(updateDeviceListTask);
                    handler.removeCallbacks(refreshTask);
                    handler.post(updateDeviceListTask);
                }
            }
        });
    }

    /**
     * Used for the config requested with false. Glide downloads the image to a file,
     * TvBackgroundCache copies it into its cache, and the path and four margins are stored under
     * the model. The listener returns false so Glide goes on with its own handling.
     */
    private void saveLocalBgImage(TVConfigBean configBean, String model) {
        final Context context = OPTVAssistApp.getAppContext();
        Glide.with(context).downloadOnly().load(configBean.getBg().getBgImage()).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object dataModel, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                File cachedFile = TvBackgroundCache.copyToCache(context, resource);
                // If the copy fails, nothing is stored and any earlier background and margins for
                // the model stay in place.
                if (cachedFile == null) return false;
                TvBackgroundCache.saveTvBackground(context, model, cachedFile.getAbsolutePath());
                // The int casts drop any fractional part of a margin, so 12.7 is stored as 12.
                TvBackgroundCache.saveMargins(OPTVAssistApp.getAppContext(),model,
                    (int) configBean.getBg().getMargin().getLeft(),
                    (int) configBean.getBg().getMargin().getTop(),
                    (int) configBean.getBg().getMargin().getRight(),
                    (int) configBean.getBg().getMargin().getBottom());
                return false;
            }
        }).submit();
    }
    /**
     * Used for the config requested with true. Unlike saveLocalBgImage, it stores the path of
     * Glide's downloaded file without copying it, through the "WithName" variants.
     */
    private void saveRemoteBgImage(TVConfigBean configBean, String model) {
        final Context context = OPTVAssistApp.getAppContext();
        Glide.with(context).downloadOnly().load(configBean.getBg().getBgImage()).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object dataModel, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                TvBackgroundCache.saveTvBackgroundWithName(context, model, resource.getAbsolutePath());
                TvBackgroundCache.saveMarginsWithName(OPTVAssistApp.getAppContext(),model,
                    (int) configBean.getBg().getMargin().getLeft(),
                    (int) configBean.getBg().getMargin().getTop(),
                    (int) configBean.getBg().getMargin().getRight(),
                    (int) configBean.getBg().getMargin().getBottom());
                return false;
            }
        }).submit();
    }

    /**
     * Overlays the TV's screenshot on a background: the model's cached background with its stored
     * margins if one exists, otherwise the default resource with the small default margins. Only
     * the default branch also requests the model's config. The result goes to the listener on the
     * UI thread.
     */
    private void showScreenshot(final long startTime, final String model, final Bitmap screen, final ThumbnailListener listener) {
        Context context = OPTVAssistApp.getAppContext();
        File cachedFile = TvBackgroundCache.getTvBackground(context, model);

        if(cachedFile != null){
            // overlayBitmap reads entries 0 to 3 of this array, so it must hold at least four
            // values.
            int[] margins = TvBackgroundCache.getMargins(context, model);
            screenshotTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Bitmap bitmap = BitmapUtils.overlayBitmap(resource, screen,
                        margins[0],
                        margins[1],
                        margins[2],
                        margins[3]);
                    ThreadUtils.runOnUiThread(() -> listener.onThumbnail(bitmap));
                    TvLog.logDebug(TAG, "screenshot showScreenshot over time:" + (SystemClock.uptimeMillis()-startTime));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            };
            Glide.with(context)
                .asBitmap().load(cachedFile)
                .into(screenshotTarget);
        } else {
            int[] margins = TvBackgroundCache.getSmallDefaultMargins();
            screenshotTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Bitmap bitmap = BitmapUtils.overlayBitmap(resource, screen,
                        margins[0],
                        margins[1],
                        margins[2],
                        margins[3]);
                    ThreadUtils.runOnUiThread(() -> listener.onThumbnail(bitmap));
                    TvLog.logDebug(TAG, "screenshot showScreenshot over time:" + (SystemClock.uptimeMillis()-startTime));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            };
            Glide.with(context)
                .asBitmap().load(TvBackgroundCache.getDefaultBackgroundResId())
                .into(screenshotTarget);
            // Requests the model's configuration so its background images can be saved for later
            // screenshots; this call still uses the default.
            loadBackgroundConfig(model);
        }
    }

    /**
     * Sends two requests for the same model, with flag true and with flag false. Each saves its
     * image only when the response has a non-empty image URL. Business and network errors are
     * ignored, so a failure leaves the cache unchanged.
     */
    private void loadBackgroundConfig(String model) {
        disposables.add(RetrofitService.getInstance().getApi().getTvConfig(model, true)
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(new BaseDisposableObserver<TVConfigBean>() {
                @Override
                protected void onSuccess(TVConfigBean t) throws Exception {
                    if(t.getBg() != null && !TextUtils.isEmpty(t.getBg().getBgImage())){
                        saveRemoteBgImage(t,model);
                    }
                }

                @Override
                protected void onBusinessError(int errCode, String errMsg) throws Exception {

                }

                @Override
                protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception {

                }
            }));
        disposables.add(RetrofitService.getInstance().getApi().getTvConfig(model, false)
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(new BaseDisposableObserver<TVConfigBean>() {
                @Override
                protected void onSuccess(TVConfigBean t) throws Exception {
                    if(t.getBg() != null && !TextUtils.isEmpty(t.getBg().getBgImage())){
                        saveLocalBgImage(t,model);
                    }
                }

                @Override
                protected void onBusinessError(int errCode, String errMsg) throws Exception {

                }

                @Override
                protected void onFailure(Throwable e, boolean isNetWorkError) throws Exception {

                }
            }));
    }

    /**
     * Drops the stored BLE scan result from the current device, so onDeviceFound can attach a
     * fresh one during the new search.
     */
    private void clearCurrentBleDevice() {
        OPTVDevice currentDevice = deviceManager.getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.setBleDevice(null);
        }
    }

    /**
     * oafPairing is set before pair() so it is already true when PairManager calls back into
     * onDeviceJoined or onConnectError through setCallback(this).
     */
    private void startOafPair(DeviceInfo deviceInfo) {
        oafPairing = true;
        PairManager.getInstance()
            .setPairType(8192)
            .setCallback(this)
            .pair(deviceInfo, OPTVAssistApp.getAppContext());
    }

    /**
     * Returns true only when Bluetooth is off or the device is null. Otherwise it returns false,
     * after advertising the device's Bluetooth MAC and showing a toast if an advertiser exists.
     */
    public boolean openTvByBle(OPTVDevice tvDevice) {
        if (!BluetoothUtils.isBluetoothEnabled(OPTVAssistApp.getAppContext()) || tvDevice == null) {
            TvLog.logDebug(TAG, "bleOpenTV fail");
            return true;
        }
        if (tvConnectHelper != null) {
            Context context = OPTVAssistApp.getAppContext();
            String blueMac = tvDevice.getBlueMac();
            ConnectAnalytics.getInstance().traceBtBoot();
            tvConnectHelper.startAdvertising(context, blueMac);
            ToastUtils.showToastResource(R.string.ble_open_tv);
        }
        return false;
    }

    /**
     * Only cancels a pairing that is in flight; it does not start a new one.
     */
    public void reconnectCurrentOaf() {
        if (currentOafDevice != null && oafPairing) {
            PairManager.getInstance().cancelPair(currentOafDevice.getOafDevice());
        } else {
            TvLog.logDebug(TAG, "mCurrentOafDev is null, do nothing");
        }
    }

    /**
     * Ends a BLE connect from this side: the timeout is removed and the scan is stopped, but the
     * view is not told.
     */
    public void cancelBleConnect() {
        bleConnecting = false;
        handler.removeCallbacks(connectTimeoutTask);
        bleManager.cancelScan(false);
    }

    /**
     * Pending merge and refresh tasks and the peer scan are stopped first, so the list is not
     * rebuilt while connecting. A peer-to-peer entry only starts pairing here. onDeviceJoined then
     * builds a new device from the fetched Wi-Fi info and calls this method again, and that call
     * takes the ControlApi path.
     */
    public void connectDevice(final OPTVDevice device) {
        handler.removeCallbacks(updateDeviceListTask);
        handler.removeCallbacks(refreshTask);
        SeekManager.getInstance().cancelScan();
        if (device.isOafDevice()) {
            currentOafDevice = device;
            device.setConnectting();
            startOafPair(device.getOafDevice());
            return;
        }
        // Captured before connecting so that, on success, the device that was connected before
        // goes back into the lists as a choice.
        final OPTVDevice previous = deviceManager.getCurrentDevice();
        deviceManager.connectDevice(device, true, new DoneListener() {
            @Override
            public void onFinished() {
                // After the peer-to-peer path, the scanned entry that started the pairing is
                // removed, because the connected device now stands for it.
                if (currentOafDevice != null) {
                    devices.remove(currentOafDevice);
                    oafDevices.remove(currentOafDevice);
                }
                OPTVDevice current = deviceManager.getCurrentDevice();
                TvLog.logDebug(TAG, "onConnectSuccess code：" + (previous != null ? previous.getName() : null) + "   " + device.getName() + "  "
                    + current.getName());
                // Swaps entries. If X was connected and Y is chosen, Y leaves devices and
                // pairedDevices and X is appended to both.
                devices.remove(device);
                pairedDevices.remove(device);
                if (previous != null) {
                    devices.add(previous);
                    pairedDevices.add(previous);
                }
                if (isViewAttached()) {
                    getView().updateLoadingState(searching);
                }
                currentOafDevice = null;
            }

            @Override
            public void onFailed(int errorCode) {
                // Code 1 only refreshes the UI and leaves the device states and the view as they
                // are.
                if (errorCode == 1) {
                    ControlModel.getInstance().refreshUi();
                    return;
                }
                TvLog.logDebug(TAG, "onConnectFailed code:" + errorCode);
                device.setIDle();
                if (currentOafDevice != null) {
                    currentOafDevice.setIDle();
                }
                if (isViewAttached()) {
                    // Code 100 goes to onSetupFailed, 103 to onNoDeviceFound, and any other code
                    // to onConnectTimeout.
                    switch (errorCode) {
                        case 100:
                            getView().onSetupFailed();
                            break;
                        case 103:
                            getView().onNoDeviceFound();
                            break;
                        default:
                            getView().onConnectTimeout();
                    }
                }
            }
        });
    }

    /**
     * Starts a search window. The merge is scheduled before any check, so it runs after 7 seconds
     * even if no discovery path starts. Up to three paths then start, depending on permissions,
     * radios and network.
     */
    public void startSearch() {
        if (!isViewAttached()) {
            return;
        }
        searching = true;
        pairedDevices.clear();
        bleDevices.clear();
        oafDevices.clear();
        scannedDevices.clear();
        handler.removeCallbacks(updateDeviceListTask);
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(updateDeviceListTask, 7000L);
        clearCurrentBleDevice();
        // Fine location is always required. On Android 12 (S) and later, BLUETOOTH_CONNECT and
        // BLUETOOTH_SCAN are also required, and all of them are folded into this one flag.
        boolean hasLocationPermission = OPTVAssistApp.getAppContext()
            .checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean hasBluetoothPermission =
                OPTVAssistApp.getAppContext()
                    .checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
                    && OPTVAssistApp.getAppContext()
                    .checkSelfPermission("android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
            hasLocationPermission = hasLocationPermission && hasBluetoothPermission;
        }
        boolean wifiOrApCanUse = NetworkUtil.getInstance().isWifiOrApAvailable(OPTVAssistApp.getAppContext());
        // True if either Bluetooth or the GPS provider is off; both peer discovery and the
        // database load need it to be false.
        boolean canNotBle = !isBluetoothEnabled() || !isGpsEnabled();
        boolean oafUnavailable = !IndianMemberHelper.getInstance().isInIndia();
        // Peer discovery needs Android 10 (Q) or later, Bluetooth and GPS on, the permissions
        // above, and IndianMemberHelper's isInIndia returning true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !canNotBle && hasLocationPermission && !oafUnavailable) {
            byte[] uuid = OptvUtils.getP2pUuid();
            SeekManager.getInstance().startPairing(uuid);
            // The listener is set before startScan, so results from this scan reach
            // notifyDeviceFound.
            SeekManager.getInstance().setListener(this);
            SeekManager.getInstance().startScan(OPTVAssistApp.getAppContext(), 0);
        }
        // A ControlApi session starts when Wi-Fi or AP is available, or when PairManager reports
        // P2P state 1.
        if (wifiOrApCanUse || PairManager.getInstance().getP2pState() == 1) {
            deviceManager.startSession();
        }

        // Despite its name, startPeerScan loads saved devices, and it only does so when BLE is
        // usable and advertising is supported.
        if (!canNotBle && NetworkUtil.getInstance().isBluetoothAdvertisingSupported()) {
            startPeerScan();
        }
    }

    public List<OPTVDevice> getDevices() {
        return devices;
    }

    /**
     * A null argument means the current device; the result is false when there is none.
     */
    public boolean isCurrentBle(OPTVDevice otvDevice) {
        if (otvDevice == null) {
            otvDevice = deviceManager.getCurrentDevice();
        }
        return otvDevice != null && otvDevice.isBleDevice();
    }

    public boolean isBluetoothEnabled() {
        return bleManager.isBluetoothEnabled();
    }

    /**
     * Returns false when the location service is unavailable.
     */
    public boolean isGpsEnabled() {
        LocationManager locationManager =
            (LocationManager) OPTVAssistApp.getAppContext()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onDeviceSelected(OPTVDevice device) {
        TvLog.logDebug(TAG, "onDeviceUpdate");
        if (isViewAttached()) {
            getView().setDeviceName(device.getName());
        }
    }


    /**
     * Does nothing when the name is unchanged. Otherwise ControlApi renames the current device.
     */
    public void renameCurrentDevice(String name) {
        OPTVDevice currentDevice = deviceManager.getCurrentDevice();
        if (currentDevice != null && currentDevice.getName().equals(name)) {
            return;
        }
        deviceManager.renameDevice(name);
    }

    /**
     * startTime is taken before the TV is asked, so the logged duration covers the capture, the
     * background load and the overlay. On failure the caller's listener is not called; only a
     * toast is shown.
     */
    public void takeScreenshot(final ThumbnailListener listener) {
        final long startTime = SystemClock.uptimeMillis();
        deviceManager.takeScreenshot(new ThumbnailListener() {
            @Override
            public void onThumbnail(final Bitmap bitmap) {
                ConnectAnalytics.getInstance().traceScreenshot(bitmap);
                OPTVDevice currentDevice = deviceManager.getCurrentDevice();
                // If the current device is gone by the time the image arrives, the caller's
                // listener is never called.
                if (currentDevice == null) {
                    TvLog.logDebug(TAG, "current device is null");
                    return;
                }
                showScreenshot(startTime, currentDevice.getModel(), bitmap, listener);
            }

            @Override
            public void onFailed(int errorCode) {
                ConnectAnalytics.getInstance().traceScreenshotFailure();
                TvLog.logDebug(TAG, "screenshot error code:" + errorCode);
                ToastUtils.showToastResource(R.string.screenshot_error);
            }
        });
    }

    /**
     * Turns access on and, only while the view is attached, shows a waiting dialog and posts the
     * 20-second timeout. It then sends the hotspot config through queryAppDetail. On success the
     * timeout stays posted until onRefresh sees the device connected with access still on. On
     * failure the timeout is removed and access is turned off at once.
     */
    public void shareHotspotViaWifi() {
        if (deviceManager.getCurrentDevice() == null) {
            return;
        }
        TvLog.logDebug(TAG, "shareHotspotViaWifi start");
        deviceManager.setAccessEnabled(true);
        if (isViewAttached()) {
            TvLog.logDebug(TAG, "shareHotspotViaWifi showLoading");
            getView().showWaitingDialog();
            handler.postDelayed(shareHotspotTimeoutTask, 20000L);
        }
        final Context context = OPTVAssistApp.getAppContext();
        final String config = WifiApHelper.getWifiApConfig(context);
        deviceManager.queryAppDetail(config, new DisconnectListener() {
            @Override
            public void onDisconnect() {
                TvLog.logDebug(TAG, "shareHotspotViaWifi success, then enable hotspot and connect");
                // The phone's hotspot is turned on with the same config that was sent.
                WifiApHelper.enableWifiAp(context, config, true);
            }

            @Override
            public void onFailed(int errorCode) {
                TvLog.logDebug(TAG, "shareHotspotViaWifi fail");
                handler.removeCallbacks(shareHotspotTimeoutTask);
                deviceManager.setAccessEnabled(false);
                if (isViewAttached()) {
                    getView().onNetworkChanged();
                    ToastUtils.showToastResource(R.string.server_error);
                }
            }
        });
    }

    /**
     * A null argument means the current device. The pending merge is removed first, so when a scan
     * is running the direct run below is the only merge. refreshTask is removed after that run
     * because the run posts it, which keeps the view on the progress screen during the connect.
     */
    public void connectBleDevice(OPTVDevice otvDevice) {
        OPTVDevice currentDevice = otvDevice;
        if (currentDevice == null) {
            currentDevice = deviceManager.getCurrentDevice();
        }
        getView().showProgressDialog();
        bleConnecting = true;
        handler.removeCallbacks(updateDeviceListTask);
        if (bleManager.isScanning()) {
            updateDeviceListTask.run();
        }
        handler.removeCallbacks(refreshTask);
        bleManager.connect(currentDevice);
    }

    /**
     * Despite its name, this adds or updates a device reported by ControlApi. If the reported
     * device is the current connected one, only its name is synced.
     */
    @Override
    public void onDeviceRemoved(OPTVDevice device) {
        if (!isViewAttached()) {
            return;
        }
        OPTVDevice current = deviceManager.getCurrentDevice();
        if (current != null && current.equals(device)) {
            if (!current.getName().equals(device.getName())) {
                getView().setDeviceName(device.getName());
                current.setName(device.getName());
            }
            if (current.isConnected()) {
                return;
            }
        }
        if (!pairedDevices.contains(device)) {
            pairedDevices.add(device);
        }
        if (!devices.contains(device)) {
            devices.add(device);
            getView().updateLoadingState(searching);
        } else {
            // A BLE or peer-to-peer entry is replaced in place by the reported entry, so it keeps
            // its position. With [A(BLE), B], a report of A puts it at index 0.
            int idx = devices.indexOf(device);
            OPTVDevice otvDevice = devices.get(idx);
            otvDevice.setSearchable(true);
            if (otvDevice.isBleDevice() || otvDevice.isOafDevice()) {
                devices.remove(otvDevice);
                devices.add(idx, device);
                getView().updateLoadingState(searching);
            }
        }
    }

    /**
     * Ends a pairing that failed. Code 2017 shows a toast and onNoDeviceFound; any other code is
     * logged and reported as a timeout.
     */
    @Override
    public void onConnectError(int errCode, String msg) {
        oafPairing = false;
        currentOafDevice.setIDle();
        currentOafDevice = null;
        if (errCode == 2017) {
            ToastUtils.showToastResource(R.string.invaild_auth);
            if (isViewAttached()) {
                getView().onNoDeviceFound();
            }
            return;
        }

        TvLog.logDebug(TAG, "##pairfail errCode: " + errCode + " msg: " + msg);

        if (isViewAttached()) {
            getView().onConnectTimeout();
        }
    }

    /**
     * Handles a BLE scan result. It must pass matchKnownDevice and have a name. The current device
     * only gets the fresh BLE data and is not listed again. Otherwise the result is added to or
     * updated in bleDevices and devices.
     */
    @Override
    public void onDeviceFound(BleDevice device) {
        if (!isViewAttached()) {
            return;
        }

        boolean isOPDevice = matchKnownDevice(device);
        if (!isOPDevice){
            return;
        }

        // matchKnownDevice may already have filled the name, so an empty name here means neither
        // the scan nor a listed device had one.
        if (TextUtils.isEmpty(device.getDevName())) {
            return;
        }
        OPTVDevice current = deviceManager.getCurrentDevice();
        OPTVDevice otvDevice = new OPTVDevice(device);
        if (current != null && current.equals(otvDevice)) {
            current.setBleDevice(device);
            return;
        }

        if (!bleDevices.contains(otvDevice)) {
            bleDevices.add(otvDevice);
        } else {
            bleDevices.get(bleDevices.indexOf(otvDevice)).setName(device.getDevName());
        }
        if (!devices.contains(otvDevice)) {
            devices.add(otvDevice);
            getView().updateLoadingState(searching);
        } else {
            int idx = devices.indexOf(otvDevice);
            OPTVDevice tvDevice = devices.get(idx);
            // A listed entry's name is overwritten only if it is not yet searchable or is itself a
            // BLE entry. Other entries keep their names, but the view is not updated for them.
            if (!tvDevice.isSearchable()) {
                tvDevice.setName(device.getDevName());
                tvDevice.setSearchable(true);
                getView().updateLoadingState(searching);
            } else if (tvDevice.isBleDevice()) {
                tvDevice.setName(device.getDevName());
                getView().updateLoadingState(searching);
            }
        }
    }

    public boolean isConnected() {
        OPTVDevice device = deviceManager.getCurrentDevice();
        return device != null && device.isConnected();
    }

    /**
     * Syncs the view with the current device. When connected, it reports the connection, ends a
     * pending BLE connect and ends an enabled access state. When not connected, it stays silent
     * during a connect or while access is enabled; otherwise it reports the disconnect and, for a
     * pending BLE connect, a timeout.
     */
    @Override
    public void onRefresh() {
        OPTVDevice current = deviceManager.getCurrentDevice();
        if (!isViewAttached() || current == null) {
            return;
        }
        TvLog.logDebug(TAG, "OnDeviceChange:" + current.isConnected() + ", mBleConnect:" + bleConnecting
            + ", mConnectTypeChange:" + deviceManager.isEnabled());
        if (current.isConnected()) {
            getView().onDeviceConnected(current);
            if (bleConnecting) {
                bleConnecting = false;
                handler.removeCallbacks(connectTimeoutTask);
                // The BLE connect worked: onDeviceConnected above shows the TV, and this closes
                // the connecting dialog.
                getView().onSearchCancelled();
            }
            // This connected branch is where a hotspot share started by shareHotspotViaWifi ends:
            // the timeout is removed, access is turned off and a message is shown.
            if (deviceManager.isEnabled()) {
                handler.removeCallbacks(shareHotspotTimeoutTask);
                deviceManager.setAccessEnabled(false);
                getView().onNetworkChanged();
                ToastUtils.showToastResource(R.string.server_error2);
            }
            return;
        }
        if (current.isConnectting() || deviceManager.isEnabled()) {
            return;
        }
        getView().onDeviceDisconnected(current);
        if (bleConnecting) {
            bleConnecting = false;
            handler.removeCallbacks(connectTimeoutTask);
            getView().onConnectTimeout();
        }
    }

    /**
     * Pairing succeeded. The P2P IP is stored in the static SslContextHolder.certificatePassword
     * before fetchData is called with the same IP. A successful fetch feeds connectDevice with a
     * device marked as P2P.
     */
    @Override
    public void onDeviceJoined(DeviceInfo deviceInfo) {
        TvLog.logDebug(TAG, "pairSuccess");
        oafPairing = false;
        TvLog.logDebug(TAG, "deviceInfo ip: " + deviceInfo.getP2pIp() + "  " + deviceInfo.getLANIp());
        SslContextHolder.certificatePassword = deviceInfo.getP2pIp();
        deviceManager.fetchData(deviceInfo.getP2pIp(), new WifiListener() {
            @Override
            public void onWifiDevice(WifiDeviceInfo deviceInfo) {
                TvLog.logDebug(TAG, "start connect p2p devices");
                deviceInfo.setP2pDevice(true);
                OPTVDevice device = new OPTVDevice(deviceInfo, true);
                connectDevice(device);
            }

            @Override
            public void onFailed(int errorCode) {
                TvLog.logDebug(TAG, "connect p2p devices onFail");
                ToastUtils.showToastThrottled("connect failed");
                if (isViewAttached()) {
                    getView().onConnectTimeout();
                }
            }
        });
        // Posted whatever fetchData returns, so the content view comes back after 7 seconds either
        // way.
        handler.postDelayed(refreshTask, 7000L);
    }

    /**
     * On true, a slow-connect message is shown, the device becomes ControlApi's current device if
     * it is not already, and the 20-second timeout starts; onRefresh then reports the outcome. On
     * false, the BLE connect ends and the dialog closes.
     */
    @Override
    public void onConnectResult(boolean result, OPTVDevice device) {
        if (!isViewAttached()) {
            return;
        }
        if (result) {
            getView().showSlowConnectMessage();
            if (!device.equals(deviceManager.getCurrentDevice())) {
                deviceManager.setDevice(device);
            }
            handler.postDelayed(connectTimeoutTask, 20000L);
        } else {
            bleConnecting = false;
            getView().onSearchCancelled();
        }
    }

    @Override
    public void notifyDeviceFound(DeviceInfo deviceInfo) {
        TvLog.logIfDebug(TAG,
            "getLANIp: " + deviceInfo.getLANIp() + "  getP2pIp: " + deviceInfo.getP2pIp() + " name: "
                + deviceInfo.getName() + " deviceId: " + com.heytap.accessory.utils.OafDeviceIdFormatter.format(deviceInfo.getDeviceId()) + " blemac: "
                + deviceInfo.getBleMac() + " btmac: " + deviceInfo.getBtMac());
        if (!isViewAttached()) {
            return;
        }
        OPTVDevice current = deviceManager.getCurrentDevice();
        // The connected current device is skipped, matched on its Bluetooth MAC against the
        // reported BLE MAC by exact string comparison.
        if (current != null && current.isConnected() && current.getBlueMac().equals(deviceInfo.getBleMac())) {
            return;
        }
        if (TextUtils.isEmpty(deviceInfo.getName())) {
            return;
        }
        OPTVDevice device = new OPTVDevice(deviceInfo);
        // On repeat reports, the stored entry gets the latest name and DeviceInfo, so a later
        // pairing uses fresh data.
        if (!oafDevices.contains(device)) {
            oafDevices.add(device);
        } else {
            oafDevices.get(oafDevices.indexOf(device)).setName(deviceInfo.getName());
            oafDevices.get(oafDevices.indexOf(device)).setOafDevice(deviceInfo);

        }
        if (!devices.contains(device)) {
            devices.add(device);
            getView().updateLoadingState(searching);
        } else {
            // Unlike onDeviceFound, an entry that is already listed always takes the reported name
            // and is marked searchable, whatever its source.
            int idx = devices.indexOf(device);
            OPTVDevice tvDevice = this.devices.get(idx);
            tvDevice.setName(deviceInfo.getName());
            tvDevice.setSearchable(true);
            getView().updateLoadingState(searching);
            if (tvDevice.isOafDevice()) {
                TvLog.logDebug(TAG, "Device: " + device.getName() + " already exists");
            } else {
                TvLog.logDebug(TAG, "Device: " + device.getName() + " already has Wifi one");
            }
        }
    }


    /**
     * Undoes attachView and startSearch. It unregisters from ControlApi and the BLE manager,
     * empties the shown list, stops both scans, disposes the config requests and clears the
     * pending screenshot load.
     */
    @Override
    public void detachView() {
        super.detachView();
        deviceManager.removeDeviceListener(this);
        devices.clear();
        // A null token removes every pending Runnable and message on this Handler, covering the
        // merge, refresh and all three timeouts.
        handler.removeCallbacksAndMessages(null);
        bleManager.setCallback(null);
        bleManager.cancelScan(true);
        SeekManager.getInstance().cancelScan();
        disposables.dispose();
        if(screenshotTarget != null && screenshotTarget.getRequest() != null){
            screenshotTarget.getRequest().clear();
        }
    }

    /**
     * Passes the error code to the view's onStartModeSelected while a view is attached.
     */
    @Override
    public void onError(int error) {
        if (!isViewAttached()) {
            return;
        }
        getView().onStartModeSelected(error);
    }

    /**
     * Only the BLE manager uses the given context; the database and advertiser objects are built
     * without it. No listeners are registered here.
     */
    public ChangeDevicePresenter(Context context) {
        bleManager = new OPBleManager(context);
        bleScanner = new DeviceDao(OPTVAssistApp.getAppContext());
        tvConnectHelper = new BleAdvertiser();
    }

    /**
     * onRefresh runs right after registering with ControlApi, so the view starts from the current
     * connection state. The BLE callback is set last.
     */
    @Override
    public void attachView(ConnectionListener view) {
        super.attachView(view);
        deviceManager.addDeviceListener(this);
        onRefresh();
        bleManager.setCallback(this);
    }
}
