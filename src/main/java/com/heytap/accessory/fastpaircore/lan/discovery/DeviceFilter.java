/*
 * Contract for deciding whether a resolved network service is reported to a listener.
 */
package com.heytap.accessory.fastpaircore.lan.discovery;

import android.net.nsd.NsdServiceInfo;

import com.heytap.accessory.fastpaircore.lan.LanServiceListener;

public interface DeviceFilter {
    boolean accept(NsdServiceInfo nsdServiceInfo, LanServiceListener lanServiceListener);
}
