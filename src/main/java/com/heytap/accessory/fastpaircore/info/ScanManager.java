/*
 * A single process-wide manager holds the worker currently in use, and cancelScan stops that
 * worker. The nested holder class creates the instance the first time getInstance is called.
 */
package com.heytap.accessory.fastpaircore.info;

import com.heytap.accessory.fastpaircore.log.Logger2;

public class ScanManager {
    public static final String TAG = "ScanManager";

    /**
     * Public and set by callers. cancelScan does not clear it, so cancelling again calls stop a
     * second time.
     */
    public ScanTaskWorker currentWorker;

    public static ScanManager getInstance() {
        return ScanManager.ScanManagerHolder.INSTANCE;
    }

    public final void cancelScan(boolean cancelByNewScan) {
        // The flag is only logged.
        Logger2.debug(TAG, "cancelScan: isCancelByNewScan = " + cancelByNewScan);
        if (this.currentWorker != null) {
            this.currentWorker.stop();
        }
    }

    ScanManager(byte ignored) {
        this();
    }

    private ScanManager() {

    }

    static final class ScanManagerHolder {
        static final ScanManager INSTANCE = new ScanManager((byte) 0);

        private ScanManagerHolder() {
        }
    }
}
