/*
 * Receives each WifiDeviceInfo that startDiscovery or startScan forwards.
 */
package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

public interface WifiDeviceListener extends EventListener {
    void onWifiDevice(WifiDeviceInfo deviceInfo);
}
