/*
 * Extracts and splits the vendor advertisement block of a BLE scan result into a version, protocol
 * type, cancel flag, header and body. parse looks for the block first in manufacturer data, then
 * in service data, and hands the raw bytes to parseRaw. parseRaw checks the marker byte and the
 * bit fields of the second byte, then cuts a header whose length depends on the protocol type, and
 * keeps any trailing bytes as the body. Any malformed or unsupported input yields null rather than
 * an exception.
 */
package com.heytap.accessory.fastpaircore.scan;

import android.bluetooth.le.ScanResult;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.BluetoothUuids;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.utils.IntegerListHolder;

import java.util.Arrays;

public class AdvertisementParser {
    private static final String TAG = "AdvertisementParser";

    private final byte version;
    public final byte protocolType;
    private final byte reserved;
    public final byte[] header;
    public final byte[] body;
    public final boolean cancel;

    private AdvertisementParser(byte version, byte protocolType, boolean cancel, byte reserved, byte[] header, byte[] body) {
        this.version = version;
        this.protocolType = protocolType;
        this.reserved = reserved;
        this.header = header;
        this.body = body;
        this.cancel = cancel;
    }

    /**
     * Returns null when the result has no scan record, when no source yields bytes, or when
     * parsing fails.
     */
    public static AdvertisementParser parse(ScanResult result) {
        byte[] rawData = null;
        if (result.getScanRecord() == null) {
            return null;
        }
        // Configured manufacturer ids are tried in their list order, and the first one that yields
        // data wins.
        if (IntegerListHolder.hasValues()) {
            for (Integer manufacturerId : IntegerListHolder.getValues()) {
                byte[] bytes = result.getScanRecord().getManufacturerSpecificData(manufacturerId);
                if (bytes != null) {
                    rawData = bytes;
                    break;
                }
            }
        } else {
            // default manufacturer ids
            byte[] bytes = result.getScanRecord().getManufacturerSpecificData(1946);
            if (bytes == null) {
                bytes = result.getScanRecord().getManufacturerSpecificData(1839);
            }
            rawData = bytes;
        }
        // Service data is a fallback that is read only when no manufacturer data was found.
        if (rawData == null) {
            byte[] bytes = result.getScanRecord().getServiceData(BluetoothUuids.PARCEL_SERVICE_AFAF);
            rawData = bytes;
            // The first two bytes of the service data are dropped; an array of two bytes or fewer
            // is passed on unchanged and is then judged by the marker check.
            if (bytes != null && bytes.length > 2) {
                rawData = Arrays.copyOfRange(bytes, 2, bytes.length);
            }
        }
        if (ByteArrayUtils.isEmpty(rawData)) {
            return null;
        }
        return parseRaw(rawData);
    }

    /**
     * Reads from offset 0 without a length check once lengthRemaining is known to be non-negative,
     * so input needs at least two bytes; anything shorter falls through to the final null.
     */
    private static AdvertisementParser parseRaw(byte[] rawData) {
        // Counts the bytes after the marker byte and the bit-field byte; each case subtracts its
        // header size and fails if the count goes negative.
        int lengthRemaining = rawData.length - 2;
        if (lengthRemaining >= 0) {
            // rawData[0] Byte: 0xAF(175)
            // rawData[1] Bit: 1100_0000(v) | 0011_1000(t) | 0000_0110(r) | 0000_0001(f)
            // rawData[2] Byte: k_len
            // rawData[k_len+3...] Byte
            if (rawData[0] != (byte) 0xAF) {
                return null;
            }
            // Only major version 0 is accepted.
            byte v = (byte)((rawData[1] & 0xC0) >> 6);  //11000000
            if (v != 0) { // 主版本号为0
                Logger2.warn(TAG, "version " + v + " ,maybe current oaf version cannot resolve this adv, return");
                return null;
            }
            byte t = (byte)((rawData[1] & 0x38) >> 3); //00111000
            byte r = (byte)((rawData[1] & 0x06) >> 1); //00000110
            if (r != 0) {
                Logger2.warn(TAG, "reserve " + r + " ,maybe current oaf version cannot resolve this adv, return");
                return null;
            }
            byte f = (byte)(rawData[1] & 0x01); //00000001
            // The low bit marks a cancel of discovery rather than a discovery.
            boolean cancel = (f == 1); // true 取消发现; false 发现
            Logger2.info(TAG, " isCancel : " + cancel);

            // Header lengths differ per type: 3 bytes for types 0 and 1, 4 bytes for type 2, and a
            // self-sized header for types 3 and 4.
            switch (t) {

                // The header is bytes 2 to 4, and bytes from 5 on become the body, which stays
                // null when nothing follows.
                case 0:
                    lengthRemaining -= 3;
                    if (lengthRemaining < 0) {
                        return null;
                    }
                    byte[] data = new byte[3];
                    ByteArrayUtils2.arrayCopy(rawData, 2, data, 0, 3);
                    byte[] rand = null;
                    if (lengthRemaining > 0) {
                        rand = new byte[lengthRemaining];
                        ByteArrayUtils2.arrayCopy(rawData, 5, rand, 0, lengthRemaining);
                    }
                    return new AdvertisementParser(v, t, cancel, r, data, rand);

                case 1:
                    lengthRemaining -= 3;
                    if (lengthRemaining < 0) {
                        return null;
                    }
                    byte[] deviceId = new byte[3];
                    ByteArrayUtils2.arrayCopy(rawData, 2, deviceId, 0, 3);
                    rand = null;
                    if (lengthRemaining > 0) {
                        rand = new byte[lengthRemaining];
                        ByteArrayUtils2.arrayCopy(rawData, 5, rand, 0, lengthRemaining);
                    }
                    return new AdvertisementParser(v, t, cancel, r, deviceId, rand);

                // The same layout as types 0 and 1, but with a four-byte header, so the body
                // starts at offset 6.
                case 2:
                    lengthRemaining -= 4;
                    if (lengthRemaining < 0) {
                        return null;
                    }
                    data = new byte[4];
                    ByteArrayUtils2.arrayCopy(rawData, 2, data, 0, 4);
                    rand = null;
                    if (lengthRemaining > 0) {
                        rand = new byte[lengthRemaining];
                        ByteArrayUtils2.arrayCopy(rawData, 6, rand, 0, lengthRemaining);
                    }
                    return new AdvertisementParser(v, t, cancel, r, data, rand);

                case 3:
                case 4:
                    // one byte holds the filter length in its upper five bits
                    lengthRemaining--;
                    if (lengthRemaining < 0) {
                        return null;
                    }
                    byte filter_rand_length = rawData[2];
                    // A signed shift, so a length byte with its top bit set gives a negative k_len
                    // and is rejected.
                    int k_len = filter_rand_length >> 3;
                    if (k_len < 4 || k_len > 9) {
                        return null;
                    }
                    lengthRemaining -= k_len;
                    if (lengthRemaining < 0) {
                        return null;
                    }
                    // The header keeps the length byte itself plus k_len filter bytes, which is
                    // why the matchers read the filter length again from header[0]; for example,
                    // with 12 raw bytes and rawData[2] = 0x30, k_len is 6, the header is bytes 2
                    // to 8 and the body is bytes 9 to 11.
                    deviceId = new byte[k_len + 1];
                    ByteArrayUtils2.arrayCopy(rawData, 2, deviceId, 0, deviceId.length);
                    rand = null;
                    if (lengthRemaining > 0) {
                        rand = new byte[lengthRemaining];
                        ByteArrayUtils2.arrayCopy(rawData, k_len + 3, rand, 0, lengthRemaining);
                    }
                    return new AdvertisementParser(v, t, cancel, r, deviceId, rand);
                // An unknown type only logs, then reaches the final return of null.
                default:
                    Logger2.warn(TAG, "unknown protocol type : " + HexUtils.byteToHex(t));
                    break;
            }
        }
        return null;
    }
}
