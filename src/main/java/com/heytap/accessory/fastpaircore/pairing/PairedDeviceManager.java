/*
 * Holds the in-memory map of paired accessories, keyed by device tag, and keeps it in step with
 * the pairing database, Bluetooth bonds, Wi-Fi P2P group events and LAN connectivity. A single
 * lazily created instance owns a Handler on the "sc_daemon" looper. Construction queues message 3,
 * which copies database records into the map once Bluetooth is on, then message 1, which registers
 * the Wi-Fi state receiver, the P2P group callback and a NetworkStateCallback. Bond and name
 * events arrive through the listener callbacks and edit entries in place. Callers can wait on
 * initLatch until the first load has finished.
 */
package com.heytap.accessory.fastpaircore.pairing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.fastpaircore.common.db.PairedDeviceRecord;
import com.heytap.accessory.fastpaircore.lan.DefaultNetworkMonitor;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pair.PairingDatabase;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.HandlerThreadPool;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 保存设备信息
 */
public class PairedDeviceManager implements Handler.Callback,
        WifiStateReceiver.WifiStateListener {

    public static final String TAG = PairedDeviceManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile PairedDeviceManager instance;
    /**
     * Every message runs on the sc_daemon looper, so loading and registration happen off the
     * caller's thread and in the order they were queued.
     */
    public final Handler handler;
    /**
     * Keyed by the record deviceId. A ConcurrentHashMap is used because several callbacks read and
     * edit it, and its iterators don't throw when entries change during a loop.
     */
    Map<String, DeviceInfo> deviceMap = new ConcurrentHashMap<>();
    /**
     * Released once, after the first successful load in message 3; it stays closed while Bluetooth
     * is off, and forever if there is no adapter.
     */
    public CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Created and registered at most once by message 1, with this manager as its listener.
     */
    public WifiStateReceiver receiver;
    private List<WifiP2pDevice> p2pDevices;
    private final Lock lock = new ReentrantLock();
    private final Condition condition = this.lock.newCondition();
    private WifiP2pController2 wifiController;
    /**
     * Guards message 3 so the database is copied into the map only once, even though both the
     * constructor and onAdapterEnabled queue it.
     */
    public boolean initialized;


    private PairedDeviceManager() {
        // requireNonNull throws during construction if the pool returns no looper for "sc_daemon".
        this.handler = new Handler(
                Objects.requireNonNull(HandlerThreadPool.getInstance().getLooper("sc_daemon")), this);
        this.wifiController = WifiP2pController2.getInstance();
        initialized = false;
        // Queued before 1 on the same looper, so the first load attempt runs before the receiver
        // and callbacks are registered.
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(1);
    }

    /**
     * 返回实例
     */
    public static PairedDeviceManager getInstance() {
        // Double-checked locking: the unsynchronized read avoids locking once the instance exists,
        // and the second check inside the lock stops two threads from both constructing it.
        if (instance == null) {
            synchronized (PairedDeviceManager.class) {
                if (instance == null) {
                    instance = new PairedDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 更新设备状态
     * @param nowState      当前状态
     */
    private void onStateChanged(String macAddress, String masterAddr, int nowState) {
        Logger2.info(TAG, "onStateChanged nowState " + nowState);

        // Which strings are present picks the case. If both are present, the P2P row for
        // macAddress is dropped and the device keyed by masterAddr loses P2P pairing. If both are
        // empty, every record from queryByP2pMac(null) has its device's P2P flag cleared, and no
        // rows are deleted. If only macAddress is present, the first matching record names the
        // device. If only masterAddr is present, no branch runs. nowState is only logged.
        try {
            if (!TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(masterAddr)) {
                DeviceInfo deviceInfo = getDeviceInfo(masterAddr);
                if (deviceInfo == null) {
                    Logger2.info(TAG, "info is null, 1");
                    return;
                }

                Logger2.info(TAG, masterAddr + " set paired false, 2");

                // Reached only when the device is in the map, so an unknown masterAddr leaves the
                // database untouched.
                PairingDatabase.getInstance().deleteByP2pMac(macAddress);
                deviceInfo.setP2pPaired(false);
            } else if (TextUtils.isEmpty(macAddress) && TextUtils.isEmpty(masterAddr)) {
                // all empty, reset all
                List<PairedDeviceRecord> list =
                        PairingDatabase.getInstance().queryByP2pMac(null);
                for (PairedDeviceRecord pairedDeviceRecord : list) {
                    DeviceInfo deviceInfo2 = getDeviceInfo(pairedDeviceRecord.deviceId);
                    if (deviceInfo2 == null) {
                        Logger2.info(TAG, "info is null, 3");
                    } else {
                        Logger2.info(TAG, masterAddr + " set paired false, 4");
                        deviceInfo2.setP2pPaired(false);
                    }
                }
            } else if (!TextUtils.isEmpty(macAddress)) {
                // only mac, remove paired info
                List<PairedDeviceRecord> list =
                        PairingDatabase.getInstance().queryByP2pMac(macAddress);
                if (list == null) {
                    return;
                }

                // Takes the first record's deviceId. An empty list throws here and the catch below
                // absorbs it, so nothing is deleted.
                String tag = list.get(0).deviceId;
                PairingDatabase.getInstance().deleteByP2pMac(macAddress);
                DeviceInfo deviceInfo2 = getDeviceInfo(tag);
                if (deviceInfo2 == null) {
                    Logger2.info(TAG, "info is null, 5");
                    return;
                }
                Logger2.info(TAG, tag + " set paired false, 6");
                deviceInfo2.setP2pPaired(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除未绑定的记录
     */
    private void syncBondedState() {
        // Returns early when Bluetooth is off, so entries are never compared against a disabled
        // adapter's bonded set.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }

        Set<BluetoothDevice> set = getBondedBluetoothDevices();
        if (deviceMap != null) { // 如果没有则 跳过
            for (Map.Entry<String, DeviceInfo> next : deviceMap.entrySet()) {
                boolean unbonded = true;
                // Only entries with bit 0 of pairedType set are checked. For example, type 3 gives
                // 3 & 1 = 1 and is checked, while type 2 gives 0 and is skipped.
                if ((next.getValue()
                        .getPairedType() & 1) != 0) { // 为 1 则是 bt 配对信息
                    if (set != null) {
                        Iterator<BluetoothDevice> it2 = set.iterator();
                        // Linear scan of the bonded set; an address equal to the entry's BT MAC
                        // marks it still bonded and stops the scan.
                        while (true) {
                            if (!it2.hasNext()) { // 没有下一个设备信息 则删除
                                break;
                            }
                            if (it2.next()
                                    .getAddress()
                                    .equals(next.getValue()
                                            .getBtMac())) {
                                unbonded = false;
                                break;
                            }
                        }
                    } else {
                        // With no bonded set, unbonded stays true, so every BT-typed entry is
                        // reset and its rows are deleted.
                        Logger2.warn(TAG, "loadBondedBluetoothDevice is null, delete all bt paired info");
                    }
                    // Clears both the BT and BLE flags and deletes the database rows by BT MAC,
                    // but keeps the map entry itself.
                    if (unbonded) { // 更新
                        String address = next.getValue()
                                .getBtMac();
                        Logger2.info(TAG, "updateBonded2Unbond bt_mac:" + LogMasker.mask(address));
                        next.getValue()
                                .setBtPaired(false);
                        next.getValue()
                                .setBlePaired(false);
                        PairingDatabase.getInstance().deleteByBtMac(address);
                    }
                }
            }
        }
    }

    /**
     * 获取蓝牙设备列表
     */
    private static Set<BluetoothDevice> getBondedBluetoothDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter this returns null; syncBondedState then treats every BT entry as
        // unbonded.
        if (adapter == null) {
            return null;
        }
        return adapter.getBondedDevices();
    }

    /**
     * 获取 Wifi 设备列表
     */
    private List<WifiP2pDevice> getWifiP2pDevices() {
        // Blocks the calling thread, the handler thread when reached from message 3, until the
        // controller delivers one peer list. await has no timeout. The callback fills the same
        // list that is returned. If initialize or postCollectGroupPeers throws, the error is
        // printed and the still-empty list returns without waiting.
        final ArrayList arrayList = new ArrayList();
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        WifiP2pController2.PeerListCallback callback =
                (list, discoveryEnabled) -> {
                    Logger2.debug(TAG, "get wifi callback");
                    arrayList.addAll(list);
                    PairedDeviceManager.this.p2pDevices = arrayList;
                    countDownLatch.countDown();
                };

        try {
            this.wifiController.initialize();
            this.wifiController.postCollectGroupPeers(callback);
            countDownLatch.await();
        } catch (InterruptedException | WifiP2pException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    @Override
    public final void onBluetoothDeviceBondStateChanged(BluetoothDevice bluetoothDevice,
                                                        boolean paired) {
        // Sets both the BT and BLE flags on every entry whose BT MAC equals the device address;
        // more than one entry can match.
        if (this.deviceMap != null && !this.deviceMap.isEmpty()) {

            // 蓝牙mac地址
            for (Map.Entry<String, DeviceInfo> entry : this.deviceMap.entrySet()) {
                if (bluetoothDevice.getAddress()
                        .equals(entry.getValue()
                                .getBtMac())) {

                    Logger2.debug(TAG, "onBluetoothDeviceBondStateChanged, bt_name: "
                            + LogMasker.mask(bluetoothDevice.getName())
                            + ", bt_mac: "
                            + LogMasker.mask(bluetoothDevice.getAddress())
                            + ", bonded: " + paired);

                    entry.getValue()
                            .setBtPaired(paired);
                    entry.getValue()
                            .setBlePaired(paired);
                }
            }
        }
        // Rows are deleted on unbond even when no map entry matched, so the database follows the
        // bond on its own.
        if (!paired) {
            PairingDatabase.getInstance()
                    .deleteByBtMac(bluetoothDevice.getAddress());
        }
    }

    @Override
    public final void onAdapterEnabled() {
        // Re-queues the load, which only does work if an earlier attempt found Bluetooth off and
        // initialized is still false.
        this.handler.sendEmptyMessage(3);
    }

    @Override
    public final void onBluetoothDeviceNameChanged(BluetoothDevice bluetoothDevice, String name) {
        if (this.deviceMap != null && !this.deviceMap.isEmpty()) {
            // Only the cached name changes; the database isn't touched.
            for (Map.Entry<String, DeviceInfo> entry : this.deviceMap.entrySet()) {
                if (bluetoothDevice.getAddress()
                        .equals(entry.getValue()
                                .getBtMac())) {

                    Logger2.debug(TAG, "onBluetoothDeviceNameChanged, bt_name: "
                            + name + ", bt_mac: " + LogMasker.mask(bluetoothDevice.getAddress()));

                    entry.getValue()
                            .setBluetoothName(name);
                }
            }
        }
    }

    /**
     * 返回设备信息
     */
    public final DeviceInfo getDeviceInfo(String key) {
        // Returns null for a null or empty key, and also when no entry exists under the key.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return this.deviceMap.get(key);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message codes: 1 registers the receiver and callbacks, 3 loads the database once, and 4
        // re-syncs bond state. Code 2 is accepted and does nothing, and any other code logs a
        // warning. Every path returns false, so the Handler also runs its own handleMessage.
        int what = message.what;
        if (what != 1) {
            if (what != 2) {
                if (what != 3) {
                    if (what != 4) {
                        Logger2.warn(TAG, "Unknown msg type");
                    } else {
                        syncBondedState();
                    }
                } else if (!initialized) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // With no adapter the load is skipped and initLatch is never released.
                    if (adapter == null) {
                        return false;
                    }

                    // If Bluetooth is off nothing happens here; onAdapterEnabled queues message 3
                    // again later.
                    if (adapter.isEnabled()) {
                        List<PairedDeviceRecord> list =
                                PairingDatabase.getInstance().queryAll();
                        List<WifiP2pDevice> wifiP2pDevices = getWifiP2pDevices();
                        Set<BluetoothDevice> bondedBluetoothDevices = getBondedBluetoothDevices();

                        // Given the stored records, the current P2P peers and the bonded devices
                        // before the records are copied into the map.
                        PairingDatabase.getInstance().syncPairedState(list, wifiP2pDevices, bondedBluetoothDevices);

                        // 转为 内存对象
                        for (PairedDeviceRecord record : list) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setTag(record.deviceId);
                            // Each non-null address sets both its MAC and its paired flag. For
                            // example, a record with only btAddress yields an entry that is
                            // BT-paired but not BLE-, P2P- or LAN-paired.
                            if (record.bleAddress != null) {
                                deviceInfo.setBleMac(record.bleAddress);
                                deviceInfo.setBlePaired(true);
                            }
                            if (record.btAddress != null) {
                                deviceInfo.setBtMac(record.btAddress);
                                deviceInfo.setBtPaired(true);
                            }
                            if (record.wifiAddress != null) {
                                deviceInfo.setP2pMac(record.wifiAddress);
                                deviceInfo.setP2pPaired(true);
                            }

                            // Any stored BSSID marks the device LAN-paired here, whatever network
                            // is current; NetworkStateCallback changes the flag later.
                            if (record.plainLanBssids != null && !record.plainLanBssids.isEmpty()) {
                                for (String bssid : record.plainLanBssids) {
                                    deviceInfo.addLANPairedBssid(bssid);
                                }
                                deviceInfo.setLANPaired(true);
                            }
                            // Goes through getInstance, which returns this same object; a repeated
                            // deviceId overwrites the earlier entry.
                            PairedDeviceManager.getInstance()
                                    .putDeviceInfo(deviceInfo.getTag(), deviceInfo);
                        }
                        Logger2.info(TAG, "initPairedDeviceMap success");

                        // Set only after the loop, so threads released by initLatch see a filled
                        // map.
                        initialized = true;
                        this.initLatch.countDown();
                    }
                }
            }
        } else {
            Logger2.debug(TAG, "register receiver");
            Context context = AppContext.getContext();
            if (context != null) {
                // Registers the receiver only once, even if message 1 runs again.
                if (receiver == null) {
                    this.receiver = new WifiStateReceiver();
                    this.receiver.listener = this;
                    context.registerReceiver(this.receiver,
                            WifiStateReceiver.getIntentFilter());
                }
                // A failed initialize is logged and setup carries on with the callback and
                // monitor.
                try {
                    this.wifiController.initialize();
                } catch (WifiP2pException e) {
                    Logger2.error(TAG, e.getMessage());
                }

                wifiController.setGroupEntityCallback((macAddress, masterAddr, nowState) ->
                        PairedDeviceManager.this.onStateChanged(macAddress, masterAddr, nowState));

                DefaultNetworkMonitor.getInstance()
                        .addCallback(new NetworkStateCallback(this));
            } else {
                // Retries message 1 every second until the app context is available; nothing is
                // registered before then.
                this.handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
        return false;
    }

    /**
     * 存储信息，
     */
    public final void putDeviceInfo(String key, DeviceInfo deviceInfo) {
        // Replaces any entry already stored under the key. ConcurrentHashMap throws
        // NullPointerException for a null key or value.
        deviceMap.put(key, deviceInfo);
    }

    /**
     * 删除其他设备信息
     */
    public final void clearExcept(Set<String> keys) {
        // Removes an entry only when it is not paired, its key isn't in keys, and its major is not
        // 5. A null or empty keys set keeps no keys. Paired entries and major-5 entries always
        // stay. For example, with keys {"A"}, an unpaired "B" of major 2 is removed, while an
        // unpaired "A" stays.
        int size = deviceMap.size();
        Iterator<Map.Entry<String, DeviceInfo>> it = deviceMap.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, DeviceInfo> entry = it.next();
            if (!entry.getValue()
                    .isPaired() && (keys == null || keys.size() <= 0 || !keys.contains(
                    entry.getKey())) && entry.getValue()
                    .getMajor() != 5) {
                it.remove();
            }
        }
        Logger2.debug(TAG, "clearExcept, size from " + size + " to " + deviceMap.size());
    }
}
