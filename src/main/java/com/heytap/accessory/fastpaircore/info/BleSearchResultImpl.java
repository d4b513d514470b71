/*
 * Wraps an Android ScanResult. The device name, address and RSSI are read once at construction.
 * parse decodes the advertisement with AdvertisementParser and, based on its protocol type, tries
 * to build a raw, filter, account or device-id result, storing it and the matching ResultType. The
 * field getters read from that stored result and return -1, 0 or null until a match exists. getRdi
 * takes the account key and looks for a stored device id that passes SaltedCodec's checksum check,
 * first in PairingDatabase and then in AuthLimitStore, and caches what it finds.
 */
package com.heytap.accessory.fastpaircore.info;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.crypto.SaltedCodec;
import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pair.PairingDatabase;
import com.heytap.accessory.fastpaircore.scan.AccountScanResult;
import com.heytap.accessory.fastpaircore.scan.AdvertisementParser;
import com.heytap.accessory.fastpaircore.scan.DeviceIdScanResult;
import com.heytap.accessory.fastpaircore.scan.FilterScanResult;
import com.heytap.accessory.fastpaircore.scan.RawScanResult;
import com.heytap.accessory.fastpaircore.scan.ScanResultBase;
import com.heytap.accessory.fastpaircore.utils.ArrayLengthChecks;
import com.heytap.accessory.fastpaircore.utils.AuthLimitStore;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.Set;

public final class BleSearchResultImpl extends BleSearchResult {

    public final BluetoothDevice device;
    public final ScanResult scanResult;
    private final String name;
    private final int rssi;
    private final String address;
    /**
     * Cache for getRdi. A failed lookup stores null.
     */
    private byte[] deviceRdi;
    /**
     * Set by parse, or lazily by getParsedRecord.
     */
    private AdvertisementParser parsedRecord;
    /**
     * Null until parse matches a protocol. Every parsed-field getter reads from it.
     */
    private ScanResultBase parsedResult;
    /**
     * parse changes it only on success, so a failed parse leaves the earlier value.
     */
    private BleSearchResult.ResultType resultType;

    public BleSearchResultImpl(ScanResult scanResult) {
        this.resultType = BleSearchResult.ResultType.BLE_UNKNOWN;
        this.device = scanResult.getDevice();
        this.rssi = scanResult.getRssi();
        this.scanResult = scanResult;
        // A null device gives an empty name and address. A device that reports no name can still
        // give a null name.
        this.name = this.device != null ? this.device.getName() : "";
        this.address = this.device != null ? this.device.getAddress() : "";
    }

    public final String describe() {
        // Calls this class's own toString override, so there is no loop with the base toString.
        return this.toString();
    }

    public final BleSearchResult.ResultType getResultType() {
        return this.resultType;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getName() {
        return this.name;
    }

    public final int getScanRecordHash() {
        // Hashes the hex form of the raw record bytes, so identical advertisements give the same
        // value. The result is 0 when there is no record.
        return this.scanResult.getScanRecord() == null ? 0 : HexUtils.bytesToHex(this.scanResult.getScanRecord().getBytes()).hashCode();
    }

    public final int getRssi() {
        return this.rssi;
    }

    public final boolean parse() {
        // Each call parses again and overwrites the record.
        this.parsedRecord = AdvertisementParser.parse(this.scanResult);
        // Counts as success but leaves parsedResult unset, so the field getters keep their
        // defaults.
        if (this.parsedRecord == null) {
            // 尚未解析,尝试插件制式的广播数据
            this.resultType = BleSearchResult.ResultType.BLE_PLUGIN;
            return true;
        } else {
            // Only protocol types 0, 1, 3 and 4 are handled. Any other type, or a failed match,
            // returns false, and a failed match also clears parsedResult.
            switch (this.parsedRecord.protocolType) {
                case 0:
                    RawScanResult rawScanResult;
                    // A header that ArrayLengthChecks rejects produces no result, and parse
                    // returns false.
                    if (ArrayLengthChecks.isNotThreeBytes(this.parsedRecord.header)) {
                        rawScanResult = null;
                    } else {
                        rawScanResult = new RawScanResult(this.parsedRecord.header);
                    }

                    this.parsedResult = rawScanResult;
                    if (this.parsedResult != null) {
                        this.resultType = BleSearchResult.ResultType.BLE_DISCOVERY;
                        return true;
                    }
                    break;
                case 1:
                    this.parsedResult = FilterScanResult.match(this.parsedRecord, this.scanResult);
                    if (this.parsedResult != null) {
                        this.resultType = BleSearchResult.ResultType.BLE_MODEL_ID;
                        return true;
                    }
                    break;
                case 3: // 账号制展现方式
                    this.parsedResult = AccountScanResult.match(this.parsedRecord, this.address, this.scanResult);
                    if (this.parsedResult != null) {
                        this.resultType = BleSearchResult.ResultType.BLE_ACCOUNT_KEY;
                        return true;
                    }
                    break;
                case 4:
                    this.parsedResult = DeviceIdScanResult.match(this.parsedRecord, this.address, this.scanResult);
                    if (this.parsedResult != null) {
                        this.resultType = BleSearchResult.ResultType.BLE_DEVICE_ID;
                        return true;
                    }
                    break;
            }
            return false;
        }
    }

    public final byte[] getDeviceId() {
        // Returns the payload of whichever result kind matched.
        return this.parsedResult != null ? this.parsedResult.getPayload() : null;
    }

    public final AccountInfo getAccountKeyInfo() {
        return this.parsedResult instanceof AccountScanResult ? ((AccountScanResult) this.parsedResult).accountInfo : null;
    }

    public final DeviceIdFilter getDeviceIdInfo() {
        return this.parsedResult instanceof DeviceIdScanResult ? ((DeviceIdScanResult) this.parsedResult).device : null;
    }

    public final byte[] getRdi() {

        // A cached match is returned without searching again.
        if (!ByteArrayUtils.isEmpty(this.deviceRdi)) {
            return this.deviceRdi;
        } else {
            // The account key (the parsed info's address field) is used as the value to check
            // stored ids against.
            byte[] rdi = this.getAccountKey();
            if (ByteArrayUtils.isEmpty(rdi)) {
                Logger2.debug("BleSearchResult - RDITrack","rdi not match, rdi is empty. device: " + LogMasker.maskString(this.name));
                return null;
            } else {
                // The first stored id that passes the checksum wins, so the result depends on the
                // order getDeviceIds returns.
                for (byte[] deviceId : PairingDatabase.getInstance().getDeviceIds()) {
                    if (SaltedCodec.getInstance().verifyChecksum(deviceId, rdi)) {
                        Logger2.debug("BleSearchResult - RDITrack","match the deviceId: " + LogMasker.maskBytes(deviceId) + "; device is " + this.name);
                        this.deviceRdi = deviceId;
                        return deviceId;
                    }
                }

                Logger2.debug("BleSearchResult - RDITrack"," rdi not match,it means it's the first pairing:" + LogMasker.maskString(this.name));
                // Falls back to the auth-limit ids. A null result is cached too, so the next call
                // searches again.
                byte[] authorizedDeviceId = findAuthorizedDeviceId(rdi, this.name);
                this.deviceRdi = authorizedDeviceId;
                return authorizedDeviceId;
            }
        }
    }

    public final AdvertisementParser getParsedRecord() {
        // Parses on demand but does not touch parsedResult or resultType.
        return this.parsedRecord != null ? this.parsedRecord : (this.parsedRecord = AdvertisementParser.parse(this.scanResult));
    }

    public final int getModelId() {
        return this.parsedResult != null && this.parsedResult.info != null ? this.parsedResult.info.deviceType : -1;
    }

    public final int getModelIdLength() {
        return this.parsedResult != null && this.parsedResult.info != null ? this.parsedResult.info.dataFlags : 0;
    }

    public final byte[] getAccountKey() {
        return this.parsedResult != null && this.parsedResult.info != null ? this.parsedResult.info.address : null;
    }

    public final byte[] getSalt() {
        return this.parsedResult != null && this.parsedResult.info != null ? this.parsedResult.info.extraData : null;
    }

    public final boolean isLimited() {
        // False until some call has parsed the record.
        return this.parsedRecord != null && this.parsedRecord.cancel;
    }

    /**
     * Converts each stored hex id to bytes and returns the first one that passes the checksum
     * against rdi. Returns null when the store gives null or no id matches.
     */
    private static byte[] findAuthorizedDeviceId(byte[] rdi, String name) {
        Set<String> idSet = AuthLimitStore.getLimitedDeviceIds();
        if (idSet == null) {
            return null;
        } else {
            for (String id : idSet) {
                byte[] authorizedDeviceId = HexUtils.hexToBytes(id);
                if (SaltedCodec.getInstance().verifyChecksum(authorizedDeviceId, rdi)) {
                    Logger2.info("CORE", "BleSearchResultget auth limit device id:" + LogMasker.maskBytes(authorizedDeviceId) + "; device is " + name);
                    return authorizedDeviceId;
                }
            }

            return null;
        }
    }

    public final String toString() {
        return "BleSearchResult{ address: " + LogMasker.maskString(this.address) + ", name: " + LogMasker.maskString(this.name) + " }";
    }

    public final int getType() {
        // Returns 4 whatever the result type.
        return 4;
    }
}
