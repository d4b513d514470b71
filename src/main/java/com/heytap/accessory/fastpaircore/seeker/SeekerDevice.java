package com.heytap.accessory.fastpaircore.seeker;

/**
 * 发起端设备信息
 */
public interface SeekerDevice {

    enum DeviceType {
        PLUGIN,
        PROTOCOL
    }

    /**
     * 获取设备类型
     */
    DeviceType getType();

    /**
     * 是否已连接
     * @return true表示为已连接 false表示未连接
     */
    boolean isConnected();

    boolean isPaired();

    /**
     * The tag is the key SeekerManager uses to look up a device or cancel its pairing task.
     */
    String getTag();

    /**
     * 获取该设备的Mac地址
     * @return 该设备的Mac地址
     */
    String getAddress();

    /**
     * 获取设备的名称
     */
    String getName();

    String getModel();

    /**
     * 分发事件
     */
    void dispatchEvent(SeekerEvent seekerEvent);
}
