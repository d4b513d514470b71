package com.ixlalor.tv.call.api.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.ixlalor.tv.util.TvLog;
import com.ixlalor.tv.util.UuidUtils;

/**
 * Wakes a TV over BLE: advertises the TV's Bluetooth MAC as manufacturer data (id 1839, the one
 * BleDevice reads from TVs) until stopAdvertising.
 */
public class BleAdvertiser {
    private static final String TAG = "BleAdvertiser";
    private static final int MANUFACTURER_ID = 1839;
    private BluetoothLeAdvertiser advertiser;

    private final AdvertiseCallback callback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            TvLog.logError(TAG, "advertising failed: " + errorCode);
        }
    };

    /**
     * blueMac as "AA:BB:CC:DD:EE:FF". Does nothing while Bluetooth is off or without a MAC.
     */
    public void startAdvertising(Context context, String blueMac) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || blueMac == null) {
            TvLog.logError(TAG, "cannot advertise, mac: " + blueMac);
            return;
        }
        stopAdvertising();
        advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(false)
                .setTimeout(0)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addManufacturerData(MANUFACTURER_ID, UuidUtils.hexToBytes(blueMac.replace(":", "")))
                .build();
        advertiser.startAdvertising(settings, data, callback);
    }

    public void stopAdvertising() {
        if (advertiser != null) {
            advertiser.stopAdvertising(callback);
            advertiser = null;
        }
    }
}
