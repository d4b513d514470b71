/*
 * Pairs a PairingStatus with a Bundle of extras for dispatch to seeker devices. Instances come
 * only from the static factories, and ofType attaches a new empty Bundle.
 */
package com.heytap.accessory.fastpaircore.seeker;

import android.os.Bundle;

/**
 * 广播事件
 */
public class SeekerEvent {
    // 配对类型
    private final PairingStatus type;
    private final Bundle extras;

    private SeekerEvent(PairingStatus type, Bundle extras) {
        this.type = type;
        this.extras = extras;
    }

    /**
     * 广播事件
     */
    public static SeekerEvent ofType(PairingStatus type) {
        return ofTypeWithExtras(type, new Bundle());
    }

    /**
     * The given Bundle is kept by reference, so the caller's later changes stay visible through
     * getExtras.
     */
    public static SeekerEvent ofTypeWithExtras(PairingStatus type, Bundle extras) {
        return new SeekerEvent(type, extras);
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public PairingStatus getType() {
        return this.type;
    }
}
