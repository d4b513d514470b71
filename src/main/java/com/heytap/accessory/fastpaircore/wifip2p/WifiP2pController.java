package com.heytap.accessory.fastpaircore.wifip2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.heytap.accessory.fastpaircore.log.Logger2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Follows the platform's Wi-Fi and Wi-Fi P2P state, fed by the receivers, and tells the owner what
 * happened to its group: created (this side owns it), connected (this side joined one), a client
 * came or went, or the group is gone (removed when a removal was asked for, else disconnected).
 * status is the last request the owner made: 1 create group, 2 connect, 3 remove group, 5
 * discover peers, 6 stop discovery, 7 connect to a PC.
 */
public final class WifiP2pController implements WifiP2pManager.ChannelListener {
    private static final String TAG = "P2pStateTracker";

    public interface ApCallback {
        void onPeersDiscoveryEnabled(boolean isDiscovering);

        void onPeersAvailable(WifiP2pDeviceList peers);

        void onGroupCreated(WifiP2pInfo info, WifiP2pGroup group);

        void onGroupConnected(WifiP2pInfo info, WifiP2pGroup group);

        void onPeerConnectionChanged(WifiP2pDevice device, boolean isConnected);

        void onDisconnected(int reason);

        void onChannelDisconnected();

        void onGroupRemoved();

        void onEnabledChanged(boolean enabled);

        void onWifiStateChanged(boolean enabled);
    }

    public final AtomicBoolean p2pEnabled = new AtomicBoolean(false);
    private final ApCallback owner;
    private volatile int status;
    private boolean inGroup;
    private final Set<String> clients = new HashSet<>();

    public WifiP2pController(ApCallback owner) {
        this.owner = owner;
    }

    public void setStatus(int status) {
        Logger2.debug(TAG, "status " + this.status + " -> " + status);
        this.status = status;
    }

    /**
     * Waits up to 2 s for P2P to be enabled; true when it is.
     */
    public boolean waitForP2pEnabled() {
        synchronized (p2pEnabled) {
            if (!p2pEnabled.get()) {
                try {
                    p2pEnabled.wait(2000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return p2pEnabled.get();
        }
    }

    void onP2pStateChanged(boolean enabled) {
        synchronized (p2pEnabled) {
            p2pEnabled.set(enabled);
            p2pEnabled.notifyAll();
        }
        owner.onEnabledChanged(enabled);
    }

    void onWifiStateChanged(boolean enabled) {
        owner.onWifiStateChanged(enabled);
    }

    void onWifiConnectionChanged(boolean connected) {
        Logger2.info(TAG, "wifi " + (connected ? "connected" : "disconnected"));
    }

    void onDiscoveryChanged(boolean discovering) {
        owner.onPeersDiscoveryEnabled(discovering);
    }

    void onPeersChanged(WifiP2pDeviceList peers) {
        if (peers != null) {
            owner.onPeersAvailable(peers);
        }
    }

    /**
     * A formed group is reported once as created or connected; later broadcasts of the same group
     * only report clients that came or went.
     */
    void onConnectionChanged(boolean connected, WifiP2pInfo info, WifiP2pGroup group) {
        if (connected && info != null && info.groupFormed && group != null) {
            Set<String> now = new HashSet<>();
            for (WifiP2pDevice client : group.getClientList()) {
                now.add(client.deviceAddress);
                if (inGroup && info.isGroupOwner && !clients.contains(client.deviceAddress)) {
                    owner.onPeerConnectionChanged(client, true);
                }
            }
            if (inGroup && info.isGroupOwner) {
                for (String gone : clients) {
                    if (!now.contains(gone)) {
                        WifiP2pDevice device = new WifiP2pDevice();
                        device.deviceAddress = gone;
                        owner.onPeerConnectionChanged(device, false);
                    }
                }
            }
            clients.clear();
            clients.addAll(now);
            if (!inGroup) {
                inGroup = true;
                if (info.isGroupOwner) {
                    owner.onGroupCreated(info, group);
                } else {
                    owner.onGroupConnected(info, group);
                }
            }
            return;
        }
        if (inGroup) {
            inGroup = false;
            clients.clear();
            if (status == 3) {
                owner.onGroupRemoved();
            } else {
                owner.onDisconnected(2);
            }
        }
    }

    @Override
    public void onChannelDisconnected() {
        Logger2.warn(TAG, "channel disconnected");
        owner.onChannelDisconnected();
    }
}
