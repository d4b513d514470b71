package com.heytap.accessory.fastpaircore.wifip2p.db;

/**
 * A row of the WifiP2pData table.
 */
public class WifiP2pEntity {
    /**
     * Every column of this row is nullable TEXT, so any field may come back null.
     */
    public String tag;
    /**
     * The Bluetooth MAC address of the device.
     */
    public String bleMac;
    /**
     * The Wi-Fi P2P MAC address of the device.
     */
    public String p2pMac;
    /**
     * The ID of the device.
     */
    public String deviceId;
    /**
     * The IP of the device.
     */
    public String ip;
}
