package com.heytap.accessory.fastpaircore.common.feature;

import android.bluetooth.BluetoothAdapter;

/**
 * Whether the features the core builds on are on right now.
 */
public final class FeatureSwitch {
    public static final FeatureSwitch INSTANCE = new FeatureSwitch();

    private FeatureSwitch() {
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
