package com.heytap.accessory.fastpaircore.pair;

import android.bluetooth.BluetoothDevice;
import android.net.wifi.p2p.WifiP2pDevice;

import com.heytap.accessory.fastpaircore.common.db.PairedDeviceRecord;
import com.heytap.accessory.fastpaircore.common.db.PairedDeviceRepository;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The links each remote device was paired over, kept in paired_device through
 * PairedDeviceRepository. Pair types are the core's link bits: 0x8000 BLE, 0x4000 Bluetooth,
 * 0x2000 and 0x1000 Wi-Fi P2P.
 */
public final class PairingDatabase {
    private static final String TAG = "PairingDatabase";
    private static final PairingDatabase INSTANCE = new PairingDatabase();

    /**
     * A link that was paired: its pair type, the remote device id (hex) and the address paired.
     */
    public static final class PairEvent {
        final int type;
        final String deviceId;
        final String address;

        public PairEvent(int type, String deviceId, String address) {
            this.type = type;
            this.deviceId = deviceId;
            this.address = address;
        }
    }

    private PairingDatabase() {
    }

    public static PairingDatabase getInstance() {
        return INSTANCE;
    }

    private static PairedDeviceRepository repository() {
        return PairedDeviceRepository.SingletonHolder.INSTANCE;
    }

    public void insert(PairEvent event) {
        if (event.deviceId == null || event.address == null) {
            Logger2.warn(TAG, "insert ignored, deviceId or address is null");
            return;
        }
        PairedDeviceRecord record = repository().findRecord(event.deviceId);
        if (record == null) {
            record = new PairedDeviceRecord();
            record.deviceId = event.deviceId;
        }
        if ((event.type & 0x8000) != 0) {
            record.bleAddress = event.address;
        } else if ((event.type & 0x4000) != 0) {
            record.btAddress = event.address;
        } else if ((event.type & 0x3000) != 0) {
            record.wifiAddress = event.address;
        } else {
            Logger2.warn(TAG, "insert ignored, unknown type: " + HexUtils.intToHex(event.type));
            return;
        }
        Logger2.debug(TAG, "insert, deviceId: " + LogMasker.mask(event.deviceId) + ", type: " + HexUtils.intToHex(event.type));
        repository().updateRecord(record);
    }

    public List<PairedDeviceRecord> queryAll() {
        return repository().listAllRecords();
    }

    /**
     * The records paired over Wi-Fi P2P with this P2P MAC, or with any P2P MAC when mac is null.
     */
    public List<PairedDeviceRecord> queryByP2pMac(String mac) {
        if (mac != null) {
            return repository().listRecordsBy(mac);
        }
        List<PairedDeviceRecord> result = new ArrayList<>();
        for (PairedDeviceRecord record : repository().listAllRecords()) {
            if (record.wifiAddress != null) {
                result.add(record);
            }
        }
        return result;
    }

    public void deleteByP2pMac(String mac) {
        repository().deleteByKey(mac);
    }

    public void deleteByBtMac(String mac) {
        repository().clearBtRecords(mac);
    }

    /**
     * The ids of all paired devices, as bytes.
     */
    public List<byte[]> getDeviceIds() {
        List<byte[]> ids = new ArrayList<>();
        for (PairedDeviceRecord record : repository().listAllRecords()) {
            byte[] id = HexUtils.hexToBytes(record.deviceId);
            if (id != null && id.length > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Drops from the records, and from the store, the Bluetooth links the system no longer has a
     * bond for and the P2P links whose device the system no longer lists. A null list or set
     * leaves its links as they are.
     */
    public void syncPairedState(List<PairedDeviceRecord> records, List<WifiP2pDevice> p2pDevices, Set<BluetoothDevice> bonded) {
        for (PairedDeviceRecord record : records) {
            if (record.btAddress != null && bonded != null && !isBonded(record.btAddress, bonded)) {
                Logger2.info(TAG, "bond gone, bt_mac: " + LogMasker.mask(record.btAddress));
                deleteByBtMac(record.btAddress);
                record.btAddress = null;
            }
            if (record.wifiAddress != null && p2pDevices != null && !p2pDevices.isEmpty() && !isListed(record.wifiAddress, p2pDevices)) {
                Logger2.info(TAG, "p2p device gone, p2p_mac: " + LogMasker.mask(record.wifiAddress));
                deleteByP2pMac(record.wifiAddress);
                record.wifiAddress = null;
            }
        }
    }

    private static boolean isBonded(String address, Set<BluetoothDevice> bonded) {
        for (BluetoothDevice device : bonded) {
            if (address.equalsIgnoreCase(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isListed(String address, List<WifiP2pDevice> devices) {
        for (WifiP2pDevice device : devices) {
            if (address.equalsIgnoreCase(device.deviceAddress)) {
                return true;
            }
        }
        return false;
    }
}
