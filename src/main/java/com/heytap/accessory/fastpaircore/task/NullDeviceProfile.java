/*
 * Serves as a placeholder device result whose getters return empty arrays, empty strings, zeros,
 * false or null instead of real scan data. The periodic runner sends it to its listener on every
 * tick.
 */
package com.heytap.accessory.fastpaircore.task;

import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.scan.AdvertisementParser;
import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;

public final class NullDeviceProfile extends BleSearchResult {

    @Override
    public final ResultType getResultType() {
        // This result type is what sets the placeholder apart from a real device result.
        return ResultType.FAKE_MODELID;
    }

    @Override
    public final String describe() {
        // describe returns null, unlike the name and address getters, so callers formatting it
        // must handle null.
        return null;
    }

    @Override
    public final String getAddress() {
        return "";
    }

    @Override
    public final String getName() {
        return "";
    }

    @Override
    public final int getScanRecordHash() {
        return 0;
    }

    @Override
    public final int getRssi() {
        return 0;
    }

    @Override
    public final boolean parse() {
        // Always reports failure, since there is no record to parse.
        return false;
    }

    @Override
    public final byte[] getDeviceId() {
        return new byte[0];
    }

    /**
     * The account, device id filter and parsed record lookups all return null, not an empty
     * object.
     */
    @Override
    public final AccountInfo getAccountKeyInfo() {
        return null;
    }

    @Override
    public final DeviceIdFilter getDeviceIdInfo() {
        return null;
    }

    @Override
    public final byte[] getRdi() {
        return new byte[0];
    }

    @Override
    public final AdvertisementParser getParsedRecord() {
        return null;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final int getModelId() {
        return 0;
    }

    @Override
    public final int getModelIdLength() {
        return 0;
    }

    @Override
    public final byte[] getAccountKey() {
        return new byte[0];
    }

    @Override
    public final byte[] getSalt() {
        return new byte[0];
    }

    @Override
    public final boolean isLimited() {
        return false;
    }
}
