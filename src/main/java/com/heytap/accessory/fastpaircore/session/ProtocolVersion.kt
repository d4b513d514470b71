/*
 * Process-wide protocol version string, starting at "8", set only here.
 */
package com.heytap.accessory.fastpaircore.session

object ProtocolVersion {
    var version: String = "8"
        private set
}
