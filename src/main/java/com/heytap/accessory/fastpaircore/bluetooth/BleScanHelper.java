package com.heytap.accessory.fastpaircore.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import com.heytap.accessory.fastpaircore.log.Logger2;

/**
 * The checks and calls around the platform BLE scanner that the scan tasks share.
 */
public final class BleScanHelper {
    public static final String TAG = "BleScanHelper";

    private BleScanHelper() {
    }

    public static boolean isBluetoothOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isEnabled();
    }

    /**
     * With Bluetooth off there is no scan to stop.
     */
    public static void stopScan(ScanCallback callback) {
        if (isBluetoothOff()) {
            Logger2.warn(TAG, "stopScan: bt is off");
            return;
        }
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            try {
                scanner.stopScan(callback);
            } catch (IllegalStateException e) {
                Logger2.warn(TAG, "stopScan: adapter is not on");
            }
        }
    }
}
