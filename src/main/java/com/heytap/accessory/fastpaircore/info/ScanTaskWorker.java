/*
 * Base for scan workers, holding the listener they report to. The factory calls enqueueScans
 * before handing a worker out, then start runs the scans and stop ends them.
 */
package com.heytap.accessory.fastpaircore.info;

import com.heytap.accessory.fastpaircore.callback.DeviceEventListener;
import com.heytap.accessory.fastpaircore.scan.ScanRequest;

public abstract class ScanTaskWorker {
    /**
     * Subclasses may clear it; BleScanTaskWorker sets it to null in stop.
     */
    protected DeviceEventListener params;

    protected ScanTaskWorker(DeviceEventListener params) {
        this.params = params;
    }

    public abstract void start();

    public abstract void enqueueScans(ScanRequest request);
  

    public abstract void stop();
}
