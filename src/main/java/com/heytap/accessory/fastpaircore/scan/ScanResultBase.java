/*
 * Base for the scan result types: each keeps the ParsedInfo taken from an advertisement and
 * supplies its own payload. parseAdvertisement fills that info from three sources, tried in a
 * fixed order: service data under one UUID, then service data under a second UUID, then the parsed
 * advertisement body. A later source is read only while the device type is still -1, and if no
 * source gives a type, parsing fails with null.
 */
package com.heytap.accessory.fastpaircore.scan;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.heytap.accessory.fastpaircore.utils.ArrayLengthChecks;
import com.heytap.accessory.fastpaircore.utils.BluetoothUuids;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;

public abstract class ScanResultBase {
    public final ParsedInfo info;

    protected ScanResultBase(ParsedInfo info) {
        this.info = info;
    }

    public abstract byte[] getPayload();

    /**
     * Address and extra data start empty, so a result without those fields carries empty arrays,
     * not null.
     */
    protected static ParsedInfo parseAdvertisement(ScanResult result, AdvertisementParser advp) {
        int deviceType = -1;
        byte[] address = new byte[0];
        byte[] extraInfo = new byte[0];
        byte[] primary = null;
        int dataFlags = 0;
        byte[] secondary = null;
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord == null) {
            primary = null;
        } else {
            primary = scanRecord.getServiceData(BluetoothUuids.PARCEL_SERVICE_6868);
        }
        // The primary service data must hold the six address bytes plus the type and flags bytes
        // before it is used.
        if (!ArrayLengthChecks.isShorterThanEight(primary)) {
            address = new byte[6];
            ByteArrayUtils2.arrayCopy(primary, 0, address, 0, 6);
            deviceType = ByteArrayUtils.toUnsigned(primary[6]);
            dataFlags = ByteArrayUtils.toUnsigned(primary[7]);
            // The extra data is whatever follows the first 8 bytes; for example, a 10-byte primary
            // block gives address bytes 0 to 5, type 6, flags 7 and 2 extra bytes.
            int extraInfoLength = primary.length - 6 - 1 - 1;
            if (extraInfoLength > 0) {
                extraInfo = new byte[extraInfoLength];
                ByteArrayUtils2.arrayCopy(primary, 8, extraInfo, 0, extraInfoLength);
            }
        }
        // 6869 carries no address, so the address stays empty. Type and flags sit at bytes 0 and
        // 1, so 2 bytes suffice.
        if (deviceType == -1) {
            ScanRecord secondScanRecord = result.getScanRecord();
            if (secondScanRecord == null) {
                secondary = null;
            } else {
                secondary = secondScanRecord.getServiceData(BluetoothUuids.PARCEL_SERVICE_6869);
            }
            if (secondary != null && secondary.length >= 2) {
                deviceType = ByteArrayUtils.toUnsigned(secondary[0]);
                dataFlags = ByteArrayUtils.toUnsigned(secondary[1]);
                int extraInfoLength = secondary.length - 1 - 1;
                if (extraInfoLength > 0) {
                    extraInfo = new byte[extraInfoLength];
                    ByteArrayUtils2.arrayCopy(secondary, 2, extraInfo, 0, extraInfoLength);
                }
            }
        }
        // The last fallback reads type and flags from the first two body bytes, and the address
        // from the six bytes after them.
        if (deviceType == -1) {
            byte[] payload = advp.body;
            if (payload != null && payload.length >= 2) {
                deviceType = ByteArrayUtils.toUnsigned(payload[0]);
                dataFlags = ByteArrayUtils.toUnsigned(payload[1]);
                // If the body is shorter than 8 bytes, the address stays six zero bytes rather
                // than empty.
                address = new byte[6];
                if (payload.length >= 8) {
                    ByteArrayUtils2.arrayCopy(payload, 2, address, 0, 6);
                }
                // For example, a 5-byte body gives a negative length here, so the extra data stays
                // empty.
                int extraInfoLength = payload.length - 1 - 1 - 6;
                if (extraInfoLength > 0) {
                    extraInfo = new byte[extraInfoLength];
                    ByteArrayUtils2.arrayCopy(payload, 8, extraInfo, 0, extraInfoLength);
                }
            }
        }
        if (deviceType == -1) {
            return null;
        }
        return new ParsedInfo(deviceType, dataFlags, address, extraInfo);
    }

    public static final class ParsedInfo {
        public final int deviceType;
        public final int dataFlags;
        public final byte[] address;
        public final byte[] extraData;

        public ParsedInfo(int deviceType, int dataFlags, byte[] address, byte[] extraData) {
            this.deviceType = deviceType;
            this.dataFlags = dataFlags;
            this.address = address;
            this.extraData = extraData;
        }
    }
}
