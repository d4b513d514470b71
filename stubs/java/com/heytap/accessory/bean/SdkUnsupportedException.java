package com.heytap.accessory.bean;

/**
 * Stand-in for the accessory SDK's exception: the fast pair core cannot run on this device.
 */
public class SdkUnsupportedException extends Exception {
    public SdkUnsupportedException(String message) {
        super(message);
    }
}
