/*
 * Resolves discovered NSD services one at a time through NsdManager and hands each resolved
 * service, with the listener field, to the DeviceFilter. Services wait in the pending queue, which
 * is not created in this class and must be set before the first callback; every poll of it is
 * guarded by queueLock. Each resolve callback starts the next queued service, so resolve is called
 * once to begin a chain, and the chain ends, clearing resolving, when the queue runs out. A
 * FAILURE_ALREADY_ACTIVE failure waits briefly and retries the same service, counted by
 * retryCount.
 */
package com.heytap.accessory.fastpaircore.lan.wifi;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.heytap.accessory.fastpaircore.lan.LanServiceListener;
import com.heytap.accessory.fastpaircore.lan.discovery.DeviceFilter;
import com.heytap.accessory.fastpaircore.log.Logger2;

import java.util.Objects;
import java.util.Queue;

public class NsdResolver {
    public static final String tag = "NsdResolver";
    /**
     * Polled by both callbacks under queueLock, so it must be non-null before any resolve result
     * arrives.
     */
    public Queue<PendingService> pending;
    private final DeviceFilter filter;
    public LanServiceListener listener;
    private final NsdManager nsdManager;
    /**
     * Serves only as a timed wait target for the retry delay; nothing in this class notifies it,
     * so each wait lasts the full 100 ms unless interrupted.
     */
    private final Object retryLock = new Object();
    /**
     * This class only clears it, when a chain finds the queue empty.
     */
    public boolean resolving = false;
    /**
     * Reset to 0 on each success and whenever the chain moves on to another service.
     */
    public int retryCount = 0;
    public final Object queueLock = new Object();

    /**
     * Queue entry whose equality and hash use only the service name, so entries for the same name
     * but a different host or port are equal.
     */
    public static final class PendingService {
        public NsdServiceInfo serviceInfo;

        public PendingService(NsdServiceInfo nsdServiceInfo) {
            this.serviceInfo = nsdServiceInfo;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || PendingService.class != obj.getClass()) {
                return false;
            }
            return ((PendingService) obj).serviceInfo.getServiceName().equals(this.serviceInfo.getServiceName());
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.serviceInfo.getServiceName());
        }
    }

    public NsdResolver(NsdManager nsdManager2, DeviceFilter deviceFilter) {
        this.nsdManager = nsdManager2;
        this.filter = deviceFilter;
    }

    public final void resolve(final NsdServiceInfo nsdServiceInfo) {
        final long currentTimeMillis = System.currentTimeMillis();
        // Each call creates a new listener, and the start time it captures feeds both cost logs.
        this.nsdManager.resolveService(nsdServiceInfo, new NsdManager.ResolveListener() {
            @Override
            public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
                Logger2.error(NsdResolver.tag, String.format("onResolveFailed, NsdService Name was %s, errorCode was %s", new Object[]{nsdServiceInfo.getServiceName(), Integer.valueOf(errorCode)}));
                Logger2.error(NsdResolver.tag, "onResolveFailed cost: " + (System.currentTimeMillis() - currentTimeMillis));
                // 3 is NsdManager.FAILURE_ALREADY_ACTIVE. Only this code is retried, after 100 ms,
                // with up to 31 retries because the check comes before the increment. Other
                // failures, or reaching the limit, move on to the next queued service.
                if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                    if (NsdResolver.this.retryCount > 30) {
                        Logger2.error(NsdResolver.tag, "retry resolving service reached limit, return");
                        NsdResolver.this.resolveNext();
                        return;
                    }
                    synchronized (NsdResolver.this.retryLock) {
                        try {
                            // Blocks the thread delivering this callback for up to 100 ms before
                            // the retry.
                            NsdResolver.this.retryLock.wait(100);
                        } catch (InterruptedException unused) {
                            // An interrupt only ends the wait early; the retry below still goes
                            // ahead.
                            Logger2.error(NsdResolver.tag, "retry resolving service reached limit, return");
                        }
                    }
                    NsdResolver.this.retryCount++;
                    Logger2.info(NsdResolver.tag, "try resolving nsd service again after receiving FAILURE_ALREADY_ACTIVE 100");
                    NsdResolver.this.resolve(nsdServiceInfo);
                } else {
                    NsdResolver.this.resolveNext();
                }
            }

            @Override
            public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
                Logger2.error(NsdResolver.tag, "onServiceResolved cost: " + (System.currentTimeMillis() - currentTimeMillis));
                // The filter's result is ignored, so the chain moves on whether or not the service
                // was accepted.
                NsdResolver.this.filter.accept(nsdServiceInfo, NsdResolver.this.listener);
                NsdResolver.this.retryCount = 0;
                // Unlike resolveNext, this path checks isEmpty before polling, and it does so
                // outside queueLock.
                if (NsdResolver.this.pending.isEmpty()) {
                    Logger2.error(NsdResolver.tag, "onServiceResolved, finished...");
                    NsdResolver.this.resolving = false;
                    return;
                }
                Logger2.error(NsdResolver.tag, "onServiceResolved, start next resolve...");
                PendingService pendingService = null;
                synchronized (NsdResolver.this.queueLock) {
                    pendingService = NsdResolver.this.pending.poll();
                }
                if (pendingService != null) {
                    NsdResolver.this.resolve(pendingService.serviceInfo);
                }
            }
        });
    }

    /**
     * Gives up on the current service and starts the next queued one, clearing resolving when none
     * is left.
     */
    private void resolveNext() {
        this.retryCount = 0;
        PendingService pendingService;
        synchronized (this.queueLock) {
            pendingService = this.pending.poll();
        }
        if (pendingService == null) {
            this.resolving = false;
            return;
        }
        resolve(pendingService.serviceInfo);
    }
}
