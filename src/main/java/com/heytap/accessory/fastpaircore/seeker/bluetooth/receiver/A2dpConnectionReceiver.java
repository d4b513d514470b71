/*
 * Broadcast receiver that watches A2DP connection-state changes for one Bluetooth address and
 * reports them to a listener. createIntentFilter supplies the filter to register with. onReceive
 * ignores other actions and other devices, turns profile states into listener codes, and catches
 * any exception by printing its stack trace.
 */
package com.heytap.accessory.fastpaircore.seeker.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;

public class A2dpConnectionReceiver extends BroadcastReceiver {
    private static final String logTag = A2dpConnectionReceiver.class.getSimpleName();
    private final ConnectionListener listener;
    private final String targetAddress;

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        return intentFilter;
    }

    public A2dpConnectionReceiver(ConnectionListener connectionListener, String targetAddress) {
        this.listener = connectionListener;
        this.targetAddress = targetAddress;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
                // If the extra is missing the state defaults to 0, which is handled as a
                // disconnect.
                int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                Logger2.debug(logTag, "EVENT_RCV_A2DP_CONNECTION_STATE_CHANGED " + state);
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (bluetoothDevice != null) {
                    // The address match uses case-sensitive String.equals. A null targetAddress
                    // would throw inside the try and end up in the catch.
                    if (this.targetAddress.equals(bluetoothDevice.getAddress())) {
                        // Profile state 0 is disconnected, 2 is connected
                        if (state == 0) {
                            // Listener codes are the reverse of profile states: a disconnect is
                            // reported as 2 and a connect as 1. The intermediate states 1 and 3
                            // produce no callback.
                            this.listener.onStateChanged(2);
                        } else if (state == 2) {
                            this.listener.onStateChanged(1);
                        }
                    } else {
                        Logger2.debug(logTag, "target mac: " + LogMasker.maskAddress(this.targetAddress) + " not equals " + LogMasker.maskAddress(bluetoothDevice.getAddress()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per onReceive, state is 1 for connected and 2 for disconnected.
     */
    public interface ConnectionListener {
        void onStateChanged(int state);
    }
}
