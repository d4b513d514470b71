package com.heytap.accessory.bean;

/**
 * Stand-in for the accessory SDK's bean: what a direct re-pair needs of a device paired before,
 * its model id and the SSID of its P2P group.
 */
public class DirectPairInfo {
    private byte[] modelId;
    private String ssid;

    public byte[] getModelId() {
        return modelId;
    }

    public void setModelId(byte[] modelId) {
        this.modelId = modelId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
