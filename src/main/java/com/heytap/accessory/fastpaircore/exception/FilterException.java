package com.heytap.accessory.fastpaircore.exception;

import com.heytap.accessory.fastpaircore.sdk.provider.advertise.SpecificDataException;

/**
 * A Bloom filter cannot be built from the given keys, so the advertise data holding it cannot be
 * built either.
 */
public class FilterException extends SpecificDataException {
    public FilterException(String message) {
        super(message);
    }
}
