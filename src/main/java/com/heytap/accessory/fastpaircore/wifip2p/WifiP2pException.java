package com.heytap.accessory.fastpaircore.wifip2p;

/**
 * Wi-Fi P2P cannot be used: a service is missing or Wi-Fi is off.
 */
public class WifiP2pException extends Exception {
    public WifiP2pException(String message) {
        super(message);
    }
}
