/*
 * Turns Bluetooth adapter broadcasts into a signal for the scan service. On ACTION_STATE_CHANGED
 * with the state STATE_ON, it passes 1 to the consumer supplied at construction. Other actions and
 * states are ignored, and any exception is logged.
 */
package com.heytap.accessory.fastpaircore.discovery.scan.receiver

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.heytap.accessory.fastpaircore.log.Logger2
import java.util.function.Consumer

class BluetoothStateReceiver(private val consumer: Consumer<Int>) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives the string "null" here, which matches no action.
        val action: String = intent?.action.toString()
        try {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                // A missing state extra defaults to 0, which is not STATE_ON, so nothing is sent.
                val state: Int? = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                if (state!! == BluetoothAdapter.STATE_ON) {
                    Logger2.log(TAG, "init scan service when bluetooth on")
                    consumer.accept(1)
                }
            }
        } catch (e: Exception) {
            Logger2.log(TAG, "init scan service exception is " + e.message)
        }
    }

    companion object {
        private const val TAG = "BluetoothInitReceiver"
    }
}
