/*
 * Group callback for the wait-for-client path: a joining client becomes the session's peer and
 * ends pairing with 2001, while group info and failures are ignored.
 */
package com.heytap.accessory.fastpaircore.pairing.p2p;

import android.net.wifi.p2p.WifiP2pDevice;

import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

final class PeerCallback implements WifiP2pController2.GroupEventCallback {
    final P2pPairSession session;

    PeerCallback(P2pPairSession session) {
        this.session = session;
    }

    @Override
    public void onClientJoined(WifiP2pDevice device) {
        session.peerDevice = device;
        session.finish(2001);
    }

    @Override
    public void onGroupInfo(GroupInfo info) {
    }

    @Override
    public void onFailure(int reason) {
    }

}
