package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

/**
 * Same shape as WifiDeviceListener and WifiDeviceCallback, but a distinct type.
 */
public interface WifiListener extends EventListener {
    /**
     * Callers implement it under this name or as onDeviceInfo.
     */
    default void onWifiDevice(WifiDeviceInfo deviceInfo) {
        onDeviceInfo(deviceInfo);
    }

    default void onDeviceInfo(WifiDeviceInfo deviceInfo) {
    }
}
