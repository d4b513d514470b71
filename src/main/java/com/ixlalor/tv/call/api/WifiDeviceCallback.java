package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

/**
 * Used by registerWifiListener for devices from both discovery paths.
 */
public interface WifiDeviceCallback extends EventListener {
    void onWifiDevice(WifiDeviceInfo deviceInfo);
}
