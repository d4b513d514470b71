/*
 * Receives Wi-Fi P2P connection info and hands it to the owning WifiP2pController. Under the
 * controller's shared lock it stores the info, raises connectionInfoReceived and wakes one thread
 * waiting on that lock.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

final class ConnectionInfoCallback implements WifiP2pManager.ConnectionInfoListener {
    final WifiP2pController controller;

    ConnectionInfoCallback(WifiP2pController controller) {
        this.controller = controller;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        synchronized(this.controller.lock) {
            P2pNegoLogger.logInfo(WifiP2pController.TAG, "onConnectionInfoAvailable: info=" + info);
            this.controller.connectionInfo = info;
            // The flag is raised before notify, so a thread that wakes on the lock and rechecks it
            // sees true together with the stored info.
            this.controller.connectionInfoReceived = true;
            this.controller.lock.notify();
        }
    }
}
