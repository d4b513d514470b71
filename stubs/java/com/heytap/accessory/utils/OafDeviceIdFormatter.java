/*
 * Part of the replacement of the accessory client SDK (not served by any registry), written from the
 * app's calls: formats a device id for the log as the SDK does, in hex.
 */
package com.heytap.accessory.utils;

import com.heytap.accessory.fastpaircore.utils.HexUtils;

public final class OafDeviceIdFormatter {
    private OafDeviceIdFormatter() {
    }

    public static String format(byte[] deviceId) {
        return HexUtils.bytesToHex(deviceId);
    }
}
