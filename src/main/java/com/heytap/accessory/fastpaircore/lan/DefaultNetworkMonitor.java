/*
 * Keeps a single registration of the system default-network callback and passes each of its events
 * on to any number of subscriber callbacks. The first call to addCallback or
 * registerDefaultCallback registers the inner callback with ConnectivityManager. Later calls only
 * add subscribers. Each inner method first calls the base implementation. Available and lost
 * events also log the masked BSSID. The same arguments then go to every subscriber, in the order
 * they were added.
 */
package com.heytap.accessory.fastpaircore.lan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.lan.wifi.WifiUtils;
import com.heytap.accessory.fastpaircore.utils.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultNetworkMonitor {

    private static final String TAG = "DefaultNetworkMonitor";

    private ConnectivityManager connectivityManager;
    /**
     * Subscribers, kept in insertion order. The list is copy-on-write, so the forwarding loops can
     * iterate while another thread adds a callback, without a ConcurrentModificationException.
     */
    private List<NetworkCallback> callbacks;
    private static volatile DefaultNetworkMonitor instance;
    /**
     * Read and set only inside the synchronized registerDefaultCallback, so the inner callback is
     * registered with ConnectivityManager at most once per instance.
     */
    private boolean registered = false;
    private NetworkCallback callback = new NetworkCallback() {
        @Override
        public final void onAvailable(Network network) {
            super.onAvailable(network);
            String bssid = WifiUtils.getBssid(AppContext.getContext());
            Logger2.info(TAG, "onAvailable: bssname = " + LogMasker.mask(bssid));
            for (NetworkCallback aCallback : callbacks) {
                aCallback.onAvailable(network);
            }
        }

        @Override
        public final void onLost(Network network) {
            super.onLost(network);
            String bssid = WifiUtils.getBssid(AppContext.getContext());
            Logger2.info(TAG, "onLost: bssid = " + LogMasker.mask(bssid));
            for (NetworkCallback aCallback : callbacks) {
                aCallback.onLost(network);
            }
        }

        @Override
        public final void onUnavailable() {
            super.onUnavailable();
            for (NetworkCallback aCallback : callbacks) {
                aCallback.onUnavailable();
            }
        }

        @Override
        public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            for (NetworkCallback aCallback : callbacks) {
                aCallback.onCapabilitiesChanged(network, networkCapabilities);
            }
        }
    };

    private DefaultNetworkMonitor() {
        connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        callbacks = new CopyOnWriteArrayList<>();
    }

    /**
     * Double-checked lazy creation. The field is volatile so that threads skipping the lock see a
     * fully built instance.
     */
    public static DefaultNetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (DefaultNetworkMonitor.class) {
                if (instance == null) {
                    instance = new DefaultNetworkMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the system callback first if that has not happened yet. A callback already in the
     * list, compared by equals, is not appended again.
     */
    public void addCallback(NetworkCallback aCallback) {
        registerDefaultCallback();
        if (!callbacks.contains(aCallback)) {
            callbacks.add(aCallback);
        }
    }

    public synchronized void registerDefaultCallback() {
        if (!registered) {
            registered = true;
            connectivityManager.registerDefaultNetworkCallback(callback);
        }
    }
}
