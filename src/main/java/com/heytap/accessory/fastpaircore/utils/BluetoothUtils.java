/*
 * Static helpers over the lazily cached default Bluetooth adapter: reading the local adapter name,
 * and handing the device at an address to BondHandler while its bond state is BOND_BONDING.
 */
package com.heytap.accessory.fastpaircore.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.heytap.accessory.fastpaircore.bluetooth.BondHandler;

public final class BluetoothUtils {
    private static BluetoothAdapter sBluetoothAdapter;

    public static String getLocalName() {
        BluetoothAdapter adapter = getAdapter();
        return adapter == null ? "" : adapter.getName();
    }

    /**
     * Does nothing when no adapter exists, when the device lookup yields null, or when the device
     * is not in the BOND_BONDING state.
     */
    public static void handleBonded(String address) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device == null) {
                return;
            }

            if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                BondHandler.getInstance().onDeviceBonding(device);
            }
        }
    }

    /**
     * A null adapter is never stored as a final answer, so the lookup is retried on the next call.
     */
    private static BluetoothAdapter getAdapter() {
        if (sBluetoothAdapter == null) {
            sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        return sBluetoothAdapter;
    }
}
