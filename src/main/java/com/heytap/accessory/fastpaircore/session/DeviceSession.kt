/*
 * Process-wide holder for the current GATT session and a connection-attempt counter, both
 * read-only outside.
 */
package com.heytap.accessory.fastpaircore.session

import com.heytap.accessory.fastpaircore.connection.GattSession

object DeviceSession {

    var gattSession: GattSession? = null
        private set
    var connectionAttempts = 0
        private set
}
