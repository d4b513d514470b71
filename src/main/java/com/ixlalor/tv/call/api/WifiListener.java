package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

/**
 * Same shape as WifiDeviceListener and WifiDeviceCallback, but a distinct type.
 */
public interface WifiListener extends EventListener {
    void onWifiDevice(WifiDeviceInfo deviceInfo);
}
