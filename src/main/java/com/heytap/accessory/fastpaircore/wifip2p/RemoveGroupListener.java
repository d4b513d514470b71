/*
 * Reports the result of a removeGroup request. A failure reaches removeGroupCallback as reason
 * plus 3000. A success is only logged here, because onSuccess is called later when the controller
 * handles the group-removed event.
 */
package com.heytap.accessory.fastpaircore.wifip2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.heytap.accessory.fastpaircore.log.Logger2;

class RemoveGroupListener implements WifiP2pManager.ActionListener {
    final WifiP2pController2 controller;

    RemoveGroupListener(WifiP2pController2 c) {
        controller = c;
    }

    @Override
    public void onSuccess() {
        Logger2.info(WifiP2pController2.TAG, "removeGroup onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        WifiP2pController2.logFailure(reason, "removeGroup onFailure");
        try {
            controller.removeGroupCallback.onFailure(reason + 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
