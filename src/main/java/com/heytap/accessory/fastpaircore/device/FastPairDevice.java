/*
 * Drives a fast-pair protocol device from an incoming pair mode or seeker event to a running
 * PairingWorker. onPair sends mode 1 to the discovery dialog, mode 2 to a user pair request and
 * mode 4 to a cancel-advertisement event, and treats every other mode as an early-connect attempt.
 * Both pairing paths register the device with DeviceManager, then build a worker through
 * startFastPair. handlePairRequest clears DeviceManager's shared early-connect flag, and
 * onComplete sets it again. handleEvent turns later seeker events into dialog states or calls on
 * the current worker, so those events need a worker to exist first.
 */
package com.heytap.accessory.fastpaircore.device;

import com.heytap.accessory.fastpaircore.seeker.DialogViewFactory;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;
import com.heytap.accessory.fastpaircore.seeker.SeekerManager;
import com.heytap.accessory.fastpaircore.state.manager.DeviceManager;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.seeker.fsm.CompletionCallback;
import com.heytap.accessory.fastpaircore.seeker.fsm.PairingWorker;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;

public class FastPairDevice extends ProtocolDevice implements CompletionCallback {
    public static final String TAG = "FastPairDevice";

    FastPairDevice(BleSearchResult searchResult, String displayName) {
        super(searchResult, displayName);
    }

    @Override
    public final void onComplete() {
        // Only a worker started without early connect sets the global early-connect flag back to
        // true. This undoes the flag that handlePairRequest cleared. Reading pairHandler here
        // requires startFastPair to have set it.
        if (!this.pairHandler.earlyConnect) {
            DeviceManager.getInstance().setAllowedEarlyConnect(true);
        }
        DeviceManager.getInstance().removePairingDevice(this);
    }

    @Override
    public boolean onPair(int pairMode) {
        Logger2.info(TAG, "run_type: " + pairMode);
        // Example: pairMode 1 only shows the discovery or default dialog and starts no pairing.
        // Any mode other than 1, 2 or 4, such as 0 or 3, falls through to doEarlyConnect.
        if (pairMode == 1) {
            startDiscovery();
            return true;
        } else if (pairMode == 2) {
            return handlePairRequest();
        } else {
            if (pairMode == 4) {
                Logger2.info(TAG, "Receive cancel type advertise");
                notifyCancelAdv();
                return true;
            }
            return doEarlyConnect();
        }
    }

    private boolean startFastPair(boolean isEarlyConnect) {
        DeviceConfigInfo configInfo = getConfigInfo();
        if (configInfo == null) {
            Logger2.error(TAG, "doFastPair failed, configInfo is null");
            return false;
        }
        // Each call replaces pairHandler with a new worker, using the configured authRetryTime.
        // Without config no worker is made and false tells the caller to undo its registration.
        this.pairHandler = new PairingWorker(this, configInfo.authRetryTime);
        this.pairHandler.start(this, isEarlyConnect);
        Logger2.info(TAG, "start fast pair, device: " + this + ", early: " + isEarlyConnect);
        return true;
    }

    private boolean doEarlyConnect() {
        // The early-connect checks run in a fixed order: an active filter, then the global allow
        // flag, then the cap. Once three early connections are counted, a fourth device is
        // refused.
        if (SeekerManager.getInstance().hasFilter()) {
            Logger2.warn(TAG, "do early connect failed, disable early_connect");
            return false;
        } else if (!DeviceManager.getInstance().isAllowedEarlyConnect()) {
            Logger2.warn(TAG, "do early connect failed, don't be allowed");
            return false;
        } else if (DeviceManager.getInstance().queryEarlyNumber() >= 3) {
            Logger2.warn(TAG, "do early connect failed, limit: 3");
            return false;
        } else {
            // The device is unregistered only when it was newly added and its worker failed to
            // start. When addPairingDevice returns false, no worker is started and true is still
            // returned.
            if (DeviceManager.getInstance().addPairingDevice(this) && !startFastPair(true)) {
                DeviceManager.getInstance().removePairingDevice(this);
                Logger2.warn(TAG, "do early connect failed, unknown error");
                return false;
            }
            return true;
        }
    }

    private boolean handlePairRequest() {
        // A user pair request turns off early connect for every device and cancels other early
        // pairings, keeping only this device's tag.
        DeviceManager.getInstance().setAllowedEarlyConnect(false);
        DeviceManager.getInstance().cancelEarlyPairingExceptOne(this.tag);
        // A newly registered device gets a fresh non-early worker. Otherwise the existing worker
        // must exist and accept continueIfEarly before the connect is confirmed.
        if (DeviceManager.getInstance().addPairingDevice(this)) {
            if (!startFastPair(false)) {
                DeviceManager.getInstance().removePairingDevice(this);
                Logger2.error(TAG, "reject pair, doFastPair failed, device: " + this);
                return false;
            }
            confirmConnect();
            return true;
        } else if (SeekerManager.getInstance().hasFilter()) {
            Logger2.info(TAG, "reject pair, pairing but disable early_connect, device: " + this);
            return false;
        } else if (this.pairHandler == null) {
            Logger2.error(TAG, "reject pair, pairing but have no worker, device: " + this);
            return false;
        } else if (this.pairHandler.continueIfEarly()) {
            confirmConnect();
            return true;
        } else {
            Logger2.error(TAG, "reject pair, pairing but continueIfEarly failed, device: " + this);
            return false;
        }
    }

    private void confirmConnect() {
        if (this.pairCallback != null) {
            this.pairCallback.onPaired();
        }
        // Whether the confirm dialog appears depends on the device config defining a
        // CONNECT_CONFIRM state. Without one the flow moves straight to the connecting state
        // through checkPairing.
        if (DialogViewFactory.getConfigState(getConfigInfo(), PairingStatus.CONNECT_CONFIRM) != null) {
            notifyState(PairingStatus.CONNECT_CONFIRM);
        } else {
            checkPairing();
        }
    }

    @Override
    protected void handleEvent(SeekerEvent staticsEvent) {
        switch (staticsEvent.getType()) {
            case DEVICE_DEFAULT:
                // DEVICE_DEFAULT retries the resource fetch until the counter from ProtocolDevice
                // (starting at 3) runs out, then finishes. The dialog shown right away reflects
                // the config as it is now. The async fetch callback notifies again when it
                // returns.
                if (isRetryExhausted()) {
                    notifyState(PairingStatus.DEVICE_FINISH);
                    return;
                }
                retryFetch();
                if (getConfigInfo() != null) {
                    notifyState(PairingStatus.DEVICE_DISCOVERY);
                    return;
                } else {
                    notifyState(PairingStatus.DEVICE_DEFAULT);
                    return;
                }
            case DEVICE_DISCOVERY:
                handlePairRequest();
                return;
            case DEVICE_AUTHENTICATION:
            case DEVICE_AUTHENTICATION_FAILED:
                // Authentication events forward the auth_data bytes to the current worker, which
                // must already exist.
                this.pairHandler.handleAuthData(staticsEvent.getExtras().getByteArray("auth_data"));
                return;
            case DEVICE_PAIR_CONNECTED_SUCCESS:
            case DEVICE_PAIR_CONNECTED_FAILED:
            case DEVICE_AUTHENTICATION_LIMIT:
            case DEVICE_AUTHENTICATION_TIME_OUT:
            case DEVICE_RECEIVE_CANCEL_ADV:
                notifyState(PairingStatus.DEVICE_FINISH);
                return;
            case DEVICE_CHOOSE_PAIR_TYPE:
                this.pairHandler.setPairType(staticsEvent.getExtras().getInt("optional_pair_type"));
                return;
            case DEVICE_DO_EARLY_CONNECT:
                doEarlyConnect();
                return;
            case DEVICE_CANCEL_EARLY_CONNECT:
                if (SeekerManager.getInstance().hasFilter()) {
                    Logger2.info(TAG, "cancel early connect failed, disable early_connect");
                    return;
                } else if (this.pairHandler != null) {
                    // An early connect is cancelled with code 112 only when no filter is active
                    // and a worker exists. Otherwise the event is ignored.
                    this.pairHandler.cancel(112);
                    return;
                } else {
                    return;
                }
            case DEVICE_USER_CANCEL_DIALOG:
                // A user dismissing the dialog cancels the worker with code 2023, but only while
                // in an authentication or authentication-failed state.
                if (getState() == PairingStatus.DEVICE_AUTHENTICATION || getState() == PairingStatus.DEVICE_AUTHENTICATION_FAILED) {
                    Logger2.info("ProtocolDevice", "notifyCancelDialog");
                    if (this.pairHandler == null) {
                        Logger2.error("ProtocolDevice", "mWorker = null, cannot cancel connect.");
                        return;
                    } else {
                        this.pairHandler.cancel(2023);
                        return;
                    }
                } else {
                    return;
                }
            case DEVICE_PAIR_PROCESS:
                return;
            default:
                Logger2.warn(TAG, "Unknown Event: " + staticsEvent.getType());
                return;
        }
    }
}
