package com.heytap.accessory.bean;

import android.os.Bundle;

/**
 * Stand-in for the accessory SDK's message bean: a Bundle carried between the core and the app's
 * callbacks, which may write their answer into it.
 */
public class Message {
    private final Bundle bundle;

    public Message() {
        this(new Bundle());
    }

    public Message(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Bundle getBundle() {
        return bundle;
    }
}
