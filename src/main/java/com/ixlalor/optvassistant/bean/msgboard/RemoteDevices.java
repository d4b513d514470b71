/*
 * Wraps a list of RemoteTvDevice entries; the field is named devices while its accessors use
 * RemoteTvDeviceList.
 */
package com.ixlalor.optvassistant.bean.msgboard;

import java.util.List;

/**
 * 电视设备
 */

public class RemoteDevices {
    /**
     * 电视设备列表
     */
    private List<RemoteTvDevice> devices;

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<RemoteTvDevice> getRemoteTvDeviceList()
    {
        return devices;
    }

    public void setRemoteTvDeviceList(List<RemoteTvDevice> remoteTvDeviceList)
    {
        this.devices = remoteTvDeviceList;
    }
}
