/*
 * Callbacks for advertising request, success, stop and error, plus a ProviderEventHandler looked
 * up by string.
 */
package com.heytap.accessory.fastpaircore.provider.state;

/**
 * 广播的交互接口
 *
 */
public interface AdvertiseListener {
    void onAdvertiseError(int errorCode);

    void onAdvertiseRequested();

    void onAdvertiseStopped();

    void onAdvertiseSuccess();

    ProviderEventHandler getEventHandler(String str);
}
