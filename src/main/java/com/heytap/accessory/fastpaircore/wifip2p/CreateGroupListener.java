/*
 * Reports the result of a createGroup request. Success is only logged, because the group details
 * reach groupEventCallback later from the controller's group-created handling. A failure is sent
 * to it as reason plus 3000.
 */
package com.heytap.accessory.fastpaircore.wifip2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.heytap.accessory.fastpaircore.log.Logger2;

class CreateGroupListener implements WifiP2pManager.ActionListener {
    final WifiP2pController2 controller;

    CreateGroupListener(WifiP2pController2 c) {
        controller = c;
    }

    @Override
    public void onSuccess() {
        Logger2.info(WifiP2pController2.TAG, "createGroup onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        WifiP2pController2.logFailure(reason, "createGroup onFailure");
        try {
            controller.groupEventCallback.onFailure(reason + 3000);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
};
