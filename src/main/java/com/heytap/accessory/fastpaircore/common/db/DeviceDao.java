/*
 * Data-access contract for EncryptedKscInfo rows: list all, insert one, and find or delete them by
 * spDeviceId together with remoteDeviceIdHmac.
 */
package com.heytap.accessory.fastpaircore.common.db;

import java.util.List;

public interface DeviceDao {
    List<EncryptedKscInfo> getAll();

    List<EncryptedKscInfo> findByKeys(String spDeviceId, String remoteDeviceIdHmac);

    void insert(EncryptedKscInfo encryptedKscInfo);

    void deleteByKeys(String spDeviceId, String remoteDeviceIdHmac);
}
