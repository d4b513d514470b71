/*
 * Sits between callers and the paired-device DAO, keeping plain addresses on PairedDeviceRecord in
 * memory while the stored fields hold an iv, a ciphertext and an HMAC-SHA256 hex digest.
 * updateRecord fills those stored fields for the Wi-Fi, BLE and BT addresses and the LAN BSSID
 * list before inserting, and read paths fetch rows and then decrypt the same fields back in place.
 * Lookups and deletes by identifier hash the plain value first and query by the digest. A single
 * instance is shared through SingletonHolder and takes its DAO from
 * FastPairDatabase.getInstance().
 */
package com.heytap.accessory.fastpaircore.common.db;

import android.text.TextUtils;
import android.util.Pair;

import com.heytap.accessory.fastpaircore.utils.CipherUtils;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class PairedDeviceRepository {
    /**
     * Assigned once in the private constructor and used by every public method.
     */
    private PairedDeviceDao dao;

    public static final class SingletonHolder {
        /**
         * The JVM initializes this holder on first access to INSTANCE, so the repository is
         * created lazily and exactly once across threads.
         */
        public static final PairedDeviceRepository INSTANCE = new PairedDeviceRepository();
    }

    private static void setKey(PairedDeviceRecord record, String decryptedKey) {
        record.wifiAddress = decryptedKey;
    }

    private static void setSecret(PairedDeviceRecord record, String decryptedSecret) {
        record.btAddress = decryptedSecret;
    }

    private static void addListItem(PairedDeviceRecord record, String decodedValue) {
        record.plainLanBssids.add(decodedValue);
    }

    private static void setEncodedKey(PairedDeviceRecord record, String newHexKey) {
        record.hmacWifiAddress = newHexKey;
    }

    private static void setEncodedKeyPair(PairedDeviceRecord record, Pair<String, String> encryptedPair) {
        record.wifiIv = encryptedPair.first;
        record.encWifiAddress = encryptedPair.second;
    }

    private static void setEncodedAlias(PairedDeviceRecord record, String newHexAlias) {
        record.hmacBleAddress = newHexAlias;
    }

    private static void setEncodedAliasPair(PairedDeviceRecord record, Pair<String, String> encryptedPair) {
        record.bleIv = encryptedPair.first;
        record.encBleAddress = encryptedPair.second;
    }

    private static void setEncodedSecret(PairedDeviceRecord record, String newHexSecret) {
        record.hmacBtAddress = newHexSecret;
    }

    private static void setEncodedSecretPair(PairedDeviceRecord record, Pair<String, String> encryptedPair) {
        record.btIv = encryptedPair.first;
        record.encBtAddress = encryptedPair.second;
    }

    private static void setAlias(PairedDeviceRecord record, String decryptedAlias) {
        record.bleAddress = decryptedAlias;
    }

    /**
     * Uses the platform default charset, the same one getBytes uses in encodeToPair and
     * encodeToString, so encrypted text decodes back to the original string.
     */
    private static String bytesToString(byte[] data) {
        return new String(data);
    }

    private static String decodeBytes(byte[] data) {
        return HexUtils.bytesToHex(data);
    }

    /**
     * Hex-encodes the byte half so both halves can be stored as strings; the first value goes into
     * an iv field and the hex text into the matching ciphertext field.
     */
    private static Pair<String, String> toDecodedPair(Pair<String, byte[]> encryptedPair) {
        return new Pair<>(encryptedPair.first, HexUtils.bytesToHex(encryptedPair.second));
    }

    /**
     * An empty iv or ciphertext yields empty, so the caller leaves the plain field as it was;
     * otherwise the hex text is decoded, decrypted with the iv, and turned back into a string.
     */
    private static Optional<String> decodeAndDecrypt(String encodedKeyName, String encodedKeyValue) {
        if (TextUtils.isEmpty(encodedKeyName) || TextUtils.isEmpty(encodedKeyValue)) {
            return Optional.empty();
        }
        return CipherUtils.decrypt(encodedKeyName, HexUtils.hexToBytes(encodedKeyValue)).map(PairedDeviceRepository::bytesToString);
    }

    /**
     * A null or empty input yields empty, so the caller leaves existing encrypted fields
     * untouched.
     */
    private static Optional<Pair<String, String>> encodeToPair(String keyName) {
        return TextUtils.isEmpty(keyName) ? Optional.empty() : CipherUtils.encrypt(keyName.getBytes()).map(PairedDeviceRepository::toDecodedPair);
    }

    /**
     * The hex digest serves as the lookup value the DAO queries by; null or empty input gives no
     * digest.
     */
    private static Optional<String> encodeToString(String value) {
        if (TextUtils.isEmpty(value)) {
            return Optional.empty();
        }
        return CipherUtils.hmacSha256(value.getBytes()).map(PairedDeviceRepository::decodeBytes);
    }

    private PairedDeviceRepository() {
        this.dao = FastPairDatabase.getInstance().pairedDeviceDao();
    }

    // Restores the plain values from their stored encrypted form.
    private void decodeRecord(PairedDeviceRecord record) {
        // Each field is decrypted on its own, so a failure on one address still lets the others be
        // restored.
        decodeAndDecrypt(record.wifiIv, record.encWifiAddress).ifPresent(value -> setKey(record, value));
        decodeAndDecrypt(record.bleIv, record.encBleAddress).ifPresent(value -> setAlias(record, value));
        decodeAndDecrypt(record.btIv, record.encBtAddress).ifPresent(value -> setSecret(record, value));
        // With no stored list, plainLanBssids is left as it was rather than reset.
        if (record.lanBssids == null) {
            return;
        }
        record.plainLanBssids = new ArrayList<>();
        // Entry i pairs lanBssidsIv.get(i) with lanBssids.get(i), so the iv list must be at least
        // as long; entries that fail to decrypt are skipped, so three stored BSSIDs with one
        // failure give two plain ones.
        for (int i = 0; i < record.lanBssids.size(); i++) {
            decodeAndDecrypt(record.lanBssidsIv.get(i), record.lanBssids.get(i)).ifPresent(value -> addListItem(record, value));
        }
    }

    /**
     * The iv and ciphertext are appended together so both lists stay index-aligned for
     * decodeRecord.
     */
    private static void addPairToLists(PairedDeviceRecord record, Pair<String, String> pair) {
        record.lanBssidsIv.add(pair.first);
        record.lanBssids.add(pair.second);
    }

    private void addDecodedEntry(PairedDeviceRecord record, String entry) {
        encodeToPair(entry).ifPresent(pair -> addPairToLists(record, pair));
    }

    public final int clearBtRecords(String deviceId) {
        if (deviceId == null) {
            return 0;
        }
        // Returns 0 for null input or a failed digest, otherwise the count reported by
        // clearBtByHmac for that digest.
        return encodeToString(deviceId).map(hmac -> dao.clearBtByHmac(hmac)).orElse(0);
    }

    /**
     * Encrypts spId into iv and ciphertext, hashes it, and passes all three with remoteId to the
     * DAO; any missing input or failed step returns 0, the same value as an update that matched no
     * row.
     */
    public final int updateWifiRecord(String spId, String remoteId) {
        if (spId == null || remoteId == null) {
            return 0;
        }
        Optional<Pair<String, String>> optPair = encodeToPair(spId);
        if (!optPair.isPresent()) {
            return 0;
        }
        Optional<String> optHex = encodeToString(spId);
        if (!optHex.isPresent()) {
            return 0;
        }
        return dao.updateWifiByDeviceId(optPair.get().first, optPair.get().second, optHex.get(), remoteId);
    }

    /**
     * Same flow as updateWifiRecord applied to the BLE fields through updateBleByDeviceId.
     */
    public final int updateBleRecord(String deviceId, String remoteId) {
        if (deviceId == null || remoteId == null) {
            return 0;
        }
        Optional<Pair<String, String>> pairOpt = encodeToPair(deviceId);
        if (!pairOpt.isPresent()) {
            return 0;
        }
        Optional<String> hmacOpt = encodeToString(deviceId);
        if (!hmacOpt.isPresent()) {
            return 0;
        }
        return dao.updateBleByDeviceId(pairOpt.get().first, pairOpt.get().second, hmacOpt.get(), remoteId);
    }

    // Encrypts the plain values before the record is stored.
    public final long updateRecord(PairedDeviceRecord record) {
        if (record == null) {
            return 0L;
        }
        // Each address gets both its encrypted pair and its digest; a null or empty address skips
        // both, keeping whatever encrypted values the record already had.
        encodeToPair(record.wifiAddress).ifPresent(pair -> setEncodedKeyPair(record, pair));
        encodeToString(record.wifiAddress).ifPresent(hmac -> setEncodedKey(record, hmac));
        encodeToPair(record.bleAddress).ifPresent(pair -> setEncodedAliasPair(record, pair));
        encodeToString(record.bleAddress).ifPresent(hmac -> setEncodedAlias(record, hmac));
        encodeToPair(record.btAddress).ifPresent(pair -> setEncodedSecretPair(record, pair));
        encodeToString(record.btAddress).ifPresent(hmac -> setEncodedSecret(record, hmac));
        // Both stored lists are rebuilt from scratch so old entries do not linger; a BSSID that
        // fails encryption is dropped from both lists together.
        if (record.plainLanBssids != null) {
            record.lanBssidsIv = new ArrayList<>();
            record.lanBssids = new ArrayList<>();
            record.plainLanBssids.forEach(entry -> addDecodedEntry(record, entry));
        }
        // The record is changed in place, so after this call the caller's object carries the new
        // iv, ciphertext and digest fields.
        return dao.insert(record);
    }

    /**
     * Rows are found by the digest of deviceId against the Wi-Fi HMAC column, then each one is
     * decrypted in place before returning; null input or a failed digest gives an empty list.
     */
    public final List<PairedDeviceRecord> listRecordsBy(String deviceId) {
        if (deviceId == null) {
            return new ArrayList();
        }
        Optional<String> optional = encodeToString(deviceId);
        if (!optional.isPresent()) {
            return new ArrayList();
        }
        List<PairedDeviceRecord> all = dao.findByHmacWifi(optional.get());
        all.forEach(item -> decodeRecord(item));
        return all;
    }

    public final PairedDeviceRecord findRecord(String recordId) {
        if (recordId == null) {
            return null;
        }
        // The id is passed to the DAO as given, without hashing, unlike the digest-based lookups.
        PairedDeviceRecord device = dao.findByDeviceId(recordId);
        if (device == null) {
            return null;
        }
        decodeRecord(device);
        return device;
    }

    /**
     * Encrypts and hashes key, then hands the iv, ciphertext, digest and secret to
     * updateBtByDeviceId; returns 0 when any input is null or a step fails.
     */
    public final int updateBtRecord(String key, String secret) {
        if (key == null || secret == null) {
            return 0;
        }
        Optional<Pair<String, String>> keyPair = encodeToPair(key);
        if (!keyPair.isPresent()) {
            return 0;
        }
        Optional<String> keyHmac = encodeToString(key);
        if (!keyHmac.isPresent()) {
            return 0;
        }
        return dao.updateBtByDeviceId(keyPair.get().first, keyPair.get().second, keyHmac.get(), secret);
    }

    public final List<PairedDeviceRecord> listAllRecords() {
        // Every stored row is decrypted before being returned.
        List<PairedDeviceRecord> all = dao.getAll();
        all.forEach(item -> decodeRecord(item));
        return all;
    }

    public final int deleteByKey(String key) {
        if (key == null) {
            return 0;
        }
        // The key is hashed first because clearWifiByHmac matches on the stored digest, not the
        // plain value.
        Optional<String> hmacOpt = encodeToString(key);
        if (!hmacOpt.isPresent()) {
            return 0;
        }
        return dao.clearWifiByHmac(hmacOpt.get());
    }
}
