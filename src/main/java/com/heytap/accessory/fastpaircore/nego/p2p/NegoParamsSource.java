/*
 * Supplies the local negotiation parameters and builds a confirmation from the parameters a peer
 * sent.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

public interface NegoParamsSource {
    P2pNegoParams getParams();

    P2pNegoConfirm createResult(P2pNegoParams params);
}
