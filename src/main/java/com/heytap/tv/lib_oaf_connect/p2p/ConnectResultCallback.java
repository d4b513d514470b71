package com.heytap.tv.lib_oaf_connect.p2p;

import com.heytap.accessory.bean.DeviceInfo;

/**
 * Listener for connect results
 */

public interface ConnectResultCallback {
    /**
     * connect error
     *
     * @param errorCode code
     * @param message   message
     */
    void onConnectError(int errorCode, String message);

    /**
     * device joined
     *
     * @param deviceInfo deviceInfo
     */
    void onDeviceJoined(DeviceInfo deviceInfo);


}
