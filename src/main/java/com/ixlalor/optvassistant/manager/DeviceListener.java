/*
 * Callback contract for reporting each BLE device found and whether connecting to a device
 * succeeded.
 */
package com.ixlalor.optvassistant.manager;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.tv.ble.BleDevice;

public interface DeviceListener {
    void onDeviceFound(BleDevice device);

    void onConnectResult(boolean success, OPTVDevice device);
}
