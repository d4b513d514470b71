/*
 * Per-session record holding a remote address, a storage key built from major and address, a
 * mutable state, and the callbacks tied to the session.
 */
package com.heytap.accessory.fastpaircore.session;

import android.os.ResultReceiver;

import com.heytap.accessory.api.IDeathCallback;
import com.heytap.accessory.api.IServiceConnectionIndicationCallback;
import com.heytap.accessory.fastpaircore.utils.StorageUtils;

/**
 * Session Info
 */
public final class SessionInfo {

    private final String address;
    public final String formattedAddress;
    public int state;
    public ResultReceiver receiver = null;
    public IDeathCallback deathCallback;
    public IServiceConnectionIndicationCallback connectionCallback;

    public SessionInfo(String address, int major) {
        String formattedAddress1 = StorageUtils.buildKey(major, address);
        this.address = address;
        formattedAddress = formattedAddress1;
    }

    public final String getAddress() {
        // Returns an empty string instead of null so callers need no null check; formattedAddress
        // is still built from the raw address passed in.
        return address == null ? "" : address;
    }
}
