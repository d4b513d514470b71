/*
 * Wraps a PC connection request (a WifiP2pConfig with group name, device name and passphrase) as a
 * scheduler task. The caller's callback is kept private and the scheduler-facing callback forwards
 * every event to it, then signals the scheduler that the task is done.
 */
package com.heytap.accessory.fastpaircore.wifip2p.task;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;

import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.net.InetAddress;

public final class ConfigConnectTask extends WifiP2pTask {
    private static final String TAG = ConnectTask.class.getSimpleName();

    public WifiP2pConfig config;

    public String groupName;

    public String deviceName;

    public String passphrase;

    private WifiP2pController2.PcConnectCallback userCallback;

    public WifiP2pController2.PcConnectCallback callback;

    public ConfigConnectTask(WifiP2pConfig config, String groupName, String deviceName,
                             String passphrase, WifiP2pController2.PcConnectCallback userCallback) {
        super();
        this.config = config;
        this.groupName = groupName;
        this.deviceName = deviceName;
        this.passphrase = passphrase;
        // The scheduler includes this type value in its log lines.
        taskType = 4;
        this.userCallback = userCallback;
        // The controller is meant to report through this wrapper rather than through userCallback,
        // since only the wrapper notifies the scheduler.
        callback = new ConfigCallback();
    }

    /**
     * Each method forwards to the caller first, then calls doneCallback; because finishTask clears
     * that field, any event that arrives after the first one is forwarded but does not finish the
     * task again.
     */
    final class ConfigCallback implements WifiP2pController2.PcConnectCallback {
        private ConfigCallback() {
            super();
        }

        @Override
        public final void onPcConnected(WifiP2pDevice device, InetAddress ipAddress) {
            userCallback.onPcConnected(device, ipAddress);
            // doneCallback is null when the task was not started by TaskScheduler.runTask or has
            // already finished.
            if (doneCallback != null) {
                doneCallback.onDone();
            }
        }

        @Override
        public final void onPcClientJoined(WifiP2pDevice device) {
            userCallback.onPcClientJoined(device);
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
