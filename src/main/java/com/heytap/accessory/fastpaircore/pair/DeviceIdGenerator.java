package com.heytap.accessory.fastpaircore.pair;

/**
 * Supplies the six-byte id this phone presents to the devices it pairs with.
 */
public interface DeviceIdGenerator {
    byte[] generate();
}
