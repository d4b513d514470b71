/*
 * Kids-mode state for one TV device: id, name, source, a settings string, a nested KidsModeSetting
 * object and an integer online status. It is a plain holder with getters and setters and no logic.
 * toString prints every field and embeds the nested setting through KidsModeSetting.toString, so a
 * null setting appears as the text null.
 */
package com.ixlalor.optvassistant.bean.msgboard;

/**
 * 儿童模式数据结构
 */

public class KidsModeInfo {
    /**
     * 电视设备id
     */
    private String deviceId;
    /**
     * 电视device name
     */
    private String deviceName;

    /**
     * No accessor gives it meaning beyond being stored and printed.
     */
    private String source;

    /**
     * 儿童设置模式
     */
    private String childrenModeSettings;

    /**
     * 电视儿童模式设置
     */
    private KidsModeSetting kidsModeSetting;

    /**
     * 电视设备在线状态
     */
    private int deviceStatus;

    /**
     * Both childrenModeSettings, a raw string, and kidsModeSetting, a structured object, are kept
     * independently; setting one never updates the other.
     */
    public String getChildrenModeSettings()
    {
        return childrenModeSettings;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    /**
     * An int that defaults to 0 when unset, so the default value cannot be told apart from an
     * explicit status of 0.
     */
    public int getDeviceStatus()
    {
        return deviceStatus;
    }

    public KidsModeSetting getKidsModeSetting()
    {
        return kidsModeSetting;
    }

    public String getSource()
    {
        return source;
    }

    public void setChildrenModeSettings(String childrenModeSettings)
    {
        this.childrenModeSettings = childrenModeSettings;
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

    public void setKidsModeSetting(KidsModeSetting kidsModeSetting)
    {
        this.kidsModeSetting = kidsModeSetting;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    /**
     * Concatenation turns null strings into the text null instead of throwing, so this is usable
     * on partly filled instances.
     */
    @Override
    public String toString()
    {
        return "KidsModeInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", source='" + source + '\'' +
                ", childrenModeSettings='" + childrenModeSettings + '\'' +
                ", kidsModeSetting=" + kidsModeSetting +
                ", deviceStatus=" + deviceStatus +
                '}';
    }
}
