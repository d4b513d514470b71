package com.heytap.accessory.fastpaircore.account;

import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.log.LogMasker;

/**
 * An account key shared with a paired device (hex), with the device it belongs to: its model id,
 * remote device id, pairing date and role.
 */
public final class AccountInfo {
    public final String accountKey;
    public final DeviceIdFilter deviceInfo;

    public AccountInfo(String accountKey, DeviceIdFilter deviceInfo) {
        this.accountKey = accountKey;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String toString() {
        return "AccountInfo{accountKey=" + LogMasker.maskSecret(accountKey) + ", device=" + deviceInfo + "}";
    }
}
