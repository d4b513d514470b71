package com.ixlalor.tv.ble;

/**
 * Results of TvBleManager: each TV found, and connection changes.
 */
public interface BleScanCallback {
    void onDeviceFound(BleDevice device);

    void onConnectStateChanged(boolean connected);
}
