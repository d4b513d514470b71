/*
 * Holds the NegoParamsSource shared by the negotiation sessions. initSource must run first,
 * because getParams on the still-null source throws NullPointerException.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import android.content.Context;

public final class NegoSourceHolder {
    NegoParamsSource source = null;

    public final void initSource(Context context) {
        this.source = new ChannelSelector(context);
    }

    public final P2pNegoParams getParams() {
        return this.source.getParams();
    }
}
