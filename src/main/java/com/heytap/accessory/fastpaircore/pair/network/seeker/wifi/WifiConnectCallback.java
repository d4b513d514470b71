/*
 * Watches the default network after WifiSeekerHandler registers this callback, and turns what it
 * sees into a pairing result. Each outcome first sends a result message through
 * WifiSeekerHandler.sendResult and then tells the handler's SessionContext of success or failure.
 * The decision is made in onCapabilitiesChanged and onUnavailable, while onAvailable only logs.
 */
package com.heytap.accessory.fastpaircore.pair.network.seeker.wifi;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import com.heytap.accessory.fastpaircore.log.LogMaskUtil;
import com.heytap.accessory.fastpaircore.log.LogUtil;
import com.heytap.accessory.fastpaircore.utils.AppContext;

/**
 * Turns default-network changes into a pairing result. Success means Wi-Fi with internet on the
 * requested SSID. Failure is reported on Wi-Fi without internet capability or when the network is
 * unavailable.
 */
final class WifiConnectCallback extends ConnectivityManager.NetworkCallback {
  /**
   * Package-private access lets the callback read the handler's connectStartTime and
   * sessionContext.
   */
  final WifiSeekerHandler handler;
  /**
   * SSID as requested by the seeker, without quotes.
   */
  final String ssid;

  WifiConnectCallback(WifiSeekerHandler handler, String ssid) {
    this.handler = handler;
    this.ssid = ssid;
  }

  @Override
  public final void onAvailable(Network network) {
    super.onAvailable(network);

    LogUtil.d(WifiSeekerHandler.TAG, "onAvailable");

  }

  @Override
  public final void onCapabilitiesChanged(Network network,
      NetworkCapabilities networkCapabilities) {

    super.onCapabilitiesChanged(network, networkCapabilities);


    LogUtil.i(WifiSeekerHandler.TAG, "onCapabilitiesChanged");
    // A non-Wi-Fi default network is ignored; Wi-Fi without internet capability counts as failure.
    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && networkCapabilities
        .hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
      WifiManager wm = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
      LocationManager lm = (LocationManager) AppContext.getContext()
          .getSystemService(Context.LOCATION_SERVICE);
      LogUtil.i(WifiSeekerHandler.TAG, "wifi is available, location is " + lm.isProviderEnabled(
          LocationManager.NETWORK_PROVIDER) + " ; current wifi is " + LogMaskUtil
          .mask(wm.getConnectionInfo().getSSID()));
      // WifiManager reports a UTF-8 SSID wrapped in double quotes, so the requested name is quoted
      // before comparing; Wi-Fi with internet on a different SSID produces no result at all.
      if (wm.getConnectionInfo().getSSID().equals("\"" + ssid + "\"")) {
        long connectEndTime = System.currentTimeMillis();
        // connectStartTime is set in WifiSeekerHandler just after this callback is registered, so
        // this measures from that moment until the matching network showed up.
        LogUtil.i(WifiSeekerHandler.TAG, "connect cost time : " + (connectEndTime - handler.connectStartTime));

        // The result message goes out before the session is told of success.
        WifiSeekerHandler.sendResult(handler, true);
        handler.sessionContext.onPairSuccess(handler);
      }
    } else if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
      LogUtil.i(WifiSeekerHandler.TAG, "default network is not wifi, waiting for wifi");
    } else {
      LogUtil.e(WifiSeekerHandler.TAG, "wifi is not available,don't have wifi capability");
      WifiSeekerHandler.sendResult(handler, false);
      handler.sessionContext.onPairFailed(handler);
    }

  }

  @Override
  public final void onUnavailable() {
    super.onUnavailable();

    LogUtil.w(WifiSeekerHandler.TAG, "wifi is unavailable");
    // Reports the same failure as Wi-Fi lacking internet capability.
    WifiSeekerHandler.sendResult(handler, false);
    handler.sessionContext.onPairFailed(handler);
  }
}
