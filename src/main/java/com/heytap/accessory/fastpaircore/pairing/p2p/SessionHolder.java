/*
 * Process-wide lazy singleton holding the ProviderSession that P2pPairSession.start reads as its
 * codec, so the field must be set before a session starts.
 */
package com.heytap.accessory.fastpaircore.pairing.p2p;

import com.heytap.accessory.fastpaircore.state.manager.DeviceManager;
import com.heytap.accessory.fastpaircore.provider.state.ProviderSession;

public final class SessionHolder {
    public ProviderSession codec;
    public static volatile SessionHolder instance;

    private SessionHolder() {
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static SessionHolder getInstance() {
        // Double-checked creation on the volatile field, locking on DeviceManager.class.
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new SessionHolder();
                }
            }
        }
        return instance;
    }
}
