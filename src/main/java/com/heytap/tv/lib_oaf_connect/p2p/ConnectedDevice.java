/*
 * Serializable record of a joined device: its tag, the ssid saved at join time, and its model id
 * as hex text. ConnectedDeviceStore writes lists of these to its cache file and finds them by tag.
 */
package com.heytap.tv.lib_oaf_connect.p2p;

import java.io.Serializable;

public class ConnectedDevice implements Serializable {
    private String tag;
    private String ssid;
    private String modelId;

    public ConnectedDevice(String tag, String ssid, String modelId) {
        this.tag = tag;
        this.ssid = ssid;
        this.modelId = modelId;
    }


    public ConnectedDevice() {
    }

    public String getModelId() {
        return modelId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "ConnectedDevice{" +
                "tag='" + tag + '\'' +
                ", ssid='" + ssid + '\'' +
                ", modelId='" + modelId + '\'' +
                '}';
    }
}
