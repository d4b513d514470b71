/*
 * Relays the result of a PC connect request. Success is only logged. A failure is logged and
 * passed to pcConnectCallback as reason plus 3000, and any exception the callback throws is
 * printed and swallowed.
 */
package com.heytap.accessory.fastpaircore.wifip2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.heytap.accessory.fastpaircore.log.Logger2;

class ConnectPcListener implements WifiP2pManager.ActionListener {
    final WifiP2pController2 controller;

    ConnectPcListener(WifiP2pController2 c) {
        controller = c;
    }

    public void onSuccess() {
        Logger2.debug(WifiP2pController2.TAG, "connectPc onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        WifiP2pController2.logFailure(reason, "connectPc onFailure");
        try {
            controller.pcConnectCallback.onFailure(reason + 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
