/*
 * Lets another component hand over an existing GATT connection.
 */
package com.heytap.accessory.fastpaircore.bluetooth

import android.bluetooth.BluetoothGatt

interface GattProvider {

    fun getGatt(): BluetoothGatt?
}
