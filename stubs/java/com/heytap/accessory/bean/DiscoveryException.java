package com.heytap.accessory.bean;

/**
 * Stand-in for the accessory SDK's exception: a discovery call that the core refused or that
 * could not reach the core.
 */
public class DiscoveryException extends Exception {
    public DiscoveryException(String message) {
        super(message);
    }
}
