/*
 * Pairs a device found by its account-key advertisement, using the AccountInfo supplied at
 * construction. onPair is the only entry point. On the first call it uploads a discovery record.
 * It then requires a public key in the device config. Finally it either re-reports an already
 * settled reconnect result or starts an AccountKeyWorker. Only one pairing per device is allowed
 * at a time: DeviceManager holds the slot, and the worker reports back through onComplete to
 * release it.
 */
package com.heytap.accessory.fastpaircore.device;

import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.seeker.fsm.AccountKeyWorker;
import com.heytap.accessory.fastpaircore.seeker.fsm.CompletionCallback;
import com.heytap.accessory.fastpaircore.upload.FastPairUploader;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;
import com.heytap.accessory.fastpaircore.state.manager.DeviceManager;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;

public class AccountKeyDevice extends ProtocolDevice implements CompletionCallback {
    private static final String TAG = "AccountKeyDevice";
    public AccountInfo accountInfo;
    /**
     * Becomes true after the first non-cancel onPair, so the discovery upload runs once per
     * instance and is never reset.
     */
    private boolean pairing = false;

    AccountKeyDevice(BleSearchResult scanInfo, String tag, AccountInfo accountInfo) {
        super(scanInfo, tag);
        this.accountInfo = accountInfo;
        Logger2.info(TAG + " - AKTrack", "filterSeekerAccountInfo result: " + this.accountInfo);
    }

    /**
     * Events dispatched to this device are ignored; progress is driven from onPair and the worker
     * instead.
     */
    @Override
    protected void handleEvent(SeekerEvent event) {

    }

    @Override
    public boolean onPair(int scanType) {
        // 4: 取消类型广播
        if (scanType == 4) {
            // Scan type 4 returns before the upload and the config check, so a cancel
            // advertisement never starts pairing.
            Logger2.info(TAG, "Receive cancel type advertise");
            notifyCancelAdv();
            return true;
        }
        if (!pairing) {
            FastPairUploader uploader = FastPairUploader.getInstance();
            getMajor();
            uploader.uploadReconnectDeviceDiscovery(getDeviceId());
            pairing = true;
        }
        DeviceConfigInfo configInfo = getConfigInfo();
        // Without config or with an empty public key, the error code is recorded as 3 and false is
        // returned before any worker or pairing slot is involved.
        if (configInfo == null || ByteArrayUtils2.isEmpty(configInfo.publicKey)) {
            onFinished(3);
            return false;
        }
        // A device whose state is already a connect failure, reconnect failure or authentication
        // timeout re-reports DEVICE_RECONNECT_FAILED instead of retrying. A success state
        // re-reports DEVICE_RECONNECT_SUCCESS.
        switch (getState()) {
            case DEVICE_PAIR_CONNECTED_FAILED:
            case DEVICE_RECONNECT_FAILED:
            case DEVICE_AUTHENTICATION_TIME_OUT:
                notifyState(PairingStatus.DEVICE_RECONNECT_FAILED);
                break;
            case DEVICE_RECONNECT_SUCCESS:
            case DEVICE_PAIR_CONNECTED_SUCCESS:
                notifyState(PairingStatus.DEVICE_RECONNECT_SUCCESS);
                break;
            default:
                // addPairingDevice returning false means this device is already pairing, so no
                // second worker starts and false is returned.
                if (DeviceManager.getInstance().addPairingDevice(this)) {
                    // The worker receives this device as its completion callback, which is how
                    // onComplete later frees the slot taken just above.
                    new AccountKeyWorker(this).start(this, false);
                    break;
                } else {
                    Logger2.error(TAG, "reject pair, it already is pairing, device: " + this);
                    return false;
                }
        }
        return true;
    }

    @Override
    public final void onComplete() {
        // Releases the pairing slot so a later onPair can start a new worker.
        DeviceManager.getInstance().removePairingDevice(this);
    }

}
