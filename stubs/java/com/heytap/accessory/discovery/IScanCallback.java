package com.heytap.accessory.discovery;

import com.heytap.accessory.bean.DeviceInfo;

/**
 * Stand-in for the accessory SDK's listener of a scan: each device found, and the end of the scan.
 */
public interface IScanCallback {
    void onDeviceFound(DeviceInfo deviceInfo);

    void onCancel();
}
