/*
 * Handles a device found by plain BLE discovery, without its own pairing worker. Any non-cancel
 * scan starts discovery. A DEVICE_DEFAULT event retries fetching the config until retries run out.
 * A DEVICE_DISCOVERY event goes straight to DEVICE_FINISH.
 */
package com.heytap.accessory.fastpaircore.device;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;

public class SimpleDevice extends ProtocolDevice {
    private static final String TAG = "SimpleDevice";

    SimpleDevice(BleSearchResult scanInfo, String tag) {
        super(scanInfo, tag);
    }

    @Override
    protected void handleEvent(SeekerEvent event) {

        switch (event.getType()) {
            case DEVICE_DEFAULT:
                // Same retry rule as DifDevice: finish when exhausted, otherwise refetch and move
                // on only if config arrived.
                if (isRetryExhausted()) {
                    notifyState(PairingStatus.DEVICE_FINISH);
                    return;
                }
                retryFetch();
                if (getConfigInfo() != null) {
                    notifyState(PairingStatus.DEVICE_DISCOVERY);
                } else {
                    notifyState(PairingStatus.DEVICE_DEFAULT);
                }
                break;
            case DEVICE_DISCOVERY:
                // Discovery finishes at once; no pairing slot or worker is involved.
                notifyState(PairingStatus.DEVICE_FINISH);
                break;
            default:
                Logger2.warn(TAG, "Unexpected value: " + event.getType());
                break;
        }
    }

    @Override
    public boolean onPair(int scanType) {
        // 4: 取消类型广播
        if (scanType == 4) {
            // A cancel advertisement is accepted without any notification or state change.
            return true;
        }
        startDiscovery();
        return true;
    }
}
