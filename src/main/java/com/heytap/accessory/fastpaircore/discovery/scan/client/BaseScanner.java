/*
 * Coordinates Bluetooth seeker scanning for several scan clients and turns the devices found into
 * DeviceInfo objects for them. The constructor connects the shared SeekerManager to a connection
 * session, the resolver, a device listener and a scan listener. realStartScan checks Bluetooth and
 * whether a fast pair is under way, builds a scan request and moves the state to PREPARE.
 * SeekerManager then reports through scanListener: a start moves the state to SCAN and starts the
 * clients, a cancel or stop moves it to STOP and records the time, and found devices are sent out
 * through ScanClientAdmin unless an interceptor takes them. startPair and directPair first check
 * Wi-Fi, location and device state, and the per-major switch flags are cached in memory on top of
 * SwitchStore.
 */
package com.heytap.accessory.fastpaircore.discovery.scan.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.accessory.api.IDirectPairCallback;
import com.heytap.accessory.api.IDisPairCallback;
import com.heytap.accessory.api.ILanCacheIpServiceCallback;
import com.heytap.accessory.api.INsdDevicesCallback;
import com.heytap.accessory.api.IPermissionCallback;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.pairing.PairedDeviceManager;
import com.heytap.accessory.fastpaircore.data.settings.SwitchStore;
import com.heytap.accessory.fastpaircore.discovery.scan.PairEventSender;
import com.heytap.accessory.fastpaircore.discovery.scan.ScanService;
import com.heytap.accessory.fastpaircore.discovery.scan.TaskChain;
import com.heytap.accessory.fastpaircore.discovery.scan.TerminalTaskChain;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.ProductAppInfo;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.pair.DeviceIdGenerator;
import com.heytap.accessory.fastpaircore.seeker.BeaconSeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.BluetoothSeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.DeviceResolver;
import com.heytap.accessory.fastpaircore.seeker.ScanListener;
import com.heytap.accessory.fastpaircore.seeker.SeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.SeekerManager;
import com.heytap.accessory.fastpaircore.seeker.SeekerSession;
import com.heytap.accessory.fastpaircore.state.manager.DeviceManager;
import com.heytap.accessory.fastpaircore.groupconnect.ConnectCallback;
import com.heytap.accessory.fastpaircore.groupconnect.GroupConnectImpl;
import com.heytap.accessory.fastpaircore.nego.p2p.SeekerNegoSession;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseScanner {
    private final int MAX_CLIENT_COUNT = 3;
    private final ScanClientAdmin clientAdmin;
    /**
     * STOP means idle, PREPARE means a scan was requested but SeekerManager has not yet reported
     * it started, and SCAN follows onScanStarted; found devices are dropped unless the state is
     * SCAN.
     */
    protected enum ScannerState {
        STATE_STOP, STATE_PREPARE, STATE_SCAN
    }
    /**
     * Volatile so that a state written on one thread is seen by listener callbacks that read it on
     * another.
     */
    private volatile ScannerState mState = ScannerState.STATE_STOP;
    /**
     * Set to null by destroy, after its broadcast receiver has been unregistered.
     */
    private PairedDeviceManager pairedDeviceManager = PairedDeviceManager.getInstance();
    private ThreadPoolExecutor executor;
    /**
     * Set each time the state reaches STOP; realStartScan keeps the device caches when a new scan
     * starts less than 110 ms after this time.
     */
    private long lastStopTime = 0;
    /**
     * Holds the setting of a scan rejected during a fast pair, or the client admin's restart
     * setting when the interceptor does not handle a cancel or stop.
     */
    private ScanSetting request;
    /**
     * Keyed by the decimal string of the major type and filled on first read from SwitchStore.
     */
    private Map<String, Boolean> switchCache = new HashMap<>();
    protected DeviceResolver deviceResolver;
    /**
     * startScan hands each new client's add and cancel actions to this chain.
     */
    private TaskChain taskChain = new TerminalTaskChain();
    private Map<Object, Object> extras = new HashMap<>();
    /**
     * When set, each boolean hook that returns true replaces the default handling of that event.
     */
    private ScanInterceptor interceptor;

    public void onStartCommand(Intent intent) {
        Logger2.info("BaseScanner", "when scan service is called start command");
    }

    public void restoreState(Bundle bundle) {}

    /**
     * Every boolean method returns true to take over the event itself; onScanEnd is called after
     * any cancel or stop that reached the STOP state.
     */
    public interface ScanInterceptor {
        boolean onScanStart();

        boolean onScanCancel(int reason);

        boolean onScanStop();

        void onScanEnd();

        boolean onPluginDevice(BluetoothSeekerDevice device);

        boolean onDeviceFound(DeviceInfo deviceInfo);
    }
    public void release() {
    }

    /**
     * The scan is cancelled with reason 23 before the paired-device manager is dropped. The
     * receiver is unregistered only when a context is available. Allowing core-thread timeout lets
     * the single idle worker exit after the 60-second keep-alive.
     */
    public void destroy() {
        realCancelScan(23);
        PairedDeviceManager manager = pairedDeviceManager;
        if (manager != null) {
            if (manager.receiver != null) {
                Context context = AppContext.getContext();
                if (context != null) {
                    context.unregisterReceiver(manager.receiver);
                    manager.receiver = null;
                }
            }
            pairedDeviceManager = null;
        }
        seekerManager.reset();
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Every worker thread of the executor gets the name "dp".
     */
    private static Thread createThread(Runnable runnable) {
        return new Thread(runnable, "dp");
    }

    /**
     * A null connection session is replaced by a SeekerNegoSession. A null resolver only means
     * fast discovery is reported as unsupported, and it is still passed on as the SeekerManager
     * listener. The seekerManager field is already set here because Java runs field initializers
     * before the constructor body, wherever they appear in the class.
     */
    protected BaseScanner(DeviceResolver deviceResolver, SeekerSession connectionCallback, DeviceIdGenerator seekerCallback) {
        if (connectionCallback == null) {
            connectionCallback = new SeekerNegoSession();
        }

        boolean supportFastDiscovery = deviceResolver != null;
        Logger2.info("BaseScanner", "supportFastDiscovery: " + supportFastDiscovery);
        this.deviceResolver = deviceResolver;
        clientAdmin = ScanClientAdmin.getInstance(this);
        seekerManager.init(seekerCallback);
        seekerManager.setConnectionCallback(connectionCallback);
        seekerManager.setListener(deviceResolver);
        seekerManager.addDevice(deviceListener);
        seekerManager.setScanCallback(scanListener);
        // One worker thread and a queue of at most 100 tasks; with AbortPolicy, a task submitted
        // while 100 are already waiting throws RejectedExecutionException.
        executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue(100),
                (Runnable r) -> createThread(r), new ThreadPoolExecutor.AbortPolicy());
    }

    private void printInstance() {
        Logger2.debug("BaseScanner", "printInstance: " + this);
    }

    /**
     * Every transition is logged together with the instance so that transitions on different
     * scanner objects can be told apart.
     */
    private void changeState(ScannerState toState) {
        Logger2.info("BaseScanner", "change ScannerState from_state: " + mState + ", to_state: " + toState);
        printInstance();
        this.mState = toState;
    }

    /**
     * This is the process-wide singleton, so the scanners share its cache, filters and listeners.
     */
    protected SeekerManager seekerManager = SeekerManager.getInstance();
    /**
     * These filters are added after the default filters in every scan request built by
     * realStartScan; subclasses can fill the list.
     */
    protected List<ScanFilter> scanFilters = new ArrayList<>();

    /**
     * Returns 0 when the scan request is sent and 3 when it is rejected, and a rejected client is
     * sent onScanCancel. The request is rejected when there is no Bluetooth adapter or it is off,
     * when the setting is null, or when SeekerManager has both cached devices and a filter, which
     * is treated as a fast pair in progress.
     */
    final int realStartScan(ScanSetting setting, ScanClient client) {
        boolean reject;
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (setting == null) {
                Logger2.error("BaseScanner", "rejectClientScan, setting is null");
                reject = true;
            } else if (!seekerManager.hasCachedDevices() || !seekerManager.hasFilter()) {
                reject = false;
            } else {
                Logger2.error("BaseScanner", "rejectClientScan, it's doing fast pair");
                // remembered so the scan can be restarted later
                request = setting;
                reject = true;
            }
        } else {
            Logger2.error("BaseScanner", "rejectClientScan, bt is off");
            reject = true;
        }
        if (reject) {
            if (client != null) {
                client.onScanCancel(System.currentTimeMillis(), true);
            }
            return 3;
        }
        // The low-latency, balanced and low-power durations from the setting go straight into the
        // request builder.
        com.heytap.accessory.fastpaircore.scan.ScanRequest params = new com.heytap.accessory.fastpaircore.scan.ScanRequest.ScanRequestBuilder().addDefaultFilters().addFilters(scanFilters)
                .setLowLatency(setting.getLowLatencyDuration())
                .setBalance(setting.getBalancedDuration())
                .setLowPower(setting.getLowPowerDuration()).build();
        Logger2.info("BaseScanner", "realStartScan");
        // The caches survive when the scanner is not STOP, or when it stopped less than 110 ms
        // ago. For example, with a stop 50 ms ago they are kept, while at 200 ms the seeker cache
        // is cleared, paired entries whose tags are no longer known are dropped, and message 4 is
        // posted to the paired manager's handler.
        if (mState != ScannerState.STATE_STOP) {
            Logger2.info("BaseScanner", "keep cachedDevice, cur_state: " + mState);
        } else {
            long diff = System.currentTimeMillis() - lastStopTime;
            if (diff < 110L) {
                Logger2.info("BaseScanner", "keep cachedDevice, diff: " + diff);
            } else {
                Logger2.info("BaseScanner", "clear cachedDevice");
                seekerManager.cleanCache();
                PairedDeviceManager.getInstance().clearExcept(seekerManager.getDeviceTags());
                PairedDeviceManager.getInstance().handler.sendEmptyMessage(4);
            }
        }
        // SCAN is only entered later, when SeekerManager calls onScanStarted on scanListener.
        changeState(ScannerState.STATE_PREPARE);
        seekerManager.startScan(params);
        return 0;
    }

    /**
     * Only a tag that SeekerManager knows gets past the lookup; an unknown tag is logged as an
     * error.
     */
    protected final void discoveryDevice(DeviceInfo deviceInfo) {
        SeekerDevice device = seekerManager.getDevice(deviceInfo.getTag());
        if (device == null) {
            Logger2.error("BaseScanner", "discoveryDevice failed, can't match device, " + deviceInfo);
            return;
        }
        Logger2.warn("BaseScanner", "Empty Implement of discoveryDevice");
    }

    /**
     * Returns 2 when the setting or callback is missing and 0 otherwise. A 0 only means the client
     * was handed to the task chain, not that scanning began. The chain gets two actions: one that
     * registers the client and one that reports a cancel to it.
     */
    public int startScan(int id, int uniqueId, ScanRequest scanRequest) {
        Logger2.info("BaseScanner", "startScan id: " + uniqueId);

        if (Objects.isNull(scanRequest.setting)) {
            Logger2.error("BaseScanner", "startScan Failed. ScanSetting is null");
            return 2;
        }
        if (Objects.isNull(scanRequest.callback)) {
            Logger2.error("BaseScanner", "startScan Failed. ScanCallback is null");
            return 2;
        }
        ScanClient newClient = ScanClient.create(clientAdmin, scanRequest.setting, scanRequest.bundle, scanRequest.callback, uniqueId);
        taskChain.dispatch(() -> this.addClient(newClient), () -> cancelClient(newClient));
        return 0;
    }

    private void addClient(ScanClient newClient) {
        clientAdmin.addClient(newClient);
    }

    private static void cancelClient(ScanClient newClient) {
        newClient.onScanCancel(System.currentTimeMillis(), true);
    }

    /**
     * Package-level entry for cancelling with a given reason, without going through a client.
     */
    final void cancelScanByReason(int reason) {
        realCancelScan(reason);
    }

    /**
     * The reason code goes to SeekerManager unchanged; in this class 23 comes from destroy and 24
     * from the start of pairing.
     */
    protected final void realCancelScan(int reason) {
        Logger2.info("BaseScanner", "realCancelScan, reason: " + reason);
        seekerManager.cancelScan(reason);
    }

    /**
     * SeekerManager calls this listener; each lifecycle event goes to the matching private
     * callback below.
     */
    ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanStarted() {
            BaseScanner.this.onScanStartCallback();
        }

        @Override
        public void onScanCanceled(int reason) {
            BaseScanner.this.onScanCancelCallback(reason);
        }

        @Override
        public void onScanStopped() {
            BaseScanner.this.onScanStopCallback();
        }

        @Override
        public void onDeviceFound(SeekerDevice seekerDevice) {
            if (mState == ScannerState.STATE_PREPARE || mState == ScannerState.STATE_STOP) {
                Logger2.debug("BaseScanner", "SCAN_FOUND_IGNORE INVALID_SCANNER_STATE: " + mState);
                return;
            }
            // PROTOCOL devices are merged into the paired-device cache entry for their tag, so
            // repeated sightings update one shared DeviceInfo.
            if (seekerDevice.getType() == SeekerDevice.DeviceType.PROTOCOL) {
                DeviceInfo deviceInfo;
                BeaconSeekerDevice beaconSeekerDevice = (BeaconSeekerDevice) seekerDevice;

                // A major of 5 marks the device as paired, which makes the BLE address and name
                // below get copied.
                if (beaconSeekerDevice.getMajor() == 5) {
                    beaconSeekerDevice.setPaired(true);
                }
                PairedDeviceManager pairedDeviceManager = BaseScanner.this.pairedDeviceManager;
                // block until the paired device cache has been loaded
                if (!pairedDeviceManager.initialized) {
                    Logger2.info(PairedDeviceManager.TAG, "waitInited begin");
                    try {
                        pairedDeviceManager.initLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger2.info(PairedDeviceManager.TAG, "waitInited end");
                }

                // A new DeviceInfo is stored under the tag so that later sightings and pairing
                // callbacks find the same object.
                deviceInfo = pairedDeviceManager.getDeviceInfo(beaconSeekerDevice.getTag());
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo();
                    deviceInfo.setTag(beaconSeekerDevice.getTag());
                    pairedDeviceManager.putDeviceInfo(deviceInfo.getTag(), deviceInfo);
                }
                deviceInfo.setTag(beaconSeekerDevice.getTag());
                deviceInfo.setDeviceId(beaconSeekerDevice.getDeviceId());
                // The model id is filled from the device id as well.
                deviceInfo.setModelId(beaconSeekerDevice.getDeviceId());
                deviceInfo.setDeviceRole(2);
                deviceInfo.setConnectTypeFromAdvertiseType(beaconSeekerDevice.getSignalStrength());
                if (beaconSeekerDevice.isPaired()) {
                    deviceInfo.setBleMac(beaconSeekerDevice.getAddress());
                    deviceInfo.setBluetoothName(beaconSeekerDevice.getModel());
                }
                deviceInfo.setNickName(beaconSeekerDevice.getServiceData());
                deviceInfo.setAdditionData(beaconSeekerDevice.getPublicKey());
                deviceInfo.setMajor(beaconSeekerDevice.getMajor());
                deviceInfo.setMinor(beaconSeekerDevice.getMinor());
                deviceInfo.setName(beaconSeekerDevice.getName());
                deviceInfo.setSignalStrength(beaconSeekerDevice.getSignalStrength());
                // An interceptor that returns true consumes the device, and the clients never see
                // it.
                if (interceptor == null || !interceptor.onDeviceFound(deviceInfo)) {
                    clientAdmin.dispatchDeviceFound(deviceInfo);
                }
            } else if (seekerDevice.getType() == SeekerDevice.DeviceType.PLUGIN) {
                BluetoothSeekerDevice pluginDevice = (BluetoothSeekerDevice) seekerDevice;
                if (interceptor == null || !interceptor.onPluginDevice(pluginDevice)) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setBluetoothDevice(pluginDevice.getBluetoothDevice());
                    deviceInfo.setBluetoothName(pluginDevice.getModel());
                    clientAdmin.dispatchDeviceFound(deviceInfo);
                }
            } else {
                Logger2.debug("BaseScanner", "Unknown Device ignore, device: " + seekerDevice);
            }
        }
    };

    SeekerManager.DeviceListener deviceListener = new SeekerManager.DeviceListener() {
        @Override
        public void onPairingFinished(BeaconSeekerDevice device) {
            pairedDeviceManager.getDeviceInfo(device.getTag());
        }

        @Override
        public void onPairingBegin(BeaconSeekerDevice device) {
            DeviceInfo deviceInfo = pairedDeviceManager.getDeviceInfo(device.getTag());
            Logger2.info("BaseScanner", "onPairingBegin, deviceInfo: " + deviceInfo);
            // Scanning is cancelled with reason 24 when pairing begins, but only if SeekerManager
            // has a filter set.
            if (seekerManager.hasFilter()) {
                realCancelScan(24);
            }
        }
    };

    public void queryNsdDevices(int p, int p2, INsdDevicesCallback cb) {
    }

    public void queryLanCacheIp(int p, int p2, String tag, ILanCacheIpServiceCallback cb) {
    }

    /**
     * Returns 1 with no callback, 2 for a null DeviceInfo or unknown tag, 3 for a device that is
     * not connected or not PROTOCOL, 4 for Wi-Fi off, 5 for location off, 7 when the device is
     * claimed by another pairing, and 0 otherwise.
     */
    public int startPair(int id, int uniqueId, PairSetting pairSetting, DeviceInfo deviceInfo, IDisPairCallback callback) {
        if (Objects.isNull(callback)) {
            Logger2.error("BaseScanner", "startPair failed, have no callback");
            return 1;
        }
        if (deviceInfo == null) {
            Logger2.error("BaseScanner", "startPair failed, deviceInfo is null");
            return 2;
        }
        SeekerDevice device = seekerManager.getDevice(deviceInfo.getTag());
        if (device == null) {
            Logger2.error("BaseScanner", "startPair failed, can't match device");
            return 2;
        }
        if (!device.isConnected()) {
            Logger2.error("BaseScanner", "startPair failed, invalid device: " + device);
            return 3;
        }
        if (device.getType() != SeekerDevice.DeviceType.PROTOCOL) {
            Logger2.error("BaseScanner", "startPair failed, device isn't ProtocolDevice: " + device);
            return 3;
        }
        BeaconSeekerDevice beaconDevice = (BeaconSeekerDevice) device;
        Logger2.info("BaseScanner", "startPair, deviceInfo: " + deviceInfo);
        // Wi-Fi and location are only required when the device is connectable.
        if (beaconDevice.isConnectable()) {
            WifiManager wifiManager = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                Logger2.error("BaseScanner", "startPair failed, wlan off");
                return 4;
            }
            LocationManager locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isLocationEnabled()) {
                Logger2.error("BaseScanner", "startPair failed, location off");
                return 5;
            }
        }
        // matchesFilter receives a PairEventSender bound to this callback and uniqueId; a false
        // result is reported as the device already pairing with someone else.
        if (!beaconDevice.matchesFilter(PairEventSender.create(PairedDeviceManager.getInstance(), callback, uniqueId))) {
            Logger2.error("BaseScanner", "startPair failed, this device is pairing by another: " + beaconDevice);
            return 7;
        }
        // The go intent and port from the pair setting are stored on the shared connection session
        // through setFlags and setRetryCount.
        seekerManager.getConnectionCallback().setFlags(pairSetting.getGoIntent());
        seekerManager.getConnectionCallback().setRetryCount(pairSetting.getPort());
        Logger2.debug("BaseScanner", "startPair, goIntent: " + pairSetting.getGoIntent() + ", port: " + pairSetting.getPort());
        return 0;
    }

    /**
     * Returns 1 for a null callback, 4 for Wi-Fi off, 5 for location off, and otherwise 0 once the
     * group connect has been started; the outcome comes later through cb.
     */
    public int directPair(int p, int pid, DirectPairInfo pair, IDirectPairCallback cb) {
        String ssid = pair.getSsid();
        byte[] modelIds = pair.getModelId();
        int ret = 0;
        if (cb == null) {
            Logger2.error("BaseScanner", "directPair failed, ssname: " + LogMasker.mask(ssid) + ", callback is null");
            ret = 1;
        } else {
            WifiManager wifiManager = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                Logger2.error("BaseScanner", "directPair failed, wlan off");
                ret = 4;
            } else {
                LocationManager locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isLocationEnabled()) {
                    Logger2.error("BaseScanner", "directPair failed, location off");
                    ret = 5;
                } else {

                    // nextInt() % 10000 lies in -9999..9999, and abs brings it to 0..9999; for
                    // example -1234 becomes 1234.
                    int id = Math.abs(new SecureRandom().nextInt() % 10000);
                    Logger2.info("BaseScanner", "directPair, ssname: " + LogMasker.mask(ssid) + ", modelId: " + HexUtils.bytesToHex(modelIds) + ", id: " + id);
                    // The group connect is given the scanner's single-thread executor and this
                    // callback, and connectAsync returns without waiting for the outcome.
                    GroupConnectImpl.create(id, ssid, deviceResolver, new ConnectCallback() {
                        @Override
                        public void onFailure(String deviceId, DeviceConfigInfo config, Bundle data) {
                            // A device missing from the cache gets a fresh DeviceInfo that is not
                            // stored. The error bundle is copied into the Message sent to the
                            // client.
                            DeviceInfo deviceInfo = PairedDeviceManager.getInstance().getDeviceInfo(deviceId);
                            if (deviceInfo == null) {
                                deviceInfo = new DeviceInfo();
                            }
                            deviceInfo.setP2pPaired(false);
                            Message message = new Message();
                            message.getBundle().putAll(data);
                            Logger2.error("BaseScanner", "directPair onPairFailure, device: " + deviceInfo + ", err: " + data.getInt("extra_error_code"));
                            deviceInfo.getOuterSdkVersion();
                            deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(pid));
                            // An exception from the client callback is caught and printed so that
                            // it does not leave the connect callback.
                            try {
                                cb.onPairFailure(deviceInfo, message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(String deviceId, DeviceConfigInfo config, Bundle data) {
                            // A device missing from the cache is created and stored under
                            // deviceId, so later lookups find it.
                            DeviceInfo deviceInfo = PairedDeviceManager.getInstance().getDeviceInfo(deviceId);
                            Logger2.info("BaseScanner", "directPair onPairSuccess, device: " + deviceInfo);
                            if (deviceInfo == null) {
                                deviceInfo = new DeviceInfo();
                                PairedDeviceManager.getInstance().putDeviceInfo(deviceId, deviceInfo);
                            }
                            // With a config present, its major and sub type, plus any
                            // "fast_pair_success" product app info, are added to the result
                            // bundle.
                            if (config != null) {
                                if (data != null) {
                                    data.putInt("extra_major_type", config.majorType);
                                    data.putInt("extra_sub_type", config.subType);
                                    ProductAppInfo productAppInfo = config.getProductAppInfo("fast_pair_success");
                                    if (productAppInfo != null) {
                                        data.putString("extra_product_target", productAppInfo.target);
                                        data.putString("extra_product_action", productAppInfo.action);
                                        data.putString("extra_product_component", productAppInfo.component);
                                        data.putInt("extra_product_version", productAppInfo.versionCode);
                                    }
                                }
                                // Major and minor are taken from the config only while they are
                                // still -1, so values already cached are kept.
                                if (-1 == deviceInfo.getMajor()) {
                                    deviceInfo.setMajor(config.majorType);
                                }
                                if (-1 == deviceInfo.getMinor()) {
                                    deviceInfo.setMinor(config.subType);
                                }
                            }
                            // The bundle gets the remote and local device ids, the SSID and the
                            // seeker-as-GO flag set to false.
                            if (data != null) {
                                data.putString("extra_device_id", deviceId);
                                data.putString("extra_local_device_id", HexUtils.bytesToHex(SeekerManager.getInstance().getPresentDeviceId()));
                                data.putString("extra_ssid", ssid);
                                data.putBoolean("extra_seeker_as_go", false);
                            }
                            deviceInfo.setP2pPaired(true);
                            if (data != null) {
                                // The provider's IP and MAC come from the bundle; the name from
                                // the bundle is used only when none is set yet.
                                deviceInfo.setP2pIp(data.getString("extra_provider_ip"));
                                deviceInfo.setP2pMac(data.getString("extra_provider_mac"));
                                Logger2.info("BaseScanner", "update ip: " + LogMasker.mask(deviceInfo.getP2pIp()));
                                if (TextUtils.isEmpty(deviceInfo.getName())) {
                                    deviceInfo.setName(data.getString("extra_device_name"));
                                    Logger2.info("BaseScanner", "update device name: " + LogMasker.mask(deviceInfo.getName()));
                                }
                            }
                            // Model id, device id (hex-decoded from deviceId) and tag are filled
                            // only when empty, so existing cached values are kept.
                            if (ByteArrayUtils.isEmpty(deviceInfo.getModelId())) {
                                deviceInfo.setModelId(modelIds);
                            }
                            if (ByteArrayUtils.isEmpty(deviceInfo.getDeviceId())) {
                                deviceInfo.setDeviceId(HexUtils.hexToBytes(deviceId));
                            }
                            if (TextUtils.isEmpty(deviceInfo.getTag())) {
                                deviceInfo.setTag(deviceId);
                            }
                            deviceInfo.getOuterSdkVersion();
                            deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(pid));
                            try {
                                cb.onPairSuccess(deviceInfo, new Message(data));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }, executor).connectAsync();
                }
            }
        }
        return ret;
    }

    /**
     * Acts only in SCAN: the state moves to STOP and the stop time is recorded. When the
     * interceptor does not handle the cancel, the client admin's restart setting is remembered,
     * and onScanEnd follows in both cases.
     */
    private void onScanCancelCallback(int reason) {
        if (mState != ScannerState.STATE_SCAN) {
            Logger2.warn("BaseScanner", "scanCancelCallback done. cur_state: " + mState + ", reason: " + reason);
        } else {
            changeState(ScannerState.STATE_STOP);
            lastStopTime = System.currentTimeMillis();
            if (interceptor != null) {
                if (!interceptor.onScanCancel(reason)) {
                    request = clientAdmin.getRestartSetting();
                }
                interceptor.onScanEnd();
            }
        }
    }

    /**
     * Always enters SCAN; the clients are started unless the interceptor handles the start.
     */
    private void onScanStartCallback() {
        changeState(ScannerState.STATE_SCAN);
        if (interceptor == null || !interceptor.onScanStart()) {
            clientAdmin.startAllClients();
        }
    }

    /**
     * Works the same way as the cancel callback, but asks the interceptor through onScanStop.
     */
    private void onScanStopCallback() {
        if (mState != ScannerState.STATE_SCAN) {
            Logger2.warn("BaseScanner", "scanStopCallback done. cur_state: " + mState);
        } else {
            changeState(ScannerState.STATE_STOP);
            lastStopTime = System.currentTimeMillis();
            if (interceptor != null) {
                if (!interceptor.onScanStop()) {
                    request = clientAdmin.getRestartSetting();
                }
                interceptor.onScanEnd();
            }
        }
    }

    /**
     * A null device is ignored; otherwise the device is forgotten by its tag.
     */
    public void forgetDevice(int p2, int p3, DeviceInfo device) {
        if (device == null) {
            return;
        }

        seekerManager.forgetDevice(device.getTag());
    }

    /**
     * An unknown uniqueId is logged and ignored; a known client is cancelled through the client
     * admin with the given reason.
     */
    public void cancelScan(int p, int uniqueId, int reason) {
        ScanClient client = this.clientAdmin.getClient(uniqueId);
        Logger2.info("BaseScanner", "cancelScan, id: " + uniqueId);
        if (client == null) {
            Logger2.warn("BaseScanner", "cancelScan failed, client is null");
            return;
        }
        this.clientAdmin.cancelScan(client, reason);
    }

    public void checkLocationIsAvailable(int p2, int p3, IPermissionCallback cb) {
        Logger2.warn("BaseScanner", "Empty Implement of checkLocationIsAvailable");
    }

    /**
     * For example, major 5 is read from SwitchStore under the key "5" on the first call and from
     * the cache after that; a null value counts as off.
     */
    public boolean isSwitchEnabled(int p, int p2, int major) {
        if (!switchCache.containsKey(String.valueOf(major))) {
            switchCache.put(String.valueOf(major), SwitchStore.read(AppContext.getContext(), String.valueOf(major)));
        }
        Boolean isOn = switchCache.get(String.valueOf(major));
        return isOn == null ? false : isOn;
    }

    /**
     * The store is written before the cache. Turning a switch off also cancels pairing tasks and
     * hides dialogs for that major.
     */
    public void updateSwitch(int p, int p2, int major, boolean open) {
        SwitchStore.write(AppContext.getContext(), String.valueOf(major), open);
        switchCache.put(String.valueOf(major), open);
        if (!open) {
            DeviceManager.getInstance().forceCancelPairingMajorTask(major);
            DeviceManager.getInstance().hideMajorDialog(major);
        }
    }
    /**
     * Reports every version string as supported.
     */
    public boolean isSupported(String version) {
        return true;
    }
}
