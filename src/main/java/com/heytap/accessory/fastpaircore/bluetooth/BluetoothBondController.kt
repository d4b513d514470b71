/*
 * Supplies bonding operations for a Bluetooth device, reaching the hidden BluetoothDevice methods
 * createBond(int) and cancelBondProcess through reflection. Both reflective calls turn every
 * caught error into false. allowPairing always returns true and autoConnect always returns false.
 */
package com.heytap.accessory.fastpaircore.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Build
import com.heytap.accessory.fastpaircore.pairing.session.PairingSession
import java.lang.reflect.InvocationTargetException

class BluetoothBondController : BondOperations {

    /**
     * From API 30 on, a failure reading the adapter address is logged and yields an empty string;
     * on older versions the exception reaches the caller.
     */
    override fun getBluetoothAddress(context: Context?): String = if (Build.VERSION.SDK_INT >= 30) {
        try {
            BluetoothAdapter.getDefaultAdapter().address
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    } else {
        BluetoothAdapter.getDefaultAdapter().address
    }

    override fun createBond(device: BluetoothDevice?, transport: Int): Boolean {
        return try {
            // The transport argument is passed straight through as the hidden method's int
            // parameter.
            val m = BluetoothDevice::class.java.getMethod("createBond", Int::class.javaPrimitiveType)
            m.isAccessible = true
            m.invoke(device, transport) as Boolean
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }

    override fun allowPairing(device: BluetoothDevice?, context: Context?, callback: PairingSession.Callback?): Boolean = true

    override fun cancelBond(device: BluetoothDevice?): Boolean {
        try {
            val m = BluetoothDevice::class.java.getMethod("cancelBondProcess").takeIf { it != null } ?: return false
            m.isAccessible = true
            return m.invoke(device) as Boolean
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return false
    }

    override fun autoConnect(device: BluetoothDevice?, flag: Boolean): Boolean = false
}
