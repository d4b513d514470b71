package com.heytap.accessory.fastpaircore.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Passes the Wi-Fi network connecting and disconnecting to the state tracker.
 */
public final class WifiStateReceiver extends BroadcastReceiver {
    private final WifiP2pController tracker;

    public WifiStateReceiver(WifiP2pController tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            tracker.onWifiConnectionChanged(info != null && info.isConnected());
        }
    }
}
