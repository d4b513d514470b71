/*
 * Turns scan records into DeviceInfo2 and resolves model IDs through a StatusCallback.
 */
package com.heytap.accessory.fastpaircore.seeker;

public interface DeviceResolver {
    //对应的设备信息
    DeviceInfo2 findDevice(byte[] scanRecord);
    //处理广播报文并回调结果
    void handleAdvertisement(byte[] modelId, StatusCallback callback);
}
