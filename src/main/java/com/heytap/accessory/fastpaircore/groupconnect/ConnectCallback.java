/*
 * Declares the two outcomes of a group connect, each carrying the seeker MAC, the device config
 * and a Bundle of extra details.
 */
package com.heytap.accessory.fastpaircore.groupconnect;

import android.os.Bundle;

import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;

public interface ConnectCallback {

    void onFailure(String seekerMac, DeviceConfigInfo configInfo, Bundle bundle);

    void onSuccess(String seekerMac, DeviceConfigInfo configInfo, Bundle bundle);
}
