/*
 * Reports the result of a discoverPeers request. On failure it sends reason plus 3000 to
 * discoveryCallback and then clears that field. After that, the controller's discovery-state and
 * peer-list handlers log and drop any later events.
 */
package com.heytap.accessory.fastpaircore.wifip2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.heytap.accessory.fastpaircore.log.Logger2;

class DiscoverPeersListener implements WifiP2pManager.ActionListener {
    final WifiP2pController2 controller;

    DiscoverPeersListener(WifiP2pController2 c) {
        controller = c;
    }
    @Override
    public void onSuccess() {
        Logger2.debug(WifiP2pController2.TAG, "discoverPeers onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        WifiP2pController2.logFailure(reason, "discoverPeers onFailure ");
        try {
            controller.discoveryCallback.onFailure(reason + 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        controller.discoveryCallback = null;
    }
};
