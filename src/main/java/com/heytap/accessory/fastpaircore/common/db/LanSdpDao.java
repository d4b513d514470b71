/*
 * Data-access contract for LanSdpData rows: list, insert, and delete by HMAC bytes.
 */
package com.heytap.accessory.fastpaircore.common.db;

import java.util.List;

public interface LanSdpDao {
    List<LanSdpData> getAll();

    void insert(LanSdpData data);

    int deleteByHmac(byte[] spDeviceIdHmac);
}
