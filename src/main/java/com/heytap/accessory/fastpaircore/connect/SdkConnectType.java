/*
 * Reduces a raw connect-type bit mask to the value a client SDK of a given version accepts, and
 * logs the result at debug level.
 */
package com.heytap.accessory.fastpaircore.connect;

import com.heytap.accessory.fastpaircore.log.Logger2;

public class SdkConnectType {
    private static final String TAG = "SdkConnectType";

    // Older SDKs take a single connect type picked by priority; newer ones take a bit mask
    public static int getConnectType(int connectType, int sdkVersion) {
        int sdkConnectType = 0;

        // At or below version 30001 only one bit survives, tested in the order 0x2000, 0x1000,
        // 0x4000, 0x8000, 0x800. For example, input 0x3000 returns 0x2000, and 0x400 alone returns
        // 0 with a warning.
        if (sdkVersion <= 30001) {
            if ((connectType & 0x2000) != 0) {
                sdkConnectType = 0x2000;
            } else if ((connectType & 0x1000) != 0) {
                sdkConnectType = 0x1000;
            } else if ((connectType & 0x4000) != 0) {
                sdkConnectType = 0x4000;
            } else if ((connectType & 0x8000) != 0) {
                sdkConnectType = 0x8000;
            } else if ((connectType & 0x800) != 0) {
                sdkConnectType = 0x800;
            } else {
                Logger2.warn(TAG, "incompatible sdk connect type:" + connectType);
            }
            Logger2.debug(TAG, "return sdk connect type:" + sdkConnectType);
            return sdkConnectType;
        } else {
            // Above 30001 each of the six listed bits that is present is kept and every other bit
            // is dropped. For example, 0x3401 returns 0x3400; the order of these checks does not
            // affect the result.
            if ((connectType & 0x2000) != 0) {
                sdkConnectType |= 0x2000;
            }
            if ((connectType & 0x4000) != 0) {
                sdkConnectType |= 0x4000;
            }
            if ((connectType & 0x8000) != 0) {
                sdkConnectType |= 0x8000;
            }
            if ((connectType & 0x1000) != 0) {
                sdkConnectType |= 0x1000;
            }
            if ((connectType & 0x800) != 0) {
                sdkConnectType |= 0x800;
            }
            if ((connectType & 0x400) != 0) {
                sdkConnectType |= 0x400;
            }
            Logger2.debug(TAG, "return sdk connect type:" + sdkConnectType);
            return sdkConnectType;
        }
    }
}
