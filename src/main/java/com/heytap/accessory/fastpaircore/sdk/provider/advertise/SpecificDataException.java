package com.heytap.accessory.fastpaircore.sdk.provider.advertise;

/**
 * Checked exception raised by the advertise data builders when a payload is rejected or when no
 * account keys are stored.
 */
public class SpecificDataException extends Exception {
    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public SpecificDataException() {
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public SpecificDataException(String detailMessage) {
        super(detailMessage);
    }
}
