/*
 * Declares four listener callbacks: two with no arguments for connect and disconnect, one that
 * receives a BleSearchResult, and one for finish.
 */
package com.heytap.accessory.fastpaircore.callback;

import com.heytap.accessory.fastpaircore.info.BleSearchResult;

public interface DeviceEventListener {

    void onConnected();

    void onDisconnected();

    void onUpdate(BleSearchResult info);

    void onFinish();
}
