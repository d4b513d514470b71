package com.heytap.accessory.discovery;

import com.heytap.accessory.bean.DeviceInfo;

/**
 * Stand-in for the accessory SDK's listener of the Wi-Fi P2P state of a paired device.
 */
public interface IP2pCallback {
    void onStateChange(DeviceInfo deviceInfo, int oldState, int newState);
}
