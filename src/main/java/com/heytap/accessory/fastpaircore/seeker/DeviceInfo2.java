package com.heytap.accessory.fastpaircore.seeker;

/**
 * Fast Pair Device.
 *
 */
public class DeviceInfo2 {
    /**
     * Device Name.
     */
    public String name;
    /**
     * Device Mac Address.
     */
    public String address;
    /**
     * RSSI.
     */
    public int rssi = -1;

}
