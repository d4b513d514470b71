package com.ixlalor.optvassistant.bean;

/**
 * Posted when casting to the TV is turned on or off.
 */
public class CastingChangeEvent {
    public final boolean enabled;

    public CastingChangeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
