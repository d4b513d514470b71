/*
 * Matches a parsed advertisement header against the stored account keys with a Bloom filter and,
 * on a hit, builds a result that pairs the matched AccountInfo with the device info taken from the
 * scan record. match reads the filter length from the upper bits of header byte 0 and copies that
 * many filter bytes after it. It salts the check with the advertiser's address when the low bit of
 * that byte is set. It returns null if no key matches or if the device info cannot be parsed.
 * getPayload turns the matched account's model id from hex into bytes.
 */
package com.heytap.accessory.fastpaircore.scan;

import android.bluetooth.le.ScanResult;

import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.account.AccountInfoList;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.BloomFilter;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;

public final class AccountScanResult extends ScanResultBase {
    public final AccountInfo accountInfo;

    private AccountScanResult(AccountInfo accountInfo, ParsedInfo info) {
        super(info);
        this.accountInfo = accountInfo;
    }

    public static AccountScanResult match(AdvertisementParser advp, String address, ScanResult result) {
        AccountInfoList instance = AccountInfoList.getInstance();
        byte[] data = advp.header;
        byte[] addressHex = HexUtils.macToBytes(address);
        AccountInfo info = null;
        // At least one length byte plus the minimum four filter bytes must be present.
        if (data.length < 5) {
            Logger2.warn("AccountInfoManager - AKTrack", "ak data length incorrect");
        } else {
            // The byte is signed, so a first byte with its top bit set shifts to a negative count
            // and fails the range check; for example 0x31 gives a count of 6 with the salt bit
            // set.
            int counter = data[0] >> 3;
            if (counter < 4 || counter > 9) {
                Logger2.warn("AccountInfoManager - AKTrack", "ak filter length incorrect");
            } else {
                byte[] filter = new byte[counter];
                byte[] salt = null;
                ByteArrayUtils2.arrayCopy(data, 1, filter, 0, counter);
                boolean addressSalt = (data[0] & 1) == 1;
                // 这里组装List<byte[]>
                List<byte[]> deviceIds = new ArrayList<>();
                // Keys are converted in list order, so the index returned by the filter check maps
                // straight back through accountInfos.get.
                for (AccountInfo accountInfo : instance.accountInfos) {
                    deviceIds.add(HexUtils.hexToBytes(accountInfo.accountKey));
                }
                if (addressSalt) {
                    salt = addressHex;
                }
                int retval = BloomFilter.mightContain(deviceIds, 16, filter, salt);
                // -1 means no stored key matched, which leaves info null and ends the match.
                if (retval != -1) {
                    info = instance.accountInfos.get(retval);
                }
            }
        }

        if (info == null) {
            return null;
        }

        // A key match alone is not enough: when no device type can be found in the record or body,
        // the whole match fails.
        ParsedInfo p = ScanResultBase.parseAdvertisement(result, advp);
        if (p == null) {
            return null;
        }
        return new AccountScanResult(info, p);
    }

    @Override
    public final byte[] getPayload() {
        return HexUtils.hexToBytes(accountInfo.deviceInfo.modelId);
    }
}
