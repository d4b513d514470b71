package com.ixlalor.tv.call.api.bean;

/**
 * The TV's description of itself, the data of its answer to GET /.
 */
public class HttpDeviceInfo {
    private String ip;
    private String p2pIp;
    private String mac;
    private String blueMac;
    private String device;
    private int type;
    private String model;
    private String versionName;
    private int versionCode;

    public String getIp() {
        return ip;
    }

    public String getP2pIp() {
        return p2pIp;
    }

    public String getMac() {
        return mac;
    }

    public String getBlueMac() {
        return blueMac;
    }

    /**
     * The TV's name.
     */
    public String getDevice() {
        return device;
    }

    public int getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
