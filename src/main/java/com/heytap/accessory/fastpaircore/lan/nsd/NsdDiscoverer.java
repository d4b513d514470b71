package com.heytap.accessory.fastpaircore.lan.nsd;

import com.heytap.accessory.fastpaircore.lan.LanServiceListener;

/**
 * Start/stop pair for network service discovery. NsdDiscoveryManager is one implementation.
 */
public interface NsdDiscoverer {

    /**
     * stop nsd discovery
     */
    void stop();

    /**
     * start nsd discovery
     */
    void startDiscovery(LanServiceListener serviceListener);

}
