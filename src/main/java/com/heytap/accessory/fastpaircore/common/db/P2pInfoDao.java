/*
 * Declares the p2p_info operations: lookups by SSID or device id, deletion by SSID, and insert and
 * update of EncryptedP2pInfo.
 */
package com.heytap.accessory.fastpaircore.common.db;

import java.util.List;

public interface P2pInfoDao {

    List<EncryptedP2pInfo> findBySsid(String ssid);

    List<EncryptedP2pInfo> findByDeviceId(String deviceId);

    void deleteBySsid(String ssid);

    void insert(EncryptedP2pInfo encryptedP2pInfo);

    void update(EncryptedP2pInfo encryptedP2pInfo);
}
