/*
 * Continues the handshake after an existing Wi-Fi P2P group is removed. Success moves on to the
 * device-info request that leads to the pair request, and failure ends the session with the
 * platform's reason code.
 */
package com.heytap.accessory.fastpaircore.pairing.session.p2p.handshake;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

final class PairingRemoveGroupCallback implements WifiP2pController2.RemoveGroupCallback {

    final P2pPairing outer;

    PairingRemoveGroupCallback(final P2pPairing outer) {
        this.outer = outer;
    }

    @Override
    public final void onSuccess() {
        Logger2.debug(P2pPairing.TAG, "removeGroup success");
        this.outer.requestDeviceInfo();
    }

    @Override
    public final void onFailure(int reason) {
        Logger2.error(P2pPairing.TAG, "removeGroup failed, code: " + reason);
        this.outer.finish(reason);
    }
}
