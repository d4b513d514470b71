/*
 * Holds the shared state of a discovered peripheral: the latest scan result with its address, name
 * and signal value, the last pairing status and error code, and a readiness flag. Events travel
 * two ways. dispatchEvent hands app-side events to the subclass's handleEvent, while onNotifyEvent
 * records the new status and forwards it to the bound SeekerEventHandler, which must first be set
 * through setFastEventManager. Pairing enters through startPair or pair, both ending in the
 * subclass's onPair. Scan refreshes go through updateIfNeeded.
 */
package com.heytap.accessory.fastpaircore.device;

import androidx.annotation.NonNull;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.seeker.fsm.FastPairSeekerWorker;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.info.BleSearchResultImpl;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.seeker.DeviceInfo2;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;
import com.heytap.accessory.fastpaircore.seeker.SeekerEventHandler;
import com.heytap.accessory.fastpaircore.seeker.SeekerManager;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;

/**
 * 设备基类
 */

public abstract class BaseDevice implements SeekerDevice {
    private static final String TAG = "BaseDevice";

    protected final String tag;

    /**
     * Overwritten from isLimited() on every updateIfNeeded call; the constructor leaves it false.
     */
    protected boolean fromPrivateSource;
    /**
     * Non-null only while startPair is running.
     */
    protected PairResultCallback pairCallback;

    /**
     * Package-private so subclasses can install the worker that handles auth data and pair type,
     * as DifDevice does in doFastPair.
     */
    FastPairSeekerWorker pairHandler;
    DeviceConfigInfo config;
    DeviceInfo2 eventManager;

    private SeekerEventHandler fastEventManager;
    private BleSearchResult info;

    private String address;
    private String bluetoothName;
    /**
     * Despite its name, holds the value of getRssi() from the latest scan result and is what
     * getRssi() returns.
     */
    private int modelId;
    private int sourceId;
    private int retryCount;
    /**
     * Volatile so a flag written by setReady on one thread is seen by isConnected and whenReady on
     * another.
     */
    private volatile boolean ready;

    /**
     * Starts at DEVICE_ERROR and changes only through onNotifyEvent.
     */
    private PairingStatus state = PairingStatus.DEVICE_ERROR;
    /**
     * Stays 0 until onFinished records a code, for example 3 from AccountKeyDevice when the public
     * key is missing.
     */
    private int errorCode = 0;

    protected BaseDevice(@NonNull BleSearchResult info, @NonNull String tag) {
        this.tag = tag;
        setInfo(info);
        retryCount = 0;
        ready = false;
    }

    private void setInfo(@NonNull BleSearchResult searchResult) {
        this.info = searchResult;
        modelId = searchResult.getRssi();
        address = searchResult.getAddress();
        bluetoothName = searchResult.getName();
    }

    /**
     * 设置设备状态
     */
    private void setState(@NonNull PairingStatus newState) {
        // Logs only real transitions; repeating the same status stays silent but is still
        // assigned.
        if (state != newState) {
            Logger2.info(TAG, "setState, from: " + state + ", to: " + newState + ", device: " + this);
        }
        state = newState;
    }

    public void onFinished(int errorCode) {
        Logger2.info(TAG, "onFinished errorCode: " + errorCode);

        this.errorCode = errorCode;
    }

    public void onNotifyEvent(SeekerEvent event) {
        Logger2.info(TAG, "Core2App sEventState " + event.getType());

        // With no handler bound, the event is dropped and the stored state is left unchanged.
        if (fastEventManager == null) {
            Logger2.error(TAG, "onNotifyEvent Failed. FastEventManager is null");
            return;
        }

        // State is updated before forwarding, so the handler already sees the new status through
        // getState.
        setState(event.getType());
        fastEventManager.notifyEvent(event);
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * 设置事件处理者
     */
    public void setFastEventManager(SeekerEventHandler manager) {
        Logger2.debug(TAG, "setFastEventManager: " + manager + ", device: " + this);
        fastEventManager = manager;
        // The manager must be non-null because it is immediately bound back to this device.
        fastEventManager.bindDevice(this);
    }

    protected void setReady(boolean ready) {
        Logger2.debug(TAG, "setReady: " + ready + ", device: " + this);
        this.ready = ready;
    }

    /**
     * 入网
     *
     * @param callback 入网回调
     * @return 入网结果
     */
    public synchronized boolean startPair(PairResultCallback callback) {
        Logger2.info(TAG, "startPair, callback: " + callback);
        // Synchronized so concurrent startPair calls cannot overwrite each other's callback. It is
        // stored before pair and cleared after, so it is reachable only during the synchronous
        // part of onPair.
        this.pairCallback = callback;
        // Scan type 2 matches neither the cancel (4) nor silent-reconnect (1) branches of the
        // subclasses, so it takes their normal pairing path.
        boolean pairRes = pair(2);
        Logger2.info(TAG, "startPair, pairRes: " + pairRes);
        this.pairCallback = null;
        return pairRes;
    }

    /**
     * 开始配对
     */
    public boolean pair(int scanType) {
        return onPair(scanType);
    }

    /**
     * 更新入网信息
     *
     * @param searchResult 扫描信息
     */
    public void updateIfNeeded(@NonNull BleSearchResult searchResult) {
        // The scan result and signal value are always replaced. Address and name change only when
        // the new value is non-empty and different, so a scan without a name keeps the earlier
        // one.
        this.info = searchResult;
        modelId = searchResult.getRssi();

        String newAddress = searchResult.getAddress();
        if (!ByteArrayUtils2.isEmpty(newAddress) && !newAddress.equals(address)) {
            Logger2.info(TAG, "updateIfNeeded, ADR from: " + LogMasker.mask(address) + " to: "
                    + LogMasker.mask(newAddress) + ", device: " + this);
            address = newAddress;
        }
        String newBluetoothName = searchResult.getName();
        if (!ByteArrayUtils2.isEmpty(newBluetoothName) && !newBluetoothName
                .equals(bluetoothName)) {
            Logger2.info(TAG, "updateIfNeeded, btName from: " + LogMasker.mask(bluetoothName) + " to: "
                    + LogMasker.mask(newBluetoothName) + ", device: " + this);
            bluetoothName = newBluetoothName;
        }

        fromPrivateSource = searchResult.isLimited();
    }

    /**
     * 获取蓝牙地址
     *
     * @return 蓝牙地址
     */
    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public boolean isConnected() {
        // Reports the ready flag set through setReady; no link is queried.
        return ready;
    }

    /**
     * 获取标签
     *
     * @return 标签
     */
    @Override
    public String getTag() {
        return tag;
    }

    /**
     * 获取蓝牙名称
     *
     * @return 蓝牙名称
     */
    @Override
    public String getModel() {
        return bluetoothName;
    }

    @Override
    public boolean isPaired() {
        // True only when the stored scan result is a BleSearchResultImpl instance.
        return info instanceof BleSearchResultImpl;
    }

    @Override
    public void dispatchEvent(@NonNull SeekerEvent event) {
        // Null is tolerated despite the annotation: the event is ignored and handleEvent is not
        // called.
        if (event == null) {
            return;
        }
        Logger2.info(TAG, "App2Core sEventState: " + event.getType());
        handleEvent(event);
    }

    /**
     * 已就绪时立即执行，否则交由子类处理
     */
    public void whenReady(@NonNull DeviceAction action) {
        // A ready device runs the action at once on the calling thread; otherwise the subclass's
        // runAction decides when.
        if (isConnected()) {
            action.run(this);
        } else {
            runAction(action);
        }
    }

    public int getSourceId() {
        return sourceId;
    }

    /**
     * 获取描述
     */
    public String getDescription() {
        StringBuilder builder = new StringBuilder();
        return builder.append("ScanDevice").append(toString()).toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    @NonNull
    public String toString() {
        // Each part is passed through LogMasker before it appears in logs.
        return "{ tag: " + LogMasker.mask(getTag()) + " name: " + LogMasker.mask(getName())
                + " connectivity_name: " + LogMasker.mask(getModel()) + " }";
    }

    public byte[] getKey() {
        // Comes from SeekerManager, not from this instance's scan data.
        return SeekerManager.getInstance().getPresentDeviceId();
    }

    int getRssi() {
        return modelId;
    }

    public BleSearchResult getInfo() {
        return info;
    }

    public int getPairingMode() {
        // Reads the scan record hash of the current scan result; the result must be non-null.
        return info.getScanRecordHash();
    }

    public PairingStatus getState() {
        return state;
    }

    public FastPairSeekerWorker getPairHandler() {
        return pairHandler;
    }

    protected abstract void handleEvent(SeekerEvent event);

    protected abstract void runAction(@NonNull DeviceAction action);

    protected abstract boolean onPair(int scanType);

    public interface DeviceAction {
        void run(@NonNull BaseDevice device);
    }

    public interface PairResultCallback {
        void onPaired();
    }
}
