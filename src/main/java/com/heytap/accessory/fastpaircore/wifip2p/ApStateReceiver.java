package com.heytap.accessory.fastpaircore.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Passes Wi-Fi on and off to the state tracker.
 */
public final class ApStateReceiver extends BroadcastReceiver {
    private final WifiP2pController tracker;

    public ApStateReceiver(WifiP2pController tracker) {
        this.tracker = tracker;
    }

    /**
     * The Wi-Fi broadcasts the controller's receivers listen to.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            tracker.onWifiStateChanged(state == WifiManager.WIFI_STATE_ENABLED);
        }
    }
}
