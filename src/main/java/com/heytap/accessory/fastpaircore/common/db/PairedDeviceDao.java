/*
 * Declares paired_device operations: insert, full and filtered reads, clearing Wi-Fi or Bluetooth
 * address fields by HMAC, and per-transport updates of the IV, encrypted and HMAC values by device
 * id.
 */
package com.heytap.accessory.fastpaircore.common.db;

import java.util.List;

public interface PairedDeviceDao {

    long insert(PairedDeviceRecord record);

    List<PairedDeviceRecord> getAll();

    List<PairedDeviceRecord> findByHmacWifi(String hmacWifi);

    PairedDeviceRecord findByDeviceId(String deviceId);

    int clearWifiByHmac(String hmacWifi);

    int clearBtByHmac(String hmacBt);

    int updateWifiByDeviceId(String wifiIv, String encWifiAddress, String hmacWifiAddress, String deviceId);

    int updateBtByDeviceId(String btIv, String encBtAddress, String hmacBtAddress, String deviceId);

    int updateBleByDeviceId(String bleIv, String encBleAddress, String hmacBleAddress, String deviceId);
}
