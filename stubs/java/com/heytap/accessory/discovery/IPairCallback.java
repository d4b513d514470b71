package com.heytap.accessory.discovery;

import android.os.Bundle;

import com.heytap.accessory.bean.DeviceInfo;

/**
 * Stand-in for the accessory SDK's listener of a pairing: the device asks for authentication data
 * (onPairData) or for the link to pair over (onPairTypeReceived, SDK pair type bits), and the
 * pairing ends in success or failure.
 */
public interface IPairCallback {
    byte[] onPairData(DeviceInfo deviceInfo, Bundle bundle);

    int onPairTypeReceived(DeviceInfo deviceInfo, Bundle bundle);

    void onPairSuccess(DeviceInfo deviceInfo, Bundle bundle);

    void onPairFailure(DeviceInfo deviceInfo, Bundle bundle);
}
