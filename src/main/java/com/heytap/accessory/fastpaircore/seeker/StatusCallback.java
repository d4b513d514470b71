/*
 * Receives a DeviceInfo2 whenever the status it carries changes.
 */
package com.heytap.accessory.fastpaircore.seeker;

public interface StatusCallback {
    void onStatusChanged(DeviceInfo2 deviceInfo2);
}
