/*
 * Drives pairing for a device found by a device-id filter through an event state machine. onPair
 * turns scan types into DEVICE_DISCOVERY events through dispatchEvent. handleEvent moves between
 * default, discovery and finish, and in discovery claims the DeviceManager pairing slot and starts
 * a DeviceIdWorker. Auth data and pair-type events go to that worker, which calls onComplete to
 * release the slot. Whether silent reconnection is allowed depends on bit value 2 of flags,
 * refreshed from each scan's advertisement header.
 */
package com.heytap.accessory.fastpaircore.device;

import androidx.annotation.NonNull;

import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.seeker.fsm.CompletionCallback;
import com.heytap.accessory.fastpaircore.seeker.fsm.DeviceIdWorker;
import com.heytap.accessory.fastpaircore.upload.FastPairUploader;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.scan.AdvertisementParser;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;
import com.heytap.accessory.fastpaircore.state.manager.DeviceManager;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

public class DifDevice extends ProtocolDevice implements CompletionCallback {
    public static final String TAG = DifDevice.class.getSimpleName() + " - DIFTrack";

    private final DeviceIdFilter deviceId2;

    /**
     * Counts silent reconnect attempts; only the first one with retries at 0 dispatches discovery.
     */
    private int retries = 0;
    private boolean initialized = false;
    /**
     * Starts from the filter's status byte and later takes the low three bits of each
     * advertisement header's first byte.
     */
    private byte flags = 0;

    DifDevice(BleSearchResult searchResult, String tag, DeviceIdFilter deviceId2) {
        super(searchResult, tag);

        this.deviceId2 = deviceId2;
        this.flags = deviceId2.status;
        Logger2.debug(TAG, "filterSeekerSpDeviceId result: " + this.deviceId2 + ", flags: "
                + HexUtils.byteToHex(flags));
    }

    @Override
    protected void handleEvent(SeekerEvent event) {
        switch (event.getType()) {
            case DEVICE_DEFAULT:
                // Once retries are exhausted the device finishes. Otherwise it refetches, then
                // moves to discovery if config is now present, or stays in default.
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
                // Non-reconnectable devices first report progress: PAIR_PROCESS when the config
                // has a "connecting" state, otherwise a connecting notice. Reconnectable devices
                // skip straight to pairing.
                if (!isReconnectable()) {
                    if (getConfigInfo() != null && getConfigInfo().getConfigState("connecting") != null) {
                        notifyState(PairingStatus.DEVICE_PAIR_PROCESS);
                    } else {
                        notifyConnecting();
                    }
                }
                // A device already pairing keeps its slot and no second worker starts.
                if (!DeviceManager.getInstance().addPairingDevice(this)) {
                    Logger2.error(TAG, "reject pair, it already is pairing, device: " + this);
                    return;
                }
                if (!doFastPair()) {
                    // The slot is released when no worker could start, so a later discovery can
                    // try again.
                    DeviceManager.getInstance().removePairingDevice(this);
                    return;
                }
                break;
            case DEVICE_PAIR_CONNECTED_SUCCESS:
            case DEVICE_PAIR_CONNECTED_FAILED:
            case DEVICE_AUTHENTICATION_LIMIT:
            case DEVICE_AUTHENTICATION_TIME_OUT:
            case DEVICE_RECEIVE_CANCEL_ADV:
                // Every success, failure, limit, timeout or cancel outcome ends in DEVICE_FINISH.
                notifyState(PairingStatus.DEVICE_FINISH);
                break;
            case DEVICE_AUTHENTICATION:
            case DEVICE_AUTHENTICATION_FAILED:
                // Passes the bytes stored under "auth_data" to the worker created in doFastPair.
                pairHandler.handleAuthData(event.getExtras().getByteArray("auth_data"));
                break;
            case DEVICE_CHOOSE_PAIR_TYPE:
                final int pairType = event.getExtras().getInt("optional_pair_type");
                pairHandler.setPairType(pairType);
                break;
            case DEVICE_PAIR_PROCESS:
                break;
            default:
                Logger2.warn(TAG, "Unknown Event: " + event.getType());
                break;
        }
    }

    private boolean doFastPair() {
        final DeviceConfigInfo configInfo = getConfigInfo();
        if (configInfo == null) {
            Logger2.error(TAG, "doFastPair failed, configInfo is null");
            return false;
        }
        pairHandler = new DeviceIdWorker(this);
        // A new worker is created on every call, with this device as its completion callback.
        pairHandler.start(this, false);
        return true;
    }

    @Override
    public boolean onPair(int scanType) {
        // The discovery upload happens once per instance, before any scan-type handling, so even a
        // cancel advertisement triggers it the first time.
        if (!initialized) {
            FastPairUploader uploader = FastPairUploader.getInstance();
            getMajor();
            uploader.uploadReconnectDeviceDiscovery(getDeviceId());
            initialized = true;
        }
        // 1: 静默回连, 4: 取消类型广播
        if (scanType == 1) {
            // Example: the first silent scan on a reconnectable device sees retries 0, sets it to
            // 1 and dispatches discovery; later silent scans only log. A non-reconnectable device
            // restarts discovery instead.
            if (isReconnectable()) {
                Logger2.debug(TAG, "doSilentlyConnect, curr: " + retries + ", limit: 1");
                if (retries <= 0) {
                    retries += 1;
                    dispatchEvent(SeekerEvent.ofType(PairingStatus.DEVICE_DISCOVERY));
                }
            } else {
                startDiscovery();
            }
            return true;
        } else if (scanType == 4) {
            Logger2.info(TAG, "Receive cancel type advertise");
            notifyCancelAdv();
            return true;
        }
        // Other scan types, such as 2 from startPair, dispatch discovery directly into
        // handleEvent.
        dispatchEvent(SeekerEvent.ofType(PairingStatus.DEVICE_DISCOVERY));
        return true;
    }

    @Override
    public void updateIfNeeded(@NonNull BleSearchResult searchResult) {
        super.updateIfNeeded(searchResult);
        AdvertisementParser record = searchResult.getParsedRecord();
        if (record != null) {
            // Example: a header byte of 0x0A masks with 7 to 2, which makes isReconnectable true.
            byte newFlags = (byte) (record.header[0] & 7);
            if (newFlags != flags) {
                flags = newFlags;
                Logger2.debug(TAG, "Reconnection flag update to:"
                        + HexUtils.byteToHex(flags));
            }
        }
    }

    @Override
    public final void onComplete() {
        // Frees the pairing slot taken in the DEVICE_DISCOVERY branch.
        DeviceManager.getInstance().removePairingDevice(this);
    }

    /**
     * 是否可以回连
     *
     * @return true/false
     */
    public final boolean isReconnectable() {
        // Tests bit value 2: flags 3 gives true, flags 5 gives false.
        return (flags & 2) != 0;
    }
}
