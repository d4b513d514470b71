package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

/**
 * Used by registerWifiListener for devices from both discovery paths.
 */
public interface WifiDeviceCallback extends EventListener {
    /**
     * Callers implement it under this name or as onDevice.
     */
    default void onWifiDevice(WifiDeviceInfo deviceInfo) {
        onDevice(deviceInfo);
    }

    default void onDevice(WifiDeviceInfo deviceInfo) {
    }
}
