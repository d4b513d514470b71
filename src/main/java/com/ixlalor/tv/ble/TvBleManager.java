package com.ixlalor.tv.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans for TVs over BLE and reports each one once per scan. Without filters of the caller's, a
 * TV is a device that advertises manufacturer data under one of the ids BleDevice reads.
 */
public class TvBleManager {
    private static final String TAG = "TvBleManager";
    private static final int[] TV_MANUFACTURER_IDS = {1839, 1946};
    private static TvBleManager instance;
    private BluetoothAdapter adapter;
    private BleScanCallback scanCallback;
    private final Set<String> found = new HashSet<>();

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice device = new BleDevice(result);
            if (scanCallback != null && found.add(device.getMac())) {
                scanCallback.onDeviceFound(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            TvLog.logError(TAG, "scan failed: " + errorCode);
        }
    };

    private TvBleManager() {
    }

    public static synchronized TvBleManager getInstance() {
        if (instance == null) {
            instance = new TvBleManager();
        }
        return instance;
    }

    public void init(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public void setScanCallback(BleScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * filters null: TVs as described above.
     */
    public void startScan(List<ScanFilter> filters) {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            TvLog.logError(TAG, "bluetooth off");
            return;
        }
        if (filters == null) {
            filters = new ArrayList<>();
            for (int id : TV_MANUFACTURER_IDS) {
                filters.add(new ScanFilter.Builder().setManufacturerData(id, new byte[0]).build());
            }
        }
        found.clear();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, leScanCallback);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
    }

    private BluetoothLeScanner getScanner() {
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }
}
