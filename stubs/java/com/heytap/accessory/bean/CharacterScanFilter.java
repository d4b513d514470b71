package com.heytap.accessory.bean;

import com.heytap.accessory.discovery.IScanFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the accessory SDK's filter: the device ids a client wants to hear about.
 */
public class CharacterScanFilter implements IScanFilter {
    private final Set<byte[]> deviceIdSet = new HashSet<>();

    public Set<byte[]> getDeviceIdSet() {
        return deviceIdSet;
    }
}
