/*
 * Stores P2P link records in FastPairDatabase with the password AES/CTR-encrypted and hex-encoded,
 * and reads them back as P2pInfo objects. saveP2pInfoWithModel encrypts, then updates a row
 * matched by SSID or else by device ID, inserting only when neither matches. loadP2pInfoByDeviceId
 * takes the first row for a device ID and hands it to decryptP2pInfo, which rebuilds the password
 * from the stored IV. clearP2pInfo deletes by SSID.
 */
package com.heytap.accessory.fastpaircore.p2p;

import android.text.TextUtils;
import android.util.Pair;

import com.heytap.accessory.fastpaircore.common.db.EncryptedP2pInfo;
import com.heytap.accessory.fastpaircore.common.db.FastPairDatabase;
import com.heytap.accessory.fastpaircore.common.db.P2pInfoDao;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.CipherUtils;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.List;

import javax.crypto.Cipher;

/**
 * p2p相关信息存储管理类
 */

public final class P2pInfoManager {
    private static final String TAG = "P2pInfoManager";

    /**
     * Returns null when the cipher cannot be built or decryption throws, since every exception,
     * including the SecurityException below, is caught and logged. A row with an empty IV is
     * treated as already holding the plain password.
     */
    public static P2pInfo decryptP2pInfo(EncryptedP2pInfo encryptedP2pInfo) {
        P2pInfo p2pInfo = null;
        if (TextUtils.isEmpty(encryptedP2pInfo.iv)) {
            p2pInfo = P2pInfo.create(encryptedP2pInfo.ssid, encryptedP2pInfo.encryptedPasswd,
                encryptedP2pInfo.freq, encryptedP2pInfo.deviceId, encryptedP2pInfo.modelId);
        } else {
            try {
                final Cipher cipher = CipherUtils.getDecryptCipher(encryptedP2pInfo.iv, "AES/CTR/NoPadding");
                if (cipher != null) {
                    byte[] encryptPasswd = HexUtils.hexToBytes(encryptedP2pInfo.encryptedPasswd);
                    Logger2.debug(TAG,
                        "before decrypt, " + ((encryptPasswd == null ? 0 : encryptPasswd.length) + "encryptedPasswd: "
                            + LogMasker.maskId(encryptedP2pInfo.encryptedPasswd) + " iv: "
                            + LogMasker.maskId(encryptedP2pInfo.iv)));
                    byte[] passwd = cipher.doFinal(encryptPasswd);
                    if (passwd == null) {
                        Logger2.error(TAG, "passwd is null ");
                        return null;
                    }
                    Logger2.debug(TAG, "after decrypt, " + passwd.length + " passwd: " + LogMasker.maskSecret(new String(passwd)));
                    // new String uses the platform default charset, matching passwd.getBytes() in
                    // saveP2pInfoWithModel.
                    p2pInfo = P2pInfo.create(encryptedP2pInfo.ssid, new String(passwd), encryptedP2pInfo.freq,
                        encryptedP2pInfo.deviceId, encryptedP2pInfo.modelId);
                } else {
                    // Thrown only to reach the catch below, so a missing cipher gives a null
                    // result like any other failure.
                    throw new SecurityException("loadP2pInfo cipher init failed");
                }
            } catch (Exception e) {
                Logger2.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
        return p2pInfo;
    }

    /**
     * 清除P2p相关信息
     */
    public static void clearP2pInfo(String ssname) {
        // A null or empty SSID returns without touching the database.
        if (TextUtils.isEmpty(ssname)) {
            Logger2.error(TAG, "ssname is empty, return");
            return;
        }
        P2pInfoDao p2pInfoDao = FastPairDatabase.getInstance().p2pInfoDao();
        p2pInfoDao.deleteBySsid(ssname);
        Logger2.info(TAG, "clearP2pInfoFromSsname, ssname: " + LogMasker.maskId(ssname));
    }

    /**
     * 保存P2p相关信息
     */
    public static boolean saveP2pInfo(String ssname, String passwd, int freq, String deviceId) {
        // Delegates with an empty model ID.
        return saveP2pInfoWithModel(ssname, passwd, freq, deviceId, "");
    }
    /**
     * 保存P2p相关信息
     */
    public static boolean saveP2pInfoWithModel(String ssname, String passwd, int freq, String deviceId, String modelId) {
        // Returns false if the database, DAO or encryption is unavailable. passwd must be
        // non-null, since getBytes is called on it directly.
        Logger2.info(TAG, "saveP2pInfo, ssname: " + LogMasker.maskId(ssname) + ", passwd: "
            + LogMasker.maskSecret(passwd)
            + ", freq: " + freq + ", deviceId: " + LogMasker.maskId(deviceId) + ", modelId: " + modelId);
        FastPairDatabase db = FastPairDatabase.getInstance();
        if (db == null) {
            Logger2.error(TAG, "saveP2pInfo failed, can't get db");
            return false;
        }
        P2pInfoDao p2pInfoDao = db.p2pInfoDao();
        if (p2pInfoDao == null) {
            Logger2.error(TAG, "saveP2pInfo failed, can't get dao");
            return false;
        }
        // encryptPasswd fills slot 0 with the hex ciphertext and slot 1 with the IV string.
        String[] encryptInfo = new String[2];
        if (!encryptPasswd(passwd.getBytes(), encryptInfo)) {
            Logger2.error(TAG, "saveP2pInfo failed, can't encrypt");
            return false;
        }

        EncryptedP2pInfo encryptedP2pInfo = new EncryptedP2pInfo();
        encryptedP2pInfo.ssid = ssname;
        encryptedP2pInfo.encryptedPasswd = encryptInfo[0];
        encryptedP2pInfo.iv = encryptInfo[1];
        encryptedP2pInfo.freq = freq;
        encryptedP2pInfo.deviceId = deviceId;
        encryptedP2pInfo.modelId = modelId;

        // SSID takes priority: if any row has this SSID, the first one is updated. Device ID is
        // tried only when none does, and a new row is inserted only when that also finds nothing.
        // For example, a known device reporting a new SSID has its old row overwritten rather than
        // gaining a second one.
        List<EncryptedP2pInfo> infos = p2pInfoDao.findBySsid(ssname);
        if (infos.isEmpty()) {
            // ssid cannot find, find by deviceId
            infos = p2pInfoDao.findByDeviceId(deviceId);
            if (infos.isEmpty()) {
                // insert
                p2pInfoDao.insert(encryptedP2pInfo);
                Logger2.debug(TAG, "insert Done");
                return true;
            }
        }

        // update
        encryptedP2pInfo.recordId = infos.get(0).recordId;
        p2pInfoDao.update(encryptedP2pInfo);
        Logger2.debug(TAG, "update Done");

        return true;
    }

    /**
     * Gets a fresh cipher and IV string from CipherUtils, encrypts the whole password with one
     * doFinal, and writes the hex ciphertext and IV into the caller's array. Returns false for a
     * null password, a missing cipher or IV, or any exception.
     */
    private static boolean encryptPasswd(byte[] passwd, String[] result) {
        if (passwd == null) {
            Logger2.error(TAG, "passwd is null ");
            return false;
        }
        new String(passwd);
        try {
            Logger2.debug(TAG, "before encrypt, " + passwd.length + " passwd: " + LogMasker.maskSecret(new String(passwd)));
            Pair<String, Cipher> pair = CipherUtils.getEncryptCipher("AES/CTR/NoPadding");
            // An empty IV would make decryptP2pInfo read the stored value as plain text, so it is
            // refused here.
            if (pair == null || pair.second == null || TextUtils.isEmpty(pair.first)) {
                Logger2.error("CORE", "createEncryptedInfo failed, Iv is null while save p2p");
                return false;
            }
            String iv = pair.first;
            Cipher cipher = pair.second;
            byte[] encryptPasswd = cipher.doFinal(passwd);
            result[0] = HexUtils.bytesToHex(encryptPasswd);
            result[1] = iv;

            Logger2.debug(TAG,
                "after encrypt, " + ((encryptPasswd != null ? encryptPasswd.length : 0) + " encryptedPasswd: "
                    + LogMasker.maskSecret(result[0]) + " iv: " + LogMasker.maskSecret(result[1])));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 按deviceId加载P2p相关信息
     */
    public static P2pInfo loadP2pInfoByDeviceId(String deviceId) {
        // Returns null for an empty device ID or when no row matches. When several rows match,
        // only the first is decrypted.
        if (TextUtils.isEmpty(deviceId)) {
            Logger2.error(TAG, "deviceId is empty, so return empty p2p");
            return null;
        }

        P2pInfoDao p2pInfoDao = FastPairDatabase.getInstance().p2pInfoDao();
        List<EncryptedP2pInfo> encryptedP2pInfos = p2pInfoDao.findByDeviceId(deviceId);
        if (encryptedP2pInfos.size() == 0) {
            Logger2.error(TAG, "loadP2p empty, deviceId: " + LogMasker.maskId(deviceId));
            return null;
        } else {
            final EncryptedP2pInfo encryptedP2pInfo = encryptedP2pInfos.get(0);
            Logger2.debug(TAG, "loadP2pInfo " + encryptedP2pInfo + " by deviceId");
            if (encryptedP2pInfo != null) {
                return decryptP2pInfo(encryptedP2pInfo);
            } else {
                // unknown error
                Logger2.error(TAG, "p2p unknown error");
                return null;
            }
        }
    }

}
