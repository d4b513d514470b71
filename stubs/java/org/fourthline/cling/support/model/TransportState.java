/*
 * Replacement (written from its callers) of Cling's TransportState: AVTransport's
 * CurrentTransportState values; CUSTOM stands for any other.
 */
package org.fourthline.cling.support.model;

public enum TransportState {
    STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, PAUSED_RECORDING, RECORDING, NO_MEDIA_PRESENT, CUSTOM;

    public static TransportState valueOrCustomValue(String value) {
        for (TransportState state : values()) {
            if (state.name().equals(value)) {
                return state;
            }
        }
        return CUSTOM;
    }
}
