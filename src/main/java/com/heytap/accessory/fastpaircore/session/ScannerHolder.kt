/*
 * Process-wide slot for the active scanner: updateScanner replaces it, and currentScanner reads
 * it.
 */
package com.heytap.accessory.fastpaircore.session

import com.heytap.accessory.fastpaircore.discovery.scan.client.BaseScanner

object ScannerHolder {

    var scanner: BaseScanner? = null
        private set

    fun currentScanner(): BaseScanner? = scanner

    fun updateScanner(scanner: BaseScanner) {
        this.scanner = scanner
    }
}
