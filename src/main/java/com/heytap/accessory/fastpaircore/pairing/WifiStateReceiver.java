package com.heytap.accessory.fastpaircore.pairing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the Bluetooth events that change what is paired to the listener: a bond made or broken,
 * the adapter turned on, a device renamed.
 */
public final class WifiStateReceiver extends BroadcastReceiver {
    public interface WifiStateListener {
        void onBluetoothDeviceBondStateChanged(BluetoothDevice device, boolean paired);

        void onAdapterEnabled();

        void onBluetoothDeviceNameChanged(BluetoothDevice device, String name);
    }

    public WifiStateListener listener;

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiStateListener current = listener;
        if (current == null) {
            return;
        }
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && device != null) {
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            if (state != BluetoothDevice.BOND_BONDING) {
                current.onBluetoothDeviceBondStateChanged(device, state == BluetoothDevice.BOND_BONDED);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                current.onAdapterEnabled();
            }
        } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action) && device != null) {
            current.onBluetoothDeviceNameChanged(device, intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
        }
    }
}
