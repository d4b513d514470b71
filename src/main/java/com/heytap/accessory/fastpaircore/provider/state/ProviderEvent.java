/*
 * Pairs a ProviderEventType with a Bundle of extras. Instances come only from the static
 * factories, and ofType attaches a new empty Bundle.
 */
package com.heytap.accessory.fastpaircore.provider.state;

import android.os.Bundle;

public class ProviderEvent {
    // 事件类型
    private final ProviderEventType type;
    private final Bundle extras;

    private ProviderEvent(ProviderEventType type, Bundle extras) {
        this.type = type;
        this.extras = extras;
    }

    public static ProviderEvent ofType(ProviderEventType type) {
        return ofTypeWithExtras(type, new Bundle());
    }

    /**
     * The given Bundle is kept by reference, not copied, so later changes by the caller show
     * through getExtras.
     */
    public static ProviderEvent ofTypeWithExtras(ProviderEventType type, Bundle extras) {
        return new ProviderEvent(type, extras);
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public ProviderEventType getType() {
        return this.type;
    }
}
