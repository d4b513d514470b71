/*
 * Opens a GATT connection for a device after reporting the call, preferring a registered
 * provider's GATT over a new connection.
 */
package com.heytap.accessory.fastpaircore.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import com.heytap.accessory.fastpaircore.utils.TrackReporter

object GattConnector {

    private var provider: GattProvider? = null

    // A registered provider supplies the GATT instead of a direct LE connection.
    @JvmStatic
    fun connectGatt(device: BluetoothDevice, context: Context?, callback: BluetoothGattCallback?): BluetoothGatt? {
        TrackReporter.report()
        provider?.let { return it.getGatt() }
        // Passing false for autoConnect asks Android for an immediate connection rather than a
        // background wait.
        return device.connectGatt(context, false, callback, 2)
    }
}
