package com.heytap.accessory.fastpaircore.wifip2p;

/**
 * Told when a paired device (by tag) joins or leaves the P2P group: 1 in the group, 2 gone, or
 * the platform's disconnect reason as the new state.
 */
public interface ApInfoCallback {
    void onApInfoChanged(String tag, int oldState, int newState);
}
