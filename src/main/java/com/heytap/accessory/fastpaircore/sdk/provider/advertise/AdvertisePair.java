/*
 * Bundles one subtype-specific block and one pairing block so both can be handed on together.
 * create is the only way to make one, and it accepts null for either argument.
 */
package com.heytap.accessory.fastpaircore.sdk.provider.advertise;

public class AdvertisePair {
    private final SpecificAdvertiseData mSpecificData;
    private final PairingAdvertiseData mPairingData;

    private AdvertisePair(SpecificAdvertiseData specificData, PairingAdvertiseData pairingData) {
        mSpecificData = specificData;
        mPairingData = pairingData;
    }

    public static AdvertisePair create(SpecificAdvertiseData data1, PairingAdvertiseData data2) {
        return new AdvertisePair(data1, data2);
    }

    public PairingAdvertiseData getPairingData() {
        return mPairingData;
    }

    public SpecificAdvertiseData getSpecificData() {
        return mSpecificData;
    }
}
