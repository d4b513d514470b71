/*
 * Immutable holder for P2P link details: SSID, password, frequency, device ID and model ID.
 * Instances are made only through create, which logs the values with password and device ID
 * masked. toString masks the same two fields.
 */
package com.heytap.accessory.fastpaircore.p2p;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.log.LogMasker;

/**
 * P2p相关信息
 */
public final class P2pInfo {
    private static final String TAG = "P2pInfo";

    public final String ssid;
    public final String passwd;
    public final int freq;
    public final String deviceId;
    public final String modelId;

    /**
     * Private, so every instance passes through create and its logging.
     */
    private P2pInfo(String ssid, String passwd, int freq, String deviceId, String modelId) {
        this.ssid = ssid;
        this.passwd = passwd;
        this.freq = freq;
        this.deviceId = deviceId;
        this.modelId = modelId;
    }

    /**
     * 创建P2p相关信息对象
     */
    public static P2pInfo create(String ssid, String passwd, int freq, String deviceId,
        String modelId) {
        Logger2.info(TAG,
            "create, ssid: " + ssid + ", passwd: " + LogMasker.maskSecret(passwd) + ", freq: " + freq
                + ", deviceId:" + LogMasker.maskId(deviceId));
        return new P2pInfo(ssid, passwd, freq, deviceId, modelId);
    }

    @Override
    public final String toString() {
        return "P2pInfo" + "{"
            + "ssid: " + ssid
            + ", passwd: " + LogMasker.maskSecret(passwd)
            + ", freq: " + freq
            + ", deviceId: "+ LogMasker.maskId(deviceId)
            + ", modelId: "+ modelId
            + "}";
    }
}
