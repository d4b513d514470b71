package com.heytap.accessory.fastpaircore.seeker;

/**
 * This is the type passed to SeekerManager.DeviceListener when devices are added or removed. It
 * adds advertised fields to SeekerDevice.
 */
public interface BeaconSeekerDevice extends SeekerDevice {
    /**
     * 是否可连接
     * @return 如果可以连接，返回true 不可以 返回false
     */
    boolean isConnectable();

    /**
     * 是否匹配给定的事件处理器
     * @param seekerEventHandler 事件处理器
     */
    boolean matchesFilter(SeekerEventHandler seekerEventHandler);

    /**
     * 当前设备的 publicKey
     * @return 当前设备的 publicKey
     */
    byte[] getPublicKey();

    /**
     * 当前设备的 salt
     * @return 当前设备的 salt
     */
    byte[] getSalt();

    byte[] getServiceData();

    int getMajor();

    int getMinor();

    int getTxPower();

    /**
     * 该设备的设备ID
     * @return 当前设备的设备ID
     */
    byte[] getDeviceId();

    /**
     * 设置设备是否已配对
     * @param isPaired 设备是否已配对
     */
    void setPaired(boolean isPaired);

    /**
     * 返回该设备的信号强度
     */
    int getSignalStrength();
}
