/*
 * Turns two system broadcasts into NetworkListener calls for the group owner. A connectivity
 * change that reports connectivity and carries Wi-Fi network info becomes onWifiAvailable. A P2P
 * connection change becomes onGroupEmpty when this device owns the group, the link is not
 * connected and no clients remain. Every other broadcast is logged and dropped, and so are both
 * cases when no listener is set.
 */
package com.heytap.accessory.fastpaircore.p2pgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import com.heytap.accessory.fastpaircore.log.Logger2;

class NetConnReceiver extends BroadcastReceiver {

  private NetworkListener listener;

  /**
   * Implemented by GroupOwnerImpl, which sets itself as listener in its constructor.
   */
  interface NetworkListener {
    void onWifiAvailable();

    void onGroupEmpty();
  }

  public void setListener(NetworkListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      Logger2.debug("NetConnBR", "receive NET_CONN_CONNECTIVITY_ACTION");
      // The extra defaults to false when absent, so only an explicit loss of connectivity is
      // dropped.
      boolean disconnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
      if (disconnect) {
        Logger2.debug("NetConnBR", "noConnectivity");
        return;
      }
      if (listener == null) {
        Logger2.debug("NetConnBR", "no listener");
        return;
      }
      NetworkInfo networkInfo =
          (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
      if (networkInfo == null || ConnectivityManager.TYPE_WIFI != networkInfo.getType()) {
        Logger2.debug("NetConnBR", "it isn't a wifi info");
        return;
      }

      listener.onWifiAvailable();
    } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
      Logger2.debug("NetConnBR", "receive NET_CONN_CONNECTION_CHANGED_ACTION");

      WifiP2pGroup group =
          intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
      if (group == null) {
        Logger2.debug("NetConnBR", "no group");
        return;
      }
      if (!group.isGroupOwner()) {
        Logger2.debug("NetConnBR", "as gc");
        return;
      }

      NetworkInfo networkInfo =
          (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
      if (networkInfo == null) {
        Logger2.debug("NetConnBR", "no network info");
        return;
      }
      // A connected P2P link means clients may still be attached, so only a disconnect can signal
      // an empty group.
      if (networkInfo.isConnected()) {
        Logger2.debug("NetConnBR", "connected info");
        return;
      }
      if (listener == null) {
        Logger2.debug("NetConnBR", "no listener");
        return;
      }
      // A null client list is treated as empty.
      if (group.getClientList() != null && !group.getClientList().isEmpty()) {
        return;
      }
      listener.onGroupEmpty();
    }
  }
}
