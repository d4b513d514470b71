/*
 * Maps the outcome of a posted cancel-connect back onto the pairing session, using the reason
 * given to P2pPairing.cancelWithReason. On success, reason 1 restarts discovery with retry off,
 * reason 3 ends with status 5 and reason 2 ends with 2010. On failure, reason 3 still ends with 5,
 * and any other reason ends with the platform's failure code.
 */
package com.heytap.accessory.fastpaircore.pairing.session.p2p.handshake;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

final class CancelConnectCallback implements WifiP2pController2.ActionCallback {

    final P2pPairing outer;

    final int cancelReason;

    CancelConnectCallback(final P2pPairing outer,
                          final int cancelReason) {
        this.outer = outer;
        this.cancelReason = cancelReason;
    }

    @Override
    public final void onSuccess() {
        if (this.cancelReason == 1) {
            // start pairing
            this.outer.startPairing(false);
        } else if (this.cancelReason == 3) {
            Logger2.debug(P2pPairing.TAG, "terminate pairing and cancel connect");
            this.outer.finish(5);
        } else if (this.cancelReason == 2) {
            this.outer.finish(2010);
        }
    }

    @Override
    public final void onFailure(int reason) {
        if (this.cancelReason == 3) {
            this.outer.finish(5);
        } else {
            this.outer.finish(reason);
        }
    }
}
