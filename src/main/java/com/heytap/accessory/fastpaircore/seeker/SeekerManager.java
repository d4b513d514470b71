/*
 * Process-wide singleton that runs seeker scanning and relays results to a ScanListener on its own
 * HandlerThread. init must run first: it reads the system device name, creates the thread and
 * Handler once, and registers for local name changes. startScan gives a ScanRequest and an
 * internal DeviceEventListener to a new ScanTaskWorker, and that listener posts messages 2, 3, 5
 * and 6 to the handler. Raw results go to DeviceManager, and devices it reports ready are reposted
 * as message 4 before reaching onDeviceFound. reset cancels the scan, unregisters the receiver and
 * quits the thread. The class also fronts DeviceManager and PairingManager for device lookup,
 * pairing callbacks and cache clearing.
 */
package com.heytap.accessory.fastpaircore.seeker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import com.heytap.accessory.fastpaircore.device.BaseDevice;
import com.heytap.accessory.fastpaircore.pairing.session.p2p.handshake.PairingManager;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.info.ScanManager;
import com.heytap.accessory.fastpaircore.info.ScanTaskFactory;
import com.heytap.accessory.fastpaircore.info.ScanTaskWorker;
import com.heytap.accessory.fastpaircore.callback.DeviceEventListener;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pair.DeviceIdGenerator;
import com.heytap.accessory.fastpaircore.pair.FilterConfig;
import com.heytap.accessory.fastpaircore.state.manager.DeviceManager;
import com.heytap.accessory.fastpaircore.scan.ScanRequest;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;

import java.util.Set;

public final class SeekerManager {
    // 扫描结果的监听
    private volatile ScanListener scanCallback;
    /**
     * Written by cancelScan and read when message 6 is handled on the scan thread; volatile so
     * that thread sees the latest value.
     */
    private volatile int cancelReason = 0;
    /**
     * Once true, only a call with fixed=true can change deviceName; updates from the system
     * setting and from the broadcast pass false.
     */
    private boolean deviceNameFixed = false;

    private DeviceResolver listener;

    /**
     * Created in init. Every call into scanCallback runs on this thread through handleMessage.
     */
    private HandlerThread scanThread;
    private Handler handler;

    private volatile boolean initialized = false;

    /**
     * Built in the constructor and given to each ScanTaskWorker. It only posts messages, and it
     * drops events while init has not yet created the handler.
     */
    private DeviceEventListener scanListener;

    private String deviceName = "";
    private DeviceIdGenerator generator;
    /**
     * Cached 6-byte ID, filled lazily by the first successful getPresentDeviceId call.
     */
    private byte[] presentDeviceId;

    // 定义 广播过滤的配置
    private FilterConfig filterConfig = FilterConfig
            .create(true, true, true, false);

    /**
     * Created with the instance but registered only in init and unregistered in reset; name
     * changes reach setDeviceName with fixed=false.
     */
    private LocalNameReceiver nameReceiver = new LocalNameReceiver(name -> updateDeviceName(name));

    /**
     * Posting as message 4 means onDeviceFound always runs on the scan thread and can be dropped
     * by cancelScan's removeMessages(4).
     */
    private void postDeviceFound(BaseDevice readyDevice) {
        handler.sendMessage(handler.obtainMessage(4, readyDevice));
    }

    private void updateDeviceName(String name) {
        setDeviceName(name, false);
    }

    /**
     * Dispatches on message.what: 2 is a raw scan result, 3 scan started, 4 a ready device, 5 scan
     * stopped, 6 scan canceled. It returns false in every case, which lets the Handler go on to
     * its own handleMessage.
     */
    private boolean handleMessage(Message message) {
        switch (message.what) {
            case 2:
                if (message.obj != null) {
                    BleSearchResult bleSearchResult = (BleSearchResult) message.obj;
                    Logger2.debug("FastPairSeeker", "SCAN_ON_RESULT_FOUND " + bleSearchResult);
                    // A null device means there is nothing to report for this result.
                    BaseDevice device = DeviceManager.getInstance().addDeviceIfNeeded(bleSearchResult);
                    if (device != null) {
                        // Reporting waits until the device is ready, and then goes through message
                        // 4 instead of calling the listener here.
                        device.whenReady(readyDevice -> postDeviceFound(readyDevice));
                        break;
                    }
                }
                break;
            case 3:
                // Each callback checks scanCallback first, so events that arrive before
                // setScanCallback are dropped, not queued.
                if (scanCallback != null) {
                    scanCallback.onScanStarted();
                    break;
                }
                break;
            case 4:
                BaseDevice baseDevice = (BaseDevice) message.obj;
                if (baseDevice != null) {
                    Logger2.debug("FastPairSeeker", "SCAN_ON_DEVICE_FOUND " + baseDevice);
                    if (scanCallback != null) {
                        scanCallback.onDeviceFound(baseDevice);
                        break;
                    }
                }
                break;
            case 5:
                Logger2.info("FastPairSeeker", "SCAN_STOP");
                if (scanCallback != null) {
                    scanCallback.onScanStopped();
                    break;
                }
                break;
            case 6:
                if (scanCallback != null) {
                    // Reports the reason stored by the latest cancelScan, or 0 if cancelScan has
                    // never been called.
                    scanCallback.onScanCanceled(cancelReason);
                    break;
                }
                break;
            default:
                Logger2.error("FastPairSeeker", "should not be here");
                return false;
        }
        return false;
    }

    /**
     * Holder idiom: the instance is created lazily and thread-safely when getInstance first loads
     * this class.
     */
    static class SingletonHolder{
        static final SeekerManager INSTANCE = new SeekerManager();
    }

    public static SeekerManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置连接的回调接口
     */
    public final void setConnectionCallback(SeekerSession callback) {
        // The session callback is stored on PairingManager, so getConnectionCallback reads back
        // the same value.
        PairingManager.getInstance().config = callback;
    }

    /**
     * 开始扫描
     */
    public final void startScan(ScanRequest scanRequest) {
        Logger2.info("FastPairSeeker", "SCAN_START");
        Logger2.onScanStart();
        ScanManager scanManager = ScanManager.getInstance();
        DeviceEventListener deviceEventListener = scanListener;
        // The previous scan is canceled before a new worker is created for this request.
        scanManager.cancelScan(true);
        Logger2.debug(ScanManager.TAG, "startScan: " + scanRequest.getScanType());
        ScanTaskWorker scanTaskWorker = ScanTaskFactory.create(scanRequest, deviceEventListener);
        // currentWorker is overwritten even with null, so an unrecognized scan type leaves no
        // worker registered and nothing starts.
        scanManager.currentWorker = scanTaskWorker;
        if (scanTaskWorker == null) {
            Logger2.warn(ScanManager.TAG, "scan type not recognized: " + scanRequest.getScanType());
        } else {
            scanTaskWorker.start();
        }
    }

    /**
     * 设置设备监听
     */
    public final void addDevice(DeviceListener deviceListener) {
        DeviceManager.getInstance().setCallback(deviceListener);
    }

    /**
     * 取消扫描
     */
    public final void cancelScan(int reason) {
        Logger2.info("FastPairSeeker", "SCAN_CANCEL");
        Logger2.error("FastPairSeeker", "cancelScan, reason: " + reason);
        // Queued device-found messages are removed, so no queued onDeviceFound arrives after the
        // cancel. Before init the handler is null and this step is skipped.
        Handler handler2 = handler;
        if (handler2 != null) {
            handler2.removeMessages(4);
        }
        // Stored before ScanManager is told to cancel, so the reason is already set if that cancel
        // leads to message 6.
        cancelReason = reason;
        ScanManager.getInstance().cancelScan(false);
    }

    /**
     * 清除缓存
     */
    public final void cleanCache() {
        Logger2.info("FastPairSeeker", "cleanCache");
        DeviceManager.getInstance().clearDeviceMap();
    }

    /**
     * 取消设备的配对任务
     *
     * @param tag 设备的tag
     */
    public final void forgetDevice(String tag) {
        DeviceManager.getInstance().forceCancelPairingTask(tag);
    }

    /**
     * 获得所有设备的tag
     */
    public final Set<String> getDeviceTags() {
        Set<String> deviceTags = DeviceManager.getInstance().getDeviceTags();
        Logger2.info("FastPairSeeker", "getDeviceTags: size: " + deviceTags.size());
        return deviceTags;
    }

    /**
     * 初始化
     *
     * @param generator 设备ID生成器
     */
    public final void init(DeviceIdGenerator generator) {

        Context context = AppContext.getContext();
        // Without an app context, init returns before touching any state.
        if (context == null) {
            Logger2.error("FastPairSeeker", "init failed. Context is null");
            return;
        }
        Logger2.debug("FastPairSeeker", "init");
        this.generator = generator;
        // Passes fixed=false, so a name fixed earlier through setDeviceName(name, true) is kept.
        setDeviceName(Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME), false);
        // The thread and handler are created on the first init, or on the first init after reset;
        // other calls reuse them.
        if (initialized) {
            Logger2.debug("FastPairSeeker", "Already inited, startCallbackThread do nothing");
        } else {
            scanThread = new HandlerThread("scb");
            scanThread.start();
            handler = new Handler(scanThread.getLooper(), message -> handleMessage(message));
        }
        context.registerReceiver(nameReceiver, LocalNameReceiver.createIntentFilter());
        initialized = true;
    }

    private SeekerManager() {
        //注册监听
        scanListener = new DeviceEventListener() {
            @Override
            public void onConnected() {
                Handler handler2 = handler;
                if (handler2 == null) {
                    Logger2.error("FastPairSeeker", "handler is null, callback (6) abort");
                } else {
                    handler2.sendEmptyMessage(6);
                }
            }

            @Override
            public void onDisconnected() {
                Handler handler2 = handler;
                if (handler2 == null) {
                    Logger2.error("FastPairSeeker", "handler is null, callback (5) abort");
                } else {
                    handler2.sendEmptyMessage(5);
                }
            }

            @Override
            public void onFinish() {
                Handler handler2 = handler;
                if (handler2 == null) {
                    Logger2.error("FastPairSeeker", "handler is null, callback (3) abort");
                } else {
                    handler2.sendEmptyMessage(3);
                }
            }

            @Override
            public void onUpdate(BleSearchResult bleSearchResult) {
                Handler handler2 = handler;
                if (handler2 == null) {
                    Logger2.error("FastPairSeeker", "handler is null, callback (2) abort");
                } else {
                    handler2.obtainMessage(2, bleSearchResult).sendToTarget();
                }
            }
        };
    }

    /**
     * 获取设备信息
     */
    public final SeekerDevice getDevice(String tag) {
        return DeviceManager.getInstance().getDeviceByTag(tag);
    }

    /**
     * 获取设备名称
     * @return 系统设置中的设备名称，没有时返回缓存的名称
     */
    public final String getDeviceName() {
        // The system setting wins whenever it is set. The cached name, possibly fixed by
        // setDeviceName, is used only when the setting is null, and a null cache becomes an empty
        // string.
        String systemName = Settings.Global.getString(AppContext.getContext().getContentResolver(), Settings.Global.DEVICE_NAME);
        if (systemName != null) {
            return systemName;
        }
        String cachedName = deviceName;
        return cachedName == null ? "" : cachedName;
    }

    public final FilterConfig getFilterConfig() {
        return filterConfig;
    }

    /**
     * 获取设备解析器
     */
    public final DeviceResolver getListener() {
        return listener;
    }

    public final byte[] getPresentDeviceId() {
        // Returns the cached ID when present, otherwise asks the generator. Only a non-empty
        // 6-byte result is cached and returned; anything else gives null, and the next call asks
        // the generator again.
        if (!ByteArrayUtils.isEmpty(presentDeviceId)) {
            Logger2.debug("FastPairSeeker", "getPresentDeviceId cached: " + LogMasker.maskBytes(presentDeviceId));
            return presentDeviceId;
        }
        DeviceIdGenerator generator2 = generator;
        if (generator2 == null) {
            Logger2.error("FastPairSeeker", "getPresentDeviceId failed, no generator, return null");
            return null;
        }
        byte[] deviceId = generator2.generate();
        if (!ByteArrayUtils.isEmpty(deviceId) && deviceId.length == 6) {
            presentDeviceId = deviceId;
            Logger2.info("FastPairSeeker", "getPresentDeviceId new: " + LogMasker.maskBytes(presentDeviceId));
            return presentDeviceId;
        }
        Logger2.warn("FastPairSeeker", "getPresentDeviceId failed, invalid deviceId length must be 6, return null");
        return null;
    }


    /**
     * 是否使用过滤
     * @return 过滤配置不为空时返回 true
     */
    public final boolean hasFilter() {
        return !filterConfig.isEmpty();
    }

    public final boolean hasCachedDevices() {
        return DeviceManager.getInstance().hasPairingDevice();
    }

    public final void setScanCallback(ScanListener scanListener) {
        scanCallback = scanListener;
    }

    public final SeekerSession getConnectionCallback() {
        return PairingManager.getInstance().config;
    }

    /**
     * Must follow a successful init, since scanThread and the receiver registration are used
     * directly. It cancels with reason 28 and quits the thread after already-due messages, and
     * init must run again before scanning resumes.
     */
    public final void reset() {
        Logger2.debug("FastPairSeeker", "reset");
        cancelScan(28);
        AppContext.getContext().unregisterReceiver(nameReceiver);
        scanThread.quitSafely();
        initialized = false;
    }

    public final void setDeviceName(String name, boolean fixed) {
        Logger2.info("FastPairSeeker", "setDeviceName: " + LogMasker.maskString(name) + ", mFixed: " + deviceNameFixed + ", fixed: " + fixed);
        // A fixed name can only be replaced by another fixed call. For example, after
        // setDeviceName("A", true), a later setDeviceName("B", false) is ignored, while
        // setDeviceName("C", true) replaces it.
        if (!deviceNameFixed || fixed) {
            deviceName = name;
            deviceNameFixed = fixed;
        }
    }

    public final void setListener(DeviceResolver listener) {
        this.listener = listener;
    }

    //设备配对/解除的回调接口
    public interface DeviceListener{
        void onPairingBegin(BeaconSeekerDevice deviceFactory);

        void onPairingFinished(BeaconSeekerDevice bleSearchResult);
    }
}
