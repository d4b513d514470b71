package com.heytap.accessory.fastpaircore.device;

/**
 * The side a device takes in pairing; the ordinal is the role stored with a paired device
 * (1 provider, the advertising side; 2 seeker, the scanning side).
 */
public enum DeviceRole {
    UNKNOWN,
    PROVIDER,
    SEEKER
}
