/*
 * Process-wide holder for the pairing configuration. P2pPairing reads config in its constructor,
 * so config must be set before a session is created.
 */
package com.heytap.accessory.fastpaircore.pairing.session.p2p.handshake;

import com.heytap.accessory.fastpaircore.seeker.SeekerSession;
import com.heytap.accessory.fastpaircore.state.manager.DeviceManager;

public final class PairingManager {

    public static volatile PairingManager sInstance;

    /** @Description: config stores the pairing configuration
     */
    public SeekerSession config;

    private PairingManager() {
    }

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static PairingManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new PairingManager();
                }
            }
        }
        return sInstance;
    }

}
