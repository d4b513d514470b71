/*
 * Turns the default Bluetooth adapter on, or checks whether it is on, returning false when the
 * device has no adapter.
 */
package com.ixlalor.optvassistant.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothUtils {


    public static boolean enableBluetooth(Context context) {
        BluetoothAdapter bluetoothAdapter;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            // Returns the adapter's own result, which reports whether enabling started, not that
            // Bluetooth is already on.
            return bluetoothAdapter.enable();
        }
        return false;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter bluetoothAdapter;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }
}
