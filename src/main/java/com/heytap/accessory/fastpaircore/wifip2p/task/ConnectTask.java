/*
 * Wraps a connect request to a peer group, carrying its GroupInfo, SSID, passphrase and MAC
 * address, as a scheduler task. The public callback forwards success or failure to the caller's
 * ConnectCallback and then tells the scheduler the task is finished, so the next queued task can
 * run.
 */
package com.heytap.accessory.fastpaircore.wifip2p.task;

import android.net.wifi.p2p.WifiP2pDevice;

import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.net.InetAddress;

/**
 * A subclass of WifiP2pTask.
 */
public class ConnectTask extends WifiP2pTask {
    public GroupInfo peer;

    public String ssid;

    public String passphrase;

    public String macAddress;

    private WifiP2pController2.ConnectCallback userCallback;

    public WifiP2pController2.ConnectCallback callback;

    public ConnectTask(GroupInfo peer, String ssid, String passphrase, String macAddress,
                       WifiP2pController2.ConnectCallback userCallback) {
        super();
        this.peer = peer;
        this.ssid = ssid;
        this.passphrase = passphrase;
        this.macAddress = macAddress;
        // The scheduler includes this type value in its log lines.
        taskType = 3;
        this.userCallback = userCallback;
        // Controllers should report through this wrapper, since calling userCallback directly
        // would leave the scheduler waiting until its timeout.
        callback = new ConnectTaskCallback();
    }

    final class ConnectTaskCallback implements WifiP2pController2.ConnectCallback {
        private ConnectTaskCallback() {
            super();
        }

        @Override
        public final void onConnected(WifiP2pDevice device, InetAddress address) {
            userCallback.onConnected(device, address);
            // doneCallback is null before the scheduler runs the task and after finishTask clears
            // it, so a late second event does not finish the task twice.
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
