/*
 * Wraps a group request, carrying the peer GroupInfo, network name, passphrase and MAC address, as
 * a scheduler task. Group info, a joined client and a failure are each forwarded to the caller's
 * GroupEventCallback, and whichever arrives first also ends the task in the scheduler.
 */
package com.heytap.accessory.fastpaircore.wifip2p.task;

import android.net.wifi.p2p.WifiP2pDevice;

import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

/**
 * A subclass of WifiP2pTask.
 */
public class GroupInfoTask extends WifiP2pTask {
    public GroupInfo peer;

    public String networkName;

    public String passphrase;

    public String macAddress;

    private WifiP2pController2.GroupEventCallback userCallback;

    public WifiP2pController2.GroupEventCallback callback;

    public GroupInfoTask(GroupInfo peer, String networkName, String passphrase, String macAddress,
                         WifiP2pController2.GroupEventCallback userCallback) {
        super();
        this.peer = peer;
        this.networkName = networkName;
        this.passphrase = passphrase;
        this.macAddress = macAddress;
        // The scheduler includes this type value in its log lines.
        taskType = 5;
        this.userCallback = userCallback;
        callback = new GroupInfoCallback();
    }

    /**
     * Because any of the three events calls doneCallback, the task ends on the first event; for
     * example, group info followed by a client join reaches the caller twice, but only the group
     * info event frees the scheduler.
     */
    final class GroupInfoCallback implements WifiP2pController2.GroupEventCallback {
        private GroupInfoCallback() {
            super();
        }

        @Override
        public final void onGroupInfo(GroupInfo groupInfo) {
            userCallback.onGroupInfo(groupInfo);
            // finishTask sets doneCallback to null, which is why later events skip this branch.
            if (doneCallback != null) {
                doneCallback.onDone();
            }
        }

        @Override
        public final void onClientJoined(WifiP2pDevice device) {
            userCallback.onClientJoined(device);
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
