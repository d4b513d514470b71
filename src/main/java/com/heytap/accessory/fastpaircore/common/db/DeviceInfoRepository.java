/*
 * Keeps several fields of LanSdpData rows encrypted in storage and restores them when rows are
 * read. save runs each plain field through CipherUtils.encrypt and stores the returned string half
 * and ciphertext half in two companion fields; it also stores a CipherUtils.hmacSha256 digest of
 * spDeviceId. loadAll passes each companion pair back to CipherUtils.decrypt and writes the result
 * over the plain field. Both directions change the given objects in place. One instance, created
 * through InstanceHolder, holds the single DAO taken from FastPairDatabase.
 */
package com.heytap.accessory.fastpaircore.common.db;

import android.text.TextUtils;
import android.util.Pair;

import com.heytap.accessory.fastpaircore.utils.CipherUtils;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.List;
import java.util.Optional;

public final class DeviceInfoRepository {
    /**
     * Set once in the constructor. Every read, insert and deletion in this class goes through it.
     */
    private LanSdpDao dao;

    /**
     * Private, so InstanceHolder.instance is the only instance. Because the DAO is fetched here,
     * FastPairDatabase must be ready the first time the holder class is touched.
     */
    private DeviceInfoRepository() {
        dao = FastPairDatabase
                .getInstance()
                .lanSdpDataDao();
    }

    /**
     * Rebuilds the pair that CipherUtils.encrypt returned, casting first to String and second to
     * byte[]. A pair holding other types throws ClassCastException here.
     */
    private static Pair copyPair(final Pair pair) {
        return new Pair(
                (String) (pair).first,
                (byte[]) (pair).second);
    }

    /**
     * Null or empty text gives empty, so save leaves that field's companion fields as they were.
     * Otherwise the text is encrypted as default-charset bytes and the ciphertext half becomes
     * hex, which decryptString turns back into bytes.
     */
    private static Optional<Pair<String, String>> encryptPair(final String plain) {
        if (TextUtils.isEmpty(plain)) {
            return Optional.empty();
        }

        return CipherUtils
                .encrypt(plain.getBytes())
                .map(DeviceInfoRepository::encodeBase64Pair);
    }

    /**
     * Reverses encryptPair. It needs both the key string and the hex ciphertext, and it builds the
     * String with the same default charset used when encrypting.
     */
    private static Optional<String> decryptString(final String key, final String enc) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(enc)) {
            return Optional.empty();
        }

        return CipherUtils
                .decrypt(key, HexUtils.hexToBytes(enc))
                .map(String::new);
    }

    /**
     * A missing key, a null array or a failed decrypt yields empty, so the caller keeps the value
     * the field already has.
     */
    private static Optional<byte[]> decryptBytes(final String key, final byte[] enc) {
        if (TextUtils.isEmpty(key) || enc == null) {
            return Optional.empty();
        }

        return CipherUtils.decrypt(key, enc);
    }

    private static void setAuthPair(final LanSdpData entity, final Pair pair) {
        entity.p2pPasswd = (String) pair.first;
        entity.p2pFreq = (String) pair.second;
    }

    private static void setAuthToken(final LanSdpData entity, final String tk) {
        entity.ipAddress = tk;
    }

    private static void setKeyBytes(final LanSdpData entity, final byte[] key) {
        entity.modelId = key;
    }

    /**
     * Keeps the string half and renders the byte half as hex text so it fits a String field.
     */
    private static Pair encodeBase64Pair(final Pair pair) {
        return new Pair(
                (String) pair.first,
                HexUtils.bytesToHex((byte[]) pair.second));
    }

    private static void setSecondaryPair(final LanSdpData entity, final Pair pair) {
        entity.p2pAlias = (String) pair.first;
        entity.p2pIv = (byte[]) pair.second;
    }

    /**
     * save uses this to encrypt each byte-array field through CipherUtils.encrypt. Null or
     * zero-length input gives empty and leaves the companion fields untouched.
     */
    private static Optional<Pair<String, byte[]>> decryptPairBytes(final byte[] plain) {
        if (plain == null || plain.length == 0) {
            return Optional.empty();
        }

        return CipherUtils
                .encrypt(plain)
                .map(DeviceInfoRepository::copyPair);
    }

    private static void setLabel(final LanSdpData entity, final String label) {
        entity.routeInfo = label;
    }

    private static void setSecondaryKeyPair(final LanSdpData entity, final Pair pair) {
        entity.kscAliasIv = (String) pair.first;
        entity.p2pKey = (byte[]) pair.second;
    }

    private static void setKeyData(final LanSdpData entity, final byte[] data) {
        entity.spDeviceId = data;
    }

    /**
     * Returns the CipherUtils.hmacSha256 digest of the bytes. save stores it in kscKey, and
     * countRecords uses it as the lookup value. Null or zero-length input gives empty.
     */
    private static Optional<byte[]> unwrapBytes(final byte[] data) {
        if (data == null || data.length == 0) {
            return Optional.empty();
        }

        return CipherUtils.hmacSha256(data);
    }

    // Restores the plain fields of a loaded row from their stored counterparts.
    private void decryptFields(final LanSdpData row) {
        // Each companion pair written by save is read back here. The first field is the key string
        // passed to decrypt and the second is the ciphertext. A skipped or failed step leaves that
        // plain field exactly as the DAO loaded it.
        decryptString(row.encryptedPasswd, row.ssid)
                .ifPresent(decrypted -> setLabel(row, decrypted));

        decryptBytes(row.kscIv, row.encryptedKsc)
                .ifPresent(decrypted -> setKeyData(row, decrypted));

        decryptBytes(row.kscAliasIv, row.p2pKey)
                .ifPresent(decrypted -> setSecretBytes(row, decrypted));

        decryptBytes(row.modelIv, row.kscAliasKey)
                .ifPresent(decrypted -> setPayload(row, decrypted));

        decryptBytes(row.p2pAlias, row.p2pIv)
                .ifPresent(decrypted -> setKeyBytes(row, decrypted));

        decryptString(row.p2pPasswd, row.p2pFreq)
                .ifPresent(decrypted -> setAuthToken(row, decrypted));
    }

    private static void setSecretBytes(final LanSdpData value, final byte[] secret) {
        value.remoteDeviceId = secret;
    }

    /**
     * Passes the digest to the DAO's deleteByHmac and returns the Integer it gives back.
     */
    private Integer fetchCount(final byte[] key) {
        return dao.deleteByHmac(key);
    }

    private static void setKeyPair(final LanSdpData value, final Pair part) {
        value.modelIv = (String) part.first;
        value.kscAliasKey = (byte[]) part.second;
    }

    private static void setPayload(final LanSdpData value, final byte[] payload) {
        value.kscAlias = payload;
    }

    private static void setHashBytes(final LanSdpData value, final byte[] digest) {
        value.kscKey = digest;
    }

    private static void setNamePair(final LanSdpData value, final Pair part) {
        value.encryptedPasswd = (String) part.first;
        value.ssid = (String) part.second;
    }

    private static void setKeyBlobPair(final LanSdpData value, final Pair part) {
        value.kscIv = (String) part.first;
        value.encryptedKsc = (byte[]) part.second;
    }

    /**
     * Hashes the token and hands the digest to deleteByHmac, returning its count. A null or empty
     * token, or an empty hash result, returns 0 without calling the DAO.
     */
    public final int countRecords(final byte[] token) {
        if (token == null || token.length == 0) {
            return 0;
        }

        return unwrapBytes(token)
                .map(this::fetchCount)
                .orElse(0);
    }

    /**
     * Returns the DAO's own list after decrypting every row in place. An empty list comes back
     * unchanged.
     */
    public final List<LanSdpData> loadAll() {
        List<LanSdpData> result = dao.getAll();
        result.forEach(this::decryptFields);
        return result;
    }

    /**
     * Null input is ignored. All companion fields are filled from the current plain values before
     * the single insert, so the stored row carries both the plain and the companion values.
     */
    public final void save(final LanSdpData data) {
        if (data == null) {
            return;
        }
        encryptPair(data.routeInfo).ifPresent(pair -> setNamePair(data, pair));
        decryptPairBytes(data.spDeviceId).ifPresent(pair -> setKeyBlobPair(data, pair));
        // The digest comes from the plain spDeviceId. The line above wrote only kscIv and
        // encryptedKsc, so this input is unchanged.
        unwrapBytes(data.spDeviceId).ifPresent(bytes -> setHashBytes(data, bytes));
        decryptPairBytes(data.remoteDeviceId).ifPresent(pair -> setSecondaryKeyPair(data, pair));
        decryptPairBytes(data.kscAlias).ifPresent(pair -> setKeyPair(data, pair));
        decryptPairBytes(data.modelId).ifPresent(pair -> setSecondaryPair(data, pair));
        encryptPair(data.ipAddress).ifPresent(pair -> setAuthPair(data, pair));

        dao.insert(data);
    }

    /**
     * Holder idiom: the JVM initialises this class, and so builds instance, once on first access,
     * even with concurrent callers.
     */
    public static final class InstanceHolder {
        public static final DeviceInfoRepository instance = new DeviceInfoRepository();
    }
}
