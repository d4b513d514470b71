/*
 * Handles the death of remote Wi-Fi P2P receivers: when a registered process dies and its
 * CallerCookie shows a join, it lowers that device's join count in WifiP2pController2 and clears
 * the flag. The work runs under a lock the owner supplies, so it cannot interleave with the
 * owner's own changes to the same cookies.
 */
package com.heytap.accessory.fastpaircore.discovery.p2p;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

public class CallbackRegistry extends RemoteCallbackList {

    static final String TAG = CallbackRegistry.class.getSimpleName();

    /**
     * WifiP2pServiceNative passes itself, so this lock is the same monitor as its synchronized
     * methods.
     */
    private final Object lock;

    CallbackRegistry(Object lock) {
        this.lock = lock;
    }

    @Override
    public void onCallbackDied(IInterface callback, Object cookie) {

        // Cookies of any other type are ignored.
        if (cookie instanceof CallerCookie) {
            CallerCookie callerCookie = (CallerCookie) cookie;

            synchronized (lock) {
            String deviceId = callerCookie.deviceId;
            boolean joined = callerCookie.joined;

            Logger2.debug(TAG, "callback died " + LogMasker.mask(deviceId) + " joined " + joined);

            // The count is decremented only for a caller that joined. A failure is printed and
            // swallowed, so joined is still cleared below.
            if (joined) {
                try {
                    WifiP2pController2 controller = WifiP2pController2.getInstance();
                    controller.initialize();
                    controller.updateJoinCount(deviceId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            callerCookie.joined = false;
            }
        }
    }
}
