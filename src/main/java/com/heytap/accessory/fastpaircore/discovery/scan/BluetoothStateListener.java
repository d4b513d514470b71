/*
 * Bridges the Bluetooth state receiver to ScanService: it ignores the value, creates the scanner,
 * replays the saved start intent, then unregisters and drops the receiver.
 */
package com.heytap.accessory.fastpaircore.discovery.scan;

import java.util.function.Consumer;

final class BluetoothStateListener implements Consumer<Integer> {
    final ScanService scanService;

    BluetoothStateListener(ScanService service) {
        scanService = service;
    }

    @Override
    public final void accept(Integer t) {
        scanService.initScanner();
        scanService.scanner.onStartCommand(scanService.intent);
        ScanService service = scanService;
        service.unregisterReceiver(service.stateReceiver);
        service.stateReceiver = null;
    }
}
