/*
 * Keeps the LAN-paired flag of each device in the owning PairedDeviceManager's map in step with
 * connectivity. When a network becomes available, devices whose stored LAN BSSIDs include the
 * current Wi-Fi BSSID are marked LAN-paired. When a network is lost, every device is marked not
 * LAN-paired.
 */
package com.heytap.accessory.fastpaircore.pairing;

import android.net.ConnectivityManager;
import android.net.Network;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.fastpaircore.lan.wifi.WifiUtils;
import com.heytap.accessory.fastpaircore.utils.AppContext;

import java.util.Map;

/**
 * 网络回调
 */
final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {


    /**
     * Shares the owner's deviceMap directly, so flag changes here are seen by every reader of that
     * map.
     */
    final PairedDeviceManager owner;

    NetworkStateCallback(PairedDeviceManager pairedDeviceManager) {
        super();
        this.owner = pairedDeviceManager;
    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        String bssid = WifiUtils.getBssid(AppContext.getContext());
        for (Map.Entry<String, DeviceInfo> entry : this.owner.deviceMap.entrySet()) {
            DeviceInfo deviceInfo = entry.getValue();
            if (deviceInfo
                    .getLANPairedBssids()
                    .contains(bssid)) {
                // Only ever sets true; a device whose BSSIDs don't match keeps the flag it already
                // had.
                deviceInfo.setLANPaired(true);
            }
        }
    }

    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        for (Map.Entry<String, DeviceInfo> value : this.owner.deviceMap.entrySet()) {
            value.getValue()
                    .setLANPaired(false);
        }
    }
}
