/*
 * Carries one public flag, enabled, set by the constructor but still writable afterwards.
 */
package com.ixlalor.optvassistant.bean;

public class NetStateChangeEvent {

    public NetStateChangeEvent(boolean enabled ){
        this.enabled = enabled;
    }

    public boolean enabled;

}
