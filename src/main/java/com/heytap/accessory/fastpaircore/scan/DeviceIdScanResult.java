/*
 * Matches a parsed advertisement header against the stored device id filters with a Bloom filter
 * and, on a hit, builds a result that pairs the matched DeviceIdFilter with the device info taken
 * from the scan record. The header layout is the same as in the account match: a length byte whose
 * upper bits give the filter size and whose low bit asks for address salting, followed by the
 * filter bytes. On success the low three bits of the header's first byte are written into the
 * matched filter's status before the result is returned.
 */
package com.heytap.accessory.fastpaircore.scan;

import android.bluetooth.le.ScanResult;

import com.heytap.accessory.fastpaircore.account.DeviceIdInfoList;
import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.BloomFilter;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;

public final class DeviceIdScanResult extends ScanResultBase {
    public final DeviceIdFilter device;

    private DeviceIdScanResult(DeviceIdFilter device, ParsedInfo info) {
        super(info);
        this.device = device;
    }

    public static DeviceIdScanResult match(AdvertisementParser advp, String address, ScanResult result) {
        DeviceIdInfoList instance = DeviceIdInfoList.getInstance();
        byte[] data = advp.header;
        byte[] addressHex = HexUtils.macToBytes(address);
        DeviceIdFilter info = null;
        if (data.length < 5) {
            Logger2.warn("DeviceIdFilterManager - DIFTrack", "ak data length incorrect");
        } else {
            // Same decoding as the account match: for example 0x29 gives a filter of 5 bytes with
            // the salt bit set, and a first byte with its top bit set goes negative and is
            // rejected.
            int counter = data[0] >> 3;
            if (counter < 4 || counter > 9) {
                Logger2.warn("DeviceIdFilterManager - DIFTrack", "ak filter length incorrect");
            } else {
                byte[] filter = new byte[counter];
                byte[] salt = null;
                ByteArrayUtils2.arrayCopy(data, 1, filter, 0, counter);
                boolean addressSalt = (data[0] & 1) == 1;
                // 这里组装List<byte[]>
                List<byte[]> deviceIds = new ArrayList<>();  // 用了蓝牙设备ID
                // Ids are added in list order so that the returned index selects the matching
                // entry in deviceIdFilters.
                for (DeviceIdFilter accountInfo : instance.deviceIdFilters) {
                    deviceIds.add(HexUtils.hexToBytes(accountInfo.spDeviceId));
                }
                if (addressSalt) {
                    salt = addressHex;
                }
                // This passes 12 where the account match passes 16, against the same kind of
                // filter bytes.
                int retval = BloomFilter.mightContain(deviceIds, 12, filter, salt);
                if (retval != -1) {
                    info = instance.deviceIdFilters.get(retval);
                }
            }
        }

        if (info == null) {
            return null;
        }

        ParsedInfo p = ScanResultBase.parseAdvertisement(result, advp);
        if (p == null) {
            return null;
        }
        // The status is written onto the shared entry from DeviceIdInfoList, so any holder of that
        // entry sees it, and it is set only after the device info parsed successfully; bit 0 here
        // is also the salt flag used above.
        info.status = (byte)(advp.header[0] & 7); //取得是3 个bit位
        return new DeviceIdScanResult(info, p);
    }

    @Override
    public final byte[] getPayload() {
        return HexUtils.hexToBytes(device.modelId);
    }
}
