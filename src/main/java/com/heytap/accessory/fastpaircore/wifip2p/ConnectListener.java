/*
 * Relays the result of a framework connect request. Success is only logged. A failure is logged
 * with its reason and passed to the controller's connectCallback offset by 3000, so BUSY (2)
 * arrives as 3002.
 */
package com.heytap.accessory.fastpaircore.wifip2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.heytap.accessory.fastpaircore.log.Logger2;

class ConnectListener implements WifiP2pManager.ActionListener {
    final WifiP2pController2 controller;

    ConnectListener(WifiP2pController2 c) {
        controller = c;
    }

    public void onSuccess() {
        Logger2.debug(WifiP2pController2.TAG, "connect onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        WifiP2pController2.logFailure(reason, "connect onFailure");
        try {
            controller.connectCallback.onFailure(reason + 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
};
