/*
 * Returns a device id from the WifiP2pController2 singleton after asking it to initialize.
 */
package com.heytap.accessory.fastpaircore.utils;

import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pException;

public class P2pUtils {
    public static String getP2pDeviceName() {
        try {
            WifiP2pController2.getInstance().initialize();
        } catch (WifiP2pException e) {
            e.printStackTrace();
        }
        return WifiP2pController2.getInstance().queryDeviceId();
    }
}
