/*
 * Plain mutable holder for a device's ssid, encrypted password, iv, frequency and model id;
 * toString masks deviceId, ssid, encryptedPasswd and iv but prints modelId and freq as they are,
 * and omits recordId.
 */
package com.heytap.accessory.fastpaircore.common.db;

import com.heytap.accessory.fastpaircore.log.LogMasker;

public final class EncryptedP2pInfo {
    public String deviceId;
    public String encryptedPasswd;
    public int freq;
    public String iv;
    public String modelId;
    public int recordId;
    public String ssid;

    @Override
    public final String toString() {
        return "EncryptedP2pInfo{deviceId = '" + LogMasker.maskString(deviceId) + '\'' + ", modelId = " + modelId + ", ssid = " + LogMasker.maskString(ssid) + ", encryptedPasswd = " + LogMasker.maskString(encryptedPasswd) + ", iv = '" + LogMasker.maskString(iv) + '\'' + ", freq = '" + freq + '\'' + '}';
    }
}
