/*
 * Callback contract for receiving each newly discovered accessory device.
 */
package com.heytap.tv.lib_oaf_connect.scan;

import com.heytap.accessory.bean.DeviceInfo;

public interface DeviceFoundListener {

    void notifyDeviceFound(DeviceInfo deviceInfo);



}
