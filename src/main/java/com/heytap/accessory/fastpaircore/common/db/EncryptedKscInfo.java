/*
 * Plain mutable holder for an encrypted value with its iv, alias, device id, date and flag;
 * toString masks every field it prints, date included through maskLong, and leaves out flag.
 */
package com.heytap.accessory.fastpaircore.common.db;

import com.heytap.accessory.fastpaircore.log.LogMasker;

public final class EncryptedKscInfo {
    public String alias;
    public String deviceId;
    public long date;
    public int flag;
    public String encryptedKsc;
    public String iv;

    @Override
    public final String toString() {
        return "EncryptedKscInfo{deviceId = '" + LogMasker.maskString(deviceId) + '\'' + ", alias = " + LogMasker.maskString(alias) + ", iv = " + LogMasker.maskString(iv) + ", encryptedKsc = '" + LogMasker.maskString(encryptedKsc) + '\'' + ", date = '" + LogMasker.maskLong(date) + '\'' + '}';
    }
}
