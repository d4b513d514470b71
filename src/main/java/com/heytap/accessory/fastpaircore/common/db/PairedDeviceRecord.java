package com.heytap.accessory.fastpaircore.common.db;

import java.util.List;

/**
 * One row of paired_device: the links a remote device (deviceId, hex) was paired over. Each
 * address is stored only encrypted (enc*, with its IV) and as an HMAC for lookups; the plain
 * address fields and plainLanBssids are filled by PairedDeviceRepository and are not stored.
 * lanBssids and lanBssidsIv hold the encrypted LAN BSSIDs and their IVs, index by index.
 */
public final class PairedDeviceRecord {
    public int id;
    public String deviceId;
    public String encBleAddress;
    public String bleIv;
    public String hmacBleAddress;
    public String encBtAddress;
    public String btIv;
    public String hmacBtAddress;
    public String encWifiAddress;
    public String wifiIv;
    public String hmacWifiAddress;
    public List<String> lanBssids;
    public List<String> lanBssidsIv;

    public String bleAddress;
    public String btAddress;
    public String wifiAddress;
    public List<String> plainLanBssids;
}
