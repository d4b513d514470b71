package com.heytap.accessory.fastpaircore.impl.session;

import android.content.SharedPreferences;

import com.heytap.accessory.fastpaircore.pair.DeviceIdGenerator;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.utils.StorageUtils;

import java.security.SecureRandom;

/**
 * The id this phone presents when the host supplies none: six random bytes, made once and kept in
 * the core's preferences so the phone keeps one id across runs.
 */
public final class DefaultGenerator implements DeviceIdGenerator {
    private static final String KEY = "present_device_id";

    @Override
    public byte[] generate() {
        SharedPreferences prefs = StorageUtils.getPrefs();
        byte[] id = HexUtils.hexToBytes(prefs.getString(KEY, null));
        if (id == null || id.length != 6) {
            id = new byte[6];
            new SecureRandom().nextBytes(id);
            prefs.edit().putString(KEY, HexUtils.bytesToHex(id)).apply();
        }
        return id;
    }
}
