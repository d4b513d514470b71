/*
 * One remote TV device: id, display name, integer online status and a source string. The only
 * constructor takes id, name and status, so there is no no-argument constructor. source is not a
 * constructor argument and stays null until setSource is called. toString prints all four fields
 * and shows null for any unset string.
 */
package com.ixlalor.optvassistant.bean.msgboard;

/**
 * 电视设备
 */

public class RemoteTvDevice {

    /**
     * 电视设备id
     */
    private String deviceId;
    /**
     * 电视device name
     */
    private String deviceName;

    /**
     * 电视设备在线状态
     */
    private int deviceStatus;

    /**
     * Not filled by the constructor; only setSource assigns it.
     */
    private String source;

    /**
     * @param deviceId     设备 id
     * @param deviceName   设备名称
     * @param deviceStatus 设备状态
     */
    public RemoteTvDevice(String deviceId, String deviceName, int deviceStatus) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public int getDeviceStatus()
    {
        return deviceStatus;
    }

    /**
     * Returns null for any instance where setSource has not run, because the constructor leaves
     * this field unset.
     */
    public String getSource()
    {
        return source;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public void setDeviceStatus(int deviceStatus)
    {
        this.deviceStatus = deviceStatus;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    /**
     * Prints source last, so a device built only through the constructor shows source='null'.
     */
    @Override
    public String toString()
    {
        return "RemoteTvDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceStatus=" + deviceStatus +
                ", source='" + source + '\'' +
                '}';
    }
}
