/*
 * Drives the TV discovery screen by gathering candidates into separate lists: devices reported
 * through onDeviceRemoved, BLE scan hits, OAF scan hits and the stored device list. Seven seconds
 * after startSearch, refreshTask merges these lists into devices, which is the list the view
 * renders. A connect then takes one of three paths: BLE pairing through OPBleManager, which ends
 * in onConnectResult and a 20 second timeout; OAF pairing through PairManager, which ends in
 * onDeviceJoined or onConnectError; or a direct ControlModel connect. The three delayed tasks
 * share one Handler, and most callbacks reach the view only while it is attached. detachView
 * cancels all the tasks and both scans.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.utils.OafDeviceIdFormatter;
import com.heytap.tv.lib_oaf_connect.p2p.ConnectResultCallback;
import com.heytap.tv.lib_oaf_connect.p2p.PairManager;
import com.heytap.tv.lib_oaf_connect.scan.DeviceFoundListener;
import com.heytap.tv.lib_oaf_connect.scan.SeekManager;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.FindDeviceView;
import com.ixlalor.optvassistant.database.DeviceDao;
import com.ixlalor.optvassistant.manager.DeviceListener;
import com.ixlalor.optvassistant.manager.OPBleManager;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.utils.BluetoothUtils;
import com.ixlalor.optvassistant.utils.IndianMemberHelper;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.OptvUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.ble.BleDevice;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.WifiListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.transport.BleAdvertiser;
import com.ixlalor.tv.call.api.transport.SslContextHolder;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FindDevicePresenter extends BasePresenter<FindDeviceView> implements DeviceListener, DeviceFoundListener, ConnectResultCallback {
    /**
     * Runs the BLE scan and the BLE connect. This presenter is its callback from attachView until
     * detachView.
     */
    private OPBleManager bleManager;
    ControlApi deviceManager = ControlModel.getInstance();
    /**
     * The merged list the view renders. getDevices hands out this same instance, so every add,
     * remove or clear made here is what the view shows after the next notifyDeviceChanged.
     */
    private List<OPTVDevice> devices = new ArrayList<>();
    /**
     * Per-channel results. Each startSearch clears them, and refreshTask merges them in this
     * order: entries from onDeviceRemoved, then BLE, then OAF, then stored Wi-Fi entries.
     */
    private List<OPTVDevice> searchedDevices = new ArrayList<>();
    private List<OPTVDevice> bleDevices = new ArrayList<>();
    private List<OPTVDevice> oafDevices = new ArrayList<>();
    private List<OPTVDevice> wifiDevices = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so the
     * three Runnables below run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * True from connectBleDevice until the BLE connect ends through onRefresh, a failed
     * onConnectResult or cancelBleConnecting. It tells onRefresh whether connectTimeoutTask must
     * be removed.
     */
    private boolean bleConnecting;
    private BleAdvertiser bleConnector;

    /**
     * The OAF device being paired. connectDevice sets it, onConnectError marks it idle and clears
     * it, and cancelOafPairing sends a cancel only while it and oafPairing are both set.
     */
    private OPTVDevice currentDevice;
    private boolean oafPairing;
    /**
     * Source of the stored device list that startWifiSearch loads.
     */
    private DeviceDao discoveryManager;

    // merges the results of all discovery channels and shows them
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!isViewAttached()) return;

            // Stops the BLE and OAF scans before merging; the per-channel lists below keep
            // whatever they had collected.
            bleManager.cancelScan(false);
            SeekManager.getInstance().cancelScan();

            // Earlier channels win: an entry is appended only if no equal entry (by
            // OPTVDevice.equals) is already present. A TV seen both by the session and by BLE
            // therefore appears once, as the session entry.
            List<OPTVDevice> results = new ArrayList<>(searchedDevices);
            for(OPTVDevice device : bleDevices){
              if(results.indexOf(device) == -1)
                  results.add(device);
            }
            for(OPTVDevice device : oafDevices){
                if(results.indexOf(device) == -1)
                    results.add(device);
            }
            // Stored Wi-Fi entries are also dropped when an already merged entry has the same
            // non-empty name. For example, a stored "Living Room" is skipped if BLE already found
            // a TV named "Living Room", even when the two objects are not equal.
            for(OPTVDevice device : wifiDevices){
                if(results.indexOf(device) == -1) {
                    boolean same = false;
                    for (OPTVDevice device2 : results) {
                        String name = device.getName();
                        String name2 = device2.getName();
                        if (TextUtils.isEmpty(name2)) continue;
                        if (name2.equals(name)) {
                            same = true;
                            break;
                        }
                    }
                    if(!same)
                        results.add(device);
                }
            }

            // Refills the view's list in place rather than swapping the reference, since
            // getDevices returns this instance.
            devices.clear();
            devices.addAll(results);

            getView().notifyDeviceChanged();

            // Only searchable entries decide between showDeviceList and resetToIdle. Non-searchable
            // ones stay in the list.
            List<OPTVDevice> searchedList = new ArrayList<>();
            for (OPTVDevice device : devices) {
                if (device.isSearchable())
                    searchedList.add(device);
            }
            if (searchedList.size() > 0) {
                getView().showDeviceList();
            } else {
                getView().resetToIdle();
            }

            // Each completed refresh arms searchTimeoutTask, which asks the view to refresh seven
            // seconds later.
            handler.postDelayed(searchTimeoutTask, 7000);
        }
    };
    /**
     * Fires seven seconds after a refresh or an OAF join and only asks an attached view to
     * refresh. startSearch, connectBleDevice, connectDevice and detachView remove it.
     */
    private Runnable searchTimeoutTask = new Runnable() {//timeout
        @Override
        public void run() {
            if(isViewAttached())
                getView().refreshDevices();
        }
    };
    /**
     * Armed for 20 seconds by a successful onConnectResult. onRefresh removes it once the BLE
     * connect ends, and cancelBleConnecting and detachView remove it too. If it fires first, the
     * view gets onConnectFail.
     */
    private Runnable connectTimeoutTask = new Runnable() {//click item and connect timeout;
        @Override
        public void run() {
            TvLog.logError("OPFindDevPresenter","Shared wifi success ,but connect tv timeout after 20000 ms.");
            if (!isViewAttached())return;
            getView().onConnectFail();
        }
    };

    /**
     * The given context goes only to OPBleManager; DeviceDao gets the application context.
     */
    public FindDevicePresenter(Context context) {
        bleManager = new OPBleManager(context);
        discoveryManager = new DeviceDao(OPTVAssistApp.getAppContext());
        bleConnector = new BleAdvertiser();
    }

    @Override
    public void attachView(FindDeviceView view) {
        // Registers this presenter with ControlModel and as the OPBleManager callback; detachView
        // undoes both.
        super.attachView(view);
        deviceManager.addDeviceListener(this);
        bleManager.setCallback(this);
    }

    public boolean isConnected() {
        // Connected here only means ControlModel holds a current device, whatever that device's
        // own state is.
        return deviceManager.getCurrentDevice() != null;
    }

    public boolean isCurrentDeviceSupported() {
        OPTVDevice optvDevice = deviceManager.getCurrentDevice();
        return optvDevice != null &&
                (optvDevice.isAboveOTA3() || optvDevice.is55UTV());
    }

    public boolean isDeviceBound() {
        return deviceManager.isSessionAlive();
    }

    public void connectBleDevice(OPTVDevice optvDevice) {
        getView().showConnectingDialog();
        bleConnecting = true;
        // The pending refresh is dropped first. If the BLE scan is still active, the refresh runs
        // once now instead, which merges what was found and stops both scans. The
        // searchTimeoutTask that this run posts is removed right after, so no refresh request
        // follows during the connect.
        handler.removeCallbacks(refreshTask);
        if(bleManager.isScanning()){
            refreshTask.run();
        }
        handler.removeCallbacks(searchTimeoutTask);
        // The outcome arrives in onConnectResult.
        bleManager.connect(optvDevice);
    }

    @Override
    public void onDeviceRemoved(OPTVDevice optvDevice) {
        if (!isViewAttached()) return;
        // Records the device in searchedDevices and appends it to the shown list if it is new. If
        // an equal entry is already shown, that entry is marked searchable. A BLE or OAF entry is
        // then replaced at the same index by this device, while an entry of any other kind stays
        // as it is, without a notify.
        if (!searchedDevices.contains(optvDevice)) {
            searchedDevices.add(optvDevice);
        }
        if (!devices.contains(optvDevice)) {
            devices.add(optvDevice);
            getView().notifyDeviceChanged();
        } else {
            int index = devices.indexOf(optvDevice);
            OPTVDevice bleDevice = devices.get(index);
            bleDevice.setSearchable(true);
            if (!bleDevice.isBleDevice() && !bleDevice.isOafDevice()) {
                return;
            }
            devices.remove(bleDevice);
            devices.add(index, optvDevice);
            getView().notifyDeviceChanged();
        }
    }

    @Override
    public void onConnectError(int code, String message) {
        TvLog.logDebug("OPFindDevPresenter","pairmanager pairfail errCode: "+code+" msg: "+message);
        oafPairing = false;
        TvLog.logDebug("OPFindDevPresenter", "##PairManager set device idle:");
        // Marks the paired device idle and forgets it, so a later cancelOafPairing sends nothing.
        if(currentDevice != null){
            currentDevice.setIDle();
            currentDevice = null;
        }
        // Code 2017 shows the p2p_wifi_discon string and asks the view to retry; every other code
        // is reported as a plain failure.
        if (code == 2017) {
            ToastUtils.showToastResource(R.string.p2p_wifi_discon);
            if (isViewAttached()) {
                getView().onConnectRetry();
            }
        } else {
            TvLog.logDebug("OPFindDevPresenter","##pairfail errCode: "+code+" msg: "+message);
            if (isViewAttached()) {
                getView().onConnectFail();
            }
        }
    }

    @Override
    public void onDeviceJoined(DeviceInfo deviceInfo) {
        TvLog.logDebug("OPFindDevPresenter", "pairSuccess");
        TvLog.logDebug("OPFindDevPresenter", "pairmanager pairSuccess, deviceInfo ip: " + deviceInfo.getP2pIp() + "  " + deviceInfo.getLANIp());
        oafPairing = false;
        // Stores the joined TV's P2P address globally before fetchData queries that address for
        // device info.
        SslContextHolder.p2pIp = deviceInfo.getP2pIp();
        deviceManager.fetchData(deviceInfo.getP2pIp(), new WifiListener() {
            @Override
            public void onDeviceInfo(WifiDeviceInfo info) {
                TvLog.logDebug("OPFindDevPresenter", "pairmanager start connect p2p devices: " + info.getVersionCode() + " ip: " + info.getIp()
                        + "  p2pip: " + info.getP2pIp());
                info.setP2pDevice(true);
                // Wraps the fetched info as a P2P device and hands it to connectDevice, which
                // starts the actual connection.
                connectDevice(new OPTVDevice(info, true));
            }

            @Override
            public void onFail(int code) {
                TvLog.logDebug("OPFindDevPresenter", "connect p2p devices onFail");
                // Unlike onConnectError, this only marks currentDevice idle and does not clear it.
                if (currentDevice != null) {
                    currentDevice.setIDle();
                }
                if (isViewAttached()) {
                    getView().onConnectFail();
                }
                ToastUtils.showToast("connect failed");
            }
        });
        // Arms searchTimeoutTask whether or not fetchData has answered yet.
        handler.postDelayed(searchTimeoutTask, 7000);
    }

    @Override
    public void onDeviceFound(BleDevice bleDevice) {
        if(!isViewAttached())
            return;
        // Drops advertisers that are not recognised. matchKnownBleDevice can fill in a missing
        // name, which is why the empty-name check comes after it.
        if(!matchKnownBleDevice(bleDevice)){
            return;
        }
        if(TextUtils.isEmpty(bleDevice.getDevName())){
            return;
        }
        // Upserts into bleDevices by equality, and refreshes the name of an existing entry.
        OPTVDevice optvDevice = new OPTVDevice(bleDevice);
        if(!bleDevices.contains(optvDevice)){
            bleDevices.add(optvDevice);
        }else{
            bleDevices.get(bleDevices.indexOf(optvDevice)).setName(bleDevice.getDevName());
        }

        // In the shown list, a new device is appended. An existing entry that is not searchable is
        // renamed and marked searchable. A searchable BLE entry is only renamed. A searchable
        // entry of another kind is left untouched, with no notify.
        if (!devices.contains(optvDevice)) {
            devices.add(optvDevice);
            getView().notifyDeviceChanged();
        } else {
            int index = devices.indexOf(optvDevice);
            OPTVDevice device = devices.get(index);
            if(!device.isSearchable()){//just update
                device.setName(bleDevice.getDevName());
                device.setSearchable(true);
                getView().notifyDeviceChanged();
            } else if(device.isBleDevice()){
                device.setName(bleDevice.getDevName());
                getView().notifyDeviceChanged();
            }

        }
    }

    /**
     * Accepts any advertiser with manufacturer id 1839 or 1946 outright. Otherwise the scanned MAC
     * must match, ignoring case, the BLE MAC of an entry already in the shown list; that entry's
     * name is then copied onto a nameless advertisement.
     */
    private boolean matchKnownBleDevice(BleDevice bleDevice) {
        if(bleDevice.getManufacturerId() == 1839 || bleDevice.getManufacturerId() == 1946) return true;
        for(OPTVDevice device : devices){
            if(device.getBlueMac().equalsIgnoreCase(bleDevice.getMac())) {
                if(TextUtils.isEmpty(bleDevice.getDevName())){
                    bleDevice.setDevName(device.getName());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyDeviceFound(DeviceInfo deviceInfo) {
        TvLog.logIfDebug("OPFindDevPresenter","getLANIp: "+deviceInfo.getLANIp()+"  getP2pIp: "+deviceInfo.getP2pIp()+" name: "+deviceInfo.getName()
        +" deviceId: "+OafDeviceIdFormatter.format(deviceInfo.getDeviceId()) +" blemac: "+deviceInfo.getBleMac()+" btmac: "+deviceInfo.getBtMac());
        if(!isViewAttached())
            return;
        // Drops OAF devices without a name before they reach any list.
        if(TextUtils.isEmpty(deviceInfo.getName())){
            return;
        }
        OPTVDevice oafDevice = new OPTVDevice(deviceInfo);
        // Upserts into oafDevices, and refreshes both the name and the OAF device info of an
        // existing entry.
        if(!oafDevices.contains(oafDevice)){
            oafDevices.add(oafDevice);
        }else{
            oafDevices.get(oafDevices.indexOf(oafDevice)).setName(deviceInfo.getName());
            oafDevices.get(oafDevices.indexOf(oafDevice)).setOafDevice(deviceInfo);
        }
        // A new device is appended. An existing shown entry is renamed first. If it was not
        // searchable, it is removed and the OAF entry is appended at the end of the list, not at
        // the old index. Otherwise only the view is notified, and the rest just logs.
        if (!devices.contains(oafDevice)) {
            devices.add(oafDevice);
            getView().notifyDeviceChanged();
        } else {
            int index = devices.indexOf(oafDevice);
            OPTVDevice bleDevice = devices.get(index);
            bleDevice.setName(deviceInfo.getName());
            if (!bleDevice.isSearchable()) {
                devices.remove(bleDevice);
                devices.add(oafDevice);
                getView().notifyDeviceChanged();
                return;
            } else {
                getView().notifyDeviceChanged();
            }
            if (bleDevice.isOafDevice()) {
                TvLog.logDebug("OPFindDevPresenter", "Device: " + oafDevice.getName() + " already exists");
                return;
            }
            TvLog.logDebug("OPFindDevPresenter", "Device: " + oafDevice.getName() + " already has Wifi one");
        }
    }

    public void cancelOafPairing(){
        // Sends a cancel only while currentDevice is set and the pair started by startOafPair has
        // not reported back through onDeviceJoined or onConnectError.
        if(currentDevice != null && oafPairing){
            PairManager.getInstance().cancelPair(currentDevice.getOafDevice());
        }else {
            TvLog.logDebug("OPFindDevPresenter", "mCurrentOafDev is null, do nothing");
        }
    }

    public void cancelBleConnecting() {
        // Undoes the flag and timeout that a BLE connect set up, and stops the BLE manager's scan.
        bleConnecting = false;
        handler.removeCallbacks(connectTimeoutTask);
        bleManager.cancelScan(false);
    }

    @Override
    public void onRefresh() {
        OPTVDevice current = deviceManager.getCurrentDevice();
        // There is nothing to report without a view or a current device.
        if(!isViewAttached() || current == null){
            TvLog.logDebug("OPFindDevPresenter","###PairManager info "+current);
            return;
        }
        TvLog.logDebug("OPFindDevPresenter", "OnDeviceChange:" + current.isConnected() + " mBleConnect:" + bleConnecting);
        // When connected, a BLE connect in progress is finished with updateState(1) and its
        // timeout removed, then success is reported. When neither connected nor connecting, any
        // BLE connect is abandoned and failure is reported. While still connecting nothing
        // happens, which leaves the outcome to connectTimeoutTask.
        if(current.isConnected()){
            if(bleConnecting) {
                bleConnecting = false;
                deviceManager.updateState(1);
                handler.removeCallbacks(connectTimeoutTask);
            }
            getView().onConnectSuccess();
        }else if(!current.isConnectting()){
            if(bleConnecting) {
                bleConnecting = false;
                handler.removeCallbacks(connectTimeoutTask);
            }
            getView().onConnectFail();
        }
    }

    public boolean isLocationEnabled() {
        // Checks only the GPS provider, so a phone with only network location on counts as
        // disabled.
        LocationManager service = (LocationManager) OPTVAssistApp.getAppContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        if(service == null) return false;
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    public boolean isBleEnabled(){
        return bleManager.isBluetoothEnabled();
    }

    @Override
    public void detachView() {
        super.detachView();
        deviceManager.removeDeviceListener(this);
        // Only the shown list is cleared here; the next startSearch clears the per-channel lists.
        devices.clear();
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(searchTimeoutTask);
        handler.removeCallbacks(connectTimeoutTask);
        bleManager.setCallback(null);
        bleManager.cancelScan(true);
        SeekManager.getInstance().cancelScan();
    }

    @Override
    public void onConnectResult(boolean succeed, OPTVDevice device) {
        if (!isViewAttached()) return;
        // On success, the device goes to ControlModel and has 20 seconds to report connected
        // through onRefresh. On failure, the BLE connect ends and the view offers a reconnect.
        if (succeed) {
            getView().updateConnectingMessage();
            deviceManager.setDevice(device);
            handler.postDelayed(connectTimeoutTask, 20000);
        } else {
            bleConnecting = false;
            getView().onReconnect();
        }
    }

    public void connectDevice(OPTVDevice device) {
        // Removes the pending merge and refresh request and stops the OAF scan before connecting,
        // so neither task runs during the connect.
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(searchTimeoutTask);

        SeekManager.getInstance().cancelScan();

        // OAF devices go through PairManager. Any existing P2P link is dropped first. Wi-Fi must
        // be enabled, or the method returns after a toast with no view callback. The device is
        // marked connecting before pairing starts, and onConnectError marks it idle again.
        if (device.isOafDevice()) {
            PairManager.getInstance().disconnect();
            if(!NetworkUtil.getInstance().isWifiEnabled()){
                ToastUtils.showToastResource(R.string.wifi_unavailable);
                return;
            }
            TvLog.logDebug("OPFindDevPresenter", "##PairManager set device: "+device);
            currentDevice = device;
            currentDevice.setConnectting();
            startOafPair(device.getOafDevice());
            return;
        }
        // Every other device connects through ControlModel.
        deviceManager.connectDevice(device, true, new DoneListener() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onConnectFailed(int code) {
                TvLog.logDebug("OPFindDevPresenter", "onConnectFailed code：" + code);
                // Code 1 only refreshes the UI and leaves device states alone. Any other code
                // marks the device and any pending OAF device idle, then maps 100 to a timeout,
                // 103 to a retry and the rest to a failure.
                if(code == 1){
                    ControlModel.getInstance().refreshUi();
                    return;
                }
                device.setIDle();
                if(currentDevice != null){
                    currentDevice.setIDle();
                }
                if (isViewAttached()) {
                    if (code == 100) {
                        getView().onConnectTimeout();
                    } else if (code == 103) {
                        getView().onConnectRetry();
                    } else{
                        getView().onConnectFail();
                    }
                }
            }
        });
        // Runs right after the connect starts, without waiting for the listener.
        deviceManager.updateState(1);
    }

    /**
     * The flag is set before pairing starts so that onConnectError and onDeviceJoined can reset
     * it.
     */
    private void startOafPair(DeviceInfo deviceInfo) {
        TvLog.logDebug("OPFindDevPresenter", "startOafDevicePair");
        oafPairing = true;
        PairManager.getInstance().setPairType(8192).setCallback(this).pair(deviceInfo, OPTVAssistApp.getAppContext());

    }

    public boolean openTvByBle(OPTVDevice optvDevice) {
        // Returns true, after asking the system to enable Bluetooth, when Bluetooth is off or no
        // device is given. Otherwise it advertises to the device's BLE MAC, shows a tip and
        // returns false.
        if(!BluetoothUtils.isBluetoothEnabled(OPTVAssistApp.getAppContext()) || optvDevice == null){
            TvLog.logDebug("OPFindDevPresenter","bleOpenTV fail");
            BluetoothUtils.enableBluetooth(OPTVAssistApp.getAppContext());
            return true;
        }
        if (bleConnector != null) {
            ConnectAnalytics.getInstance().traceBtBoot();
            bleConnector.startAdvertising(OPTVAssistApp.getAppContext(),optvDevice.getBlueMac());
            ToastUtils.showToastResource(R.string.ble_open_tip);
        }

        return false;
    }

    public void startSearch() {
        if (!isViewAttached()) return;
        // The refresh button appears only while the shown list is empty. Shown entries are not
        // cleared here; refreshTask replaces them when the search window ends.
        if (devices.size() == 0) {
            getView().showRefreshButton();
        }
        searchedDevices.clear();
        bleDevices.clear();
        oafDevices.clear();
        wifiDevices.clear();
        getView().showSearching();

        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(searchTimeoutTask);
        // The search window is seven seconds. refreshTask then merges whatever the channels
        // collected, even if this method returns early below.
        handler.postDelayed(refreshTask, 7000);

        // True only when fine location is granted, and from Android 12 also Bluetooth connect and
        // scan; 0 is PackageManager.PERMISSION_GRANTED.
        boolean permissionRequired = OPTVAssistApp.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionRequired = permissionRequired && OPTVAssistApp.getAppContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == 0 && OPTVAssistApp.getAppContext().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == 0;
        }
        boolean wifiAvailable = NetworkUtil.getInstance().isWifiOrApAvailable(OPTVAssistApp.getAppContext());
        boolean isBleEnabled = isBleEnabled() && isLocationEnabled();
        // Holds the negation of isInIndia(), and the check below requires it to be false, so the
        // OAF scan starts only when isInIndia() returns true.
        boolean isInIndia = !IndianMemberHelper.getInstance().isInIndia();
        // The OAF scan also needs Android 10 or later, Wi-Fi enabled, Bluetooth and GPS location
        // on, and the permissions above. Its hits arrive in notifyDeviceFound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && NetworkUtil.getInstance().isWifiEnabled() && isBleEnabled && permissionRequired && !isInIndia) {
            SeekManager.getInstance().startPairing(OptvUtils.getP2pUuid());
            SeekManager.getInstance().setListener(this);
            SeekManager.getInstance().startScan(OPTVAssistApp.getAppContext(), 0);
        }

        // Without Wi-Fi or a hotspot the view goes idle and nothing more starts; an OAF scan that
        // was started keeps running until refreshTask stops it.
        if(!wifiAvailable && !permissionRequired){
            getView().resetToIdle();
            return;
        }
        if (!wifiAvailable) {
            getView().resetToIdle();
            return;
        }//no wifi
        // Only reached with Wi-Fi or a hotspot available, so the ControlModel session starts here.
        if (wifiAvailable || PairManager.getInstance().getP2pState() == 1) {
            deviceManager.startSession();
        }

        TvLog.logDebug("OPFindDevPresenter","DiscoveryClientManager getP2pState: "+(PairManager.getInstance().getP2pState() ==1 ? true : false));
        // With Bluetooth and location on, the stored list loads only if the phone supports BLE
        // advertising; with either of them off it does not load at all.
        if (isBleEnabled && !NetworkUtil.getInstance().isBluetoothAdvertisingSupported()) {
            return;
        }
        if (isBleEnabled) {
            startWifiSearch();
        }
    }


    private void startWifiSearch() {
        discoveryManager.findAll(new DeviceDao.DeviceListCallback(){

            @Override
            public void onDevicesLoaded(List<OPTVDevice> list) {
                // Keeps loaded entries for the merge in refreshTask. An immediate refresh is
                // posted only when, at load time, neither Wi-Fi nor a hotspot is available and
                // Bluetooth is off.
                wifiDevices.addAll(list);
                if(NetworkUtil.getInstance().isWifiOrApAvailable(OPTVAssistApp.getAppContext()) || isBleEnabled()) return;
                handler.removeCallbacks(refreshTask);
                handler.removeCallbacks(searchTimeoutTask);
                handler.post(refreshTask);
            }
        });
    }


    public boolean isBleDevice(OPTVDevice optvDevice) {
        return optvDevice != null && optvDevice.isBleDevice();
    }

    /**
     * Returns the live list, not a copy; it changes on every merge and every scan hit.
     */
    public List<OPTVDevice> getDevices(){
        return devices;
    }


}
