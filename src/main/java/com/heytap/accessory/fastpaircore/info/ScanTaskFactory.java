/*
 * Picks a ScanTaskWorker for a ScanRequest and loads it with that request's scans before returning
 * it. When periodic scanning is enabled, that setting wins over the request's scan type.
 */
package com.heytap.accessory.fastpaircore.info;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.callback.DeviceEventListener;
import com.heytap.accessory.fastpaircore.scan.ScanRequest;
import com.heytap.accessory.fastpaircore.task.PeriodicTaskRunner;
import com.heytap.accessory.fastpaircore.utils.AppContext;

public class ScanTaskFactory {
    private static final String TAG = "ScanTaskFactory";

    public static ScanTaskWorker create(ScanRequest request, DeviceEventListener listener) {
        int scanType = request.getScanType();
        int possibleType;
        // Scan type 0 maps to 4, a BleScanTaskWorker. Type 1 maps to 2 and type 2 maps to 1; both
        // create no worker. Any other type maps to -1.
        if (AppContext.usePeriodicScan()) {
            possibleType = 1073741824;
        } else if (scanType != 0) {
            if (scanType != 1) {
                if (scanType != 2) {
                    possibleType = -1;
                } else {
                    possibleType = 1;
                }
            } else {
                possibleType = 2;
            }
        } else {
            possibleType = 4;
        }

        ScanTaskWorker  worker = null;
        switch (possibleType) {
            case 1:
            // Types 2 and 1 fall through with no worker, so the error below is logged and null is
            // returned.
            case 2:
                break;
            case 4:
                worker = new BleScanTaskWorker(listener);
                break;
            case 1073741824:
                worker = new PeriodicTaskRunner(listener);
                break;
            default:
                // Unknown types return null without logging anything.
                return null;
        }

        if (worker != null) {
            worker.enqueueScans(request);
        } else {
            Logger2.error(TAG, "getScanTaskWorker Failed. scanType: " + possibleType);
        }

        return worker;

    }
}
