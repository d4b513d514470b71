/*
 * Receives Wi-Fi P2P group info and hands it to the owning WifiP2pController. Under the
 * controller's shared lock it stores the group, raises groupInfoReceived and wakes one thread
 * waiting on that lock.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

final class GroupInfoCallback implements WifiP2pManager.GroupInfoListener {
    final WifiP2pController controller;

    GroupInfoCallback(WifiP2pController controller) {
        this.controller = controller;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        synchronized(this.controller.lock) {
            P2pNegoLogger.logInfo(WifiP2pController.TAG, "requestGroupInfo: WifiP2pGroup=" + group);
            this.controller.group = group;
            this.controller.groupInfoReceived = true;
            this.controller.lock.notify();
        }
    }
}
