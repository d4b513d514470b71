/*
 * Wraps peer discovery as a scheduler task. A discovery-state change, a peer list or a failure is
 * forwarded to the caller's DiscoveryCallback, and the first of these ends the task in the
 * scheduler.
 */
package com.heytap.accessory.fastpaircore.wifip2p.task;

import android.net.wifi.p2p.WifiP2pDeviceList;

import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

/**
 * The definition of peer discovery task.
 */
public class PeerDiscoveryTask extends WifiP2pTask {
    private WifiP2pController2.DiscoveryCallback userCallback;

    public WifiP2pController2.DiscoveryCallback callback;

    public PeerDiscoveryTask(WifiP2pController2.DiscoveryCallback userCallback) {
        super();
        // The scheduler includes this type value in its log lines.
        taskType = 7;
        this.userCallback = userCallback;
        callback = new PeerDiscoveryCallback();
    }

    final class PeerDiscoveryCallback implements WifiP2pController2.DiscoveryCallback {
        private PeerDiscoveryCallback() {
            super();
        }

        /**
         * A state change counts as completion too, so peer lists that arrive after it still reach
         * the caller but no longer hold the scheduler busy.
         */
        @Override
        public final void onDiscoveryStateChanged(boolean enabled) {
            userCallback.onDiscoveryStateChanged(enabled);
            // doneCallback is null outside a scheduled run or once finishTask has cleared it.
            if (doneCallback != null) {
                doneCallback.onDone();
            }
        }

        @Override
        public final void onPeersFound(WifiP2pDeviceList availablePeerList) {
            userCallback.onPeersFound(availablePeerList);
            if (doneCallback != null) {
                doneCallback.onDone();
            }
        }

        @Override
        public final void onFailure(int reason) {
            userCallback.onFailure(reason);
            if (doneCallback != null) {
                doneCallback.onDone();
            }
        }
    }

}
