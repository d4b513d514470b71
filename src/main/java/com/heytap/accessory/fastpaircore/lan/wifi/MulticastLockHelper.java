/*
 * Holds one process-wide Wi-Fi multicast lock and turns it on or off on request, so the device
 * keeps receiving multicast packets while it is held. The lock is created on the first call and
 * reused on later ones; failures to create, acquire or release it are logged, not thrown.
 */
package com.heytap.accessory.fastpaircore.lan.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.heytap.accessory.fastpaircore.log.Logger2;

public class MulticastLockHelper {
    private static final String tag = "MulticastLockHelper";
    /**
     * volatile so a lock created on one thread is seen by calls on other threads.
     */
    private static volatile WifiManager.MulticastLock multicastLock;

    /**
     * enabled true acquires and false releases. The isHeld checks keep repeated calls from stacking on
     * the reference-counted lock.
     */
    public static void setMulticastEnabled(Context context, boolean enabled) {
        if (multicastLock == null) {
            // The context is used only here, to create the lock.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                // If creation fails, the field stays null and the next call tries again.
                multicastLock = wifiManager.createMulticastLock("OAF-WifiMultiCastLock");
            } catch (Exception e) {
                Logger2.warn(tag, "error createMulticastLock");
                return;
            }
        }
        if (enabled) {
            if (!multicastLock.isHeld()) {
                Logger2.info(tag, "WiFi multicast lock acquired");
                try {
                    multicastLock.acquire();
                } catch (Exception e2) {
                    Logger2.warn(tag, "error acquireMulticastLock");
                }
            } else {
                Logger2.info(tag, "WiFi multicast lock already acquired");
            }
        } else if (multicastLock.isHeld()) {
            Logger2.info(tag, "WiFi multicast lock released");
            try {
                multicastLock.release();
            } catch (Exception e3) {
                Logger2.warn(tag, "error releaseMulticastLock");
            }
        } else {
            Logger2.info(tag, "WiFi multicast lock already released");
        }
    }
}
