package com.heytap.accessory.discovery;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;

/**
 * Stand-in for the accessory SDK's listener of a direct re-pair.
 */
public interface IDirectCallback {
    void onPairSuccess(DeviceInfo deviceInfo, Message message);

    void onPairFailure(DeviceInfo deviceInfo, Message message);
}
