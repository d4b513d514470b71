/*
 * Abstract view of one BLE scan result. It exposes the device's identity and signal strength, plus
 * a parse step that sorts the result into a ResultType. Other accessors give the fields parse
 * extracts: model id, account key, salt, device ids and the limited flag. toString defers to
 * describe.
 */
package com.heytap.accessory.fastpaircore.info;

import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.scan.AdvertisementParser;

public abstract class BleSearchResult {
    public String toString() {
        // A subclass whose describe calls toString must also override toString, or the two calls
        // recurse forever.
        return this.describe();
    }

    protected abstract String describe();

    public abstract BleSearchResult.ResultType getResultType();

    public abstract int getType();

    public abstract String getAddress();

    public abstract String getName();

    public abstract int getScanRecordHash();

    public abstract int getRssi();


    /**
     * Returns whether the advertisement was recognised, and records the matching ResultType.
     */
    public abstract boolean parse();

    public abstract AdvertisementParser getParsedRecord();

    public abstract int getModelId();

    public abstract int getModelIdLength();

    public abstract byte[] getAccountKey();

    public abstract byte[] getSalt();

    public abstract byte[] getDeviceId();

    public abstract byte[] getRdi();

    public abstract AccountInfo getAccountKeyInfo();

    public abstract DeviceIdFilter getDeviceIdInfo();

    public abstract boolean isLimited();



    /**
     * BleSearchResultImpl assigns every value except FAKE_MODELID.
     */
    public enum ResultType {
        BLE_UNKNOWN,
        BLE_PLUGIN,
        BLE_DISCOVERY,
        BLE_MODEL_ID,
        BLE_ACCOUNT_KEY,
        BLE_DEVICE_ID,
        FAKE_MODELID
    }
}
