/*
 * Discovers _http._tcp services over DNS-SD and passes those named with the lan_service_ prefix to
 * an NsdResolver through its pending queue. startDiscovery enables multicast, gives the resolver
 * the caller's listener and a fresh queue, then starts discovery. Each found service is queued
 * unless an equal entry is already pending. A resolution is started only when the resolver is
 * idle. stop ends discovery, disables multicast, and resets the resolver's queue, listener, busy
 * flag and retry count.
 */
package com.heytap.accessory.fastpaircore.lan.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.lan.LanServiceListener;
import com.heytap.accessory.fastpaircore.lan.discovery.DeviceFilter;
import com.heytap.accessory.fastpaircore.lan.wifi.MulticastLockHelper;
import com.heytap.accessory.fastpaircore.lan.wifi.NsdResolver;
import com.heytap.accessory.fastpaircore.utils.AppContext;

import java.util.Optional;
import java.util.concurrent.LinkedBlockingDeque;

public class NsdDiscoveryManager implements NsdDiscoverer {

    private NsdManager nsdManager;
    private NsdManager.DiscoveryListener discoveryListener;
    private NsdResolver resolver;
    private final String tag = NsdDiscoveryManager.class.getSimpleName();

    public NsdDiscoveryManager(NsdManager nsdManager, DeviceFilter deviceFilter) {
        this.nsdManager = nsdManager;
        // The resolver is created once and reused across start and stop cycles; only its listener
        // and queue are replaced.
        this.resolver = new NsdResolver(nsdManager, deviceFilter);
    }

    /**
     * stop nsd discovery
     */
    @Override
    public final void stop() {
        // Discovery is stopped and multicast turned off only while a discovery listener exists,
        // matching the enable in startDiscovery.
        if (this.discoveryListener != null) {
            if (this.nsdManager != null) {
                this.nsdManager.stopServiceDiscovery(this.discoveryListener);
            }
            MulticastLockHelper.setMulticastEnabled(AppContext.getContext(), false);
        }
        if (this.discoveryListener != null) {
            this.discoveryListener = null;
        }
        // Resetting the busy flag and retry count lets the next onServiceFound start a new
        // resolution right away.
        if (this.resolver != null) {
            this.resolver.pending.clear();
            this.resolver.listener = null;
            this.resolver.resolving = false;
            this.resolver.retryCount = 0;
        }
    }

    /**
     * start nsd discovery
     */
    @Override
    public final void startDiscovery(LanServiceListener serviceListener) {
        this.discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public final void onDiscoveryStarted(String serviceType) {
                Logger2.info(tag, String.format("onDiscoveryStarted %s", serviceType));
            }

            @Override
            public final void onDiscoveryStopped(String serviceType) {
                Logger2.info(tag, String.format("onDiscoveryStopped %s", serviceType));
            }

            @Override
            public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
                Logger2.error(tag, "onServiceFound nsdServiceInfo:" + nsdServiceInfo.getServiceName());
                // The prefix and type are the ones LanServiceRegistrar advertises, so other HTTP
                // services on the network are skipped.
                if (nsdServiceInfo.getServiceName().startsWith("lan_service_") && nsdServiceInfo.getServiceType().startsWith("_http._tcp")) {
                    NsdResolver nsdResolver = resolver;
                    Optional<NsdServiceInfo> nullable = Optional.ofNullable(nsdServiceInfo);
                    if (!nullable.isPresent()) {
                        Logger2.error(NsdResolver.tag, "resolveSDP fail, NsdServiceInfo is null");
                        return;
                    }
                    NsdResolver.PendingService pendingService = new NsdResolver.PendingService(nullable.get());
                    // The duplicate check and the enqueue share queueLock, so two callbacks for an
                    // equal service cannot both add it.
                    synchronized (nsdResolver.queueLock) {
                        if (nsdResolver.pending.contains(pendingService)) {
                            Logger2.error(NsdResolver.tag, "nsdServiceInfo resolving, return...");
                            return;
                        }
                        nsdResolver.pending.offer(pendingService);
                    }
                    // If no resolution is running, this starts one by taking the head of the
                    // queue. That head may be an earlier service rather than the one just found.
                    // Otherwise the new entry waits in the queue.
                    if (!nsdResolver.resolving) {
                        nsdResolver.resolving = true;
                        NsdResolver.PendingService nextService;
                        synchronized (nsdResolver.queueLock) {
                            nextService = nsdResolver.pending.poll();
                        }
                        if (nextService != null) {
                            // Each newly started resolution begins with a retry count of zero.
                            nsdResolver.retryCount = 0;
                            nsdResolver.resolve(nextService.serviceInfo);
                        }
                    }
                }
            }

            @Override
            public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
                Logger2.error(tag, String.format("onServiceLost %s", nsdServiceInfo.getServiceName()));
            }

            @Override
            public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Logger2.error(tag, String.format("onStartDiscoveryFailed %s, errorCode is %s", serviceType, errorCode));
                if (serviceListener != null) {
                    // error code reported when discovery could not be started
                    serviceListener.onFailure(1001);
                }
            }

            @Override
            public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Logger2.error(tag, String.format("onStopDiscoveryFailed %s, errorCode is %s", serviceType, errorCode));
                if (serviceListener != null) {
                    // error code reported when discovery could not be stopped
                    serviceListener.onFailure(1002);
                }
            }
        };
        // Multicast is enabled before discovery begins so that mDNS replies reach the app.
        MulticastLockHelper.setMulticastEnabled(AppContext.getContext(), true);
        this.resolver.listener = serviceListener;
        // A new queue drops entries from an earlier session. It is set before discoverServices
        // because the discovery callbacks add to it.
        this.resolver.pending = new LinkedBlockingDeque<>();
        // The protocol value 1 is NsdManager.PROTOCOL_DNS_SD.
        this.nsdManager.discoverServices("_http._tcp", 1, this.discoveryListener);
    }
}
