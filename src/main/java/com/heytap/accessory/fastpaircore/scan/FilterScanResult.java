/*
 * Accepts an advertisement when its header passes the length check, and returns that header
 * unchanged as the payload. A result is built only when the device info can also be parsed from
 * the scan record.
 */
package com.heytap.accessory.fastpaircore.scan;

import android.bluetooth.le.ScanResult;

import com.heytap.accessory.fastpaircore.utils.ArrayLengthChecks;

public final class FilterScanResult extends ScanResultBase {
    private final byte[] data;

    private FilterScanResult(byte[] data, ParsedInfo info) {
        super(info);
        this.data = data;
    }

    public static FilterScanResult match(AdvertisementParser advp, ScanResult result) {
        byte[] data = advp.header;
        if (ArrayLengthChecks.isNotThreeBytes(data)) {
            return null;
        }
        ParsedInfo p = ScanResultBase.parseAdvertisement(result, advp);
        if (p == null) {
            return null;
        }
        return new FilterScanResult(data, p);
    }

    @Override
    public final byte[] getPayload() {
        return data;
    }
}
