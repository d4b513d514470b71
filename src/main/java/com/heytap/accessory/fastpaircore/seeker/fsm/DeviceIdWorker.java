/*
 * Sets up the seeker worker for the device-ID flow. Unlike the other workers it supplies neither a
 * payload nor key data. It reads flags and a length from the response bytes, and it continues with
 * PairingStep2 only when needsPairingStep2 allows; otherwise the chain ends. onFinish fills the
 * shared extras bundle with timings and the final state on success, or maps the error code to a
 * notification on failure. In both cases it then reports timing and uploads the result.
 */
package com.heytap.accessory.fastpaircore.seeker.fsm;

import com.heytap.accessory.fastpaircore.device.DifDevice;
import com.heytap.accessory.fastpaircore.device.ProtocolDevice;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pairing.base.PairingStep;
import com.heytap.accessory.fastpaircore.pairing.base.PairingStep2;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.upload.FastPairUploader;
import com.heytap.accessory.fastpaircore.utils.TrackReporter;

public final class DeviceIdWorker extends FastPairSeekerWorker {
    public DeviceIdWorker(final ProtocolDevice device) {
        super(device);
    }
    
    @Override
    protected final byte getType() {
        return 0x02;
    }
    
    @Override
    protected final byte[] buildPayload(final byte[] array, final byte[] array2) {
        // This worker sends no payload, so both input arrays are ignored.
        return new byte[0];
    }
    
    @Override
    protected final byte[] buildKeyData() {
        return null;
    }
    
    @Override
    protected final Byte parseFlags(final byte[] array) {
        // The flags sit at index 6. A response of 6 bytes or fewer gives null instead of throwing.
        if (array.length > 6) {
            return array[6];
        }
        return null;
    }
    
    @Override
    protected final int parseLength(final byte[] array) {
        // The length is a big-endian unsigned 16-bit value at indices 7-8, and masking with 0xFF
        // stops sign extension. For example, bytes 0x01 and 0x2C give 256 + 44 = 300. A shorter
        // array gives 0.
        if (array.length > 8) {
            return (array[7] & 0xFF) << 8 | (array[8] & 0xFF);
        }
        return 0;
    }
    
    @Override
    protected final PairingStep createNextStep() {
        // A null return means no further step follows.
        if (this.needsPairingStep2()) {
            return new PairingStep2(this, this.device.getAddress(), this.device.getKey());
        }
        return null;
    }
    
    @Override
    protected final void onFinish(final boolean success, final int error) {
        // This is set before the success check, so both outcomes carry the silent-connect flag
        // whenever the device is a DifDevice.
        if (this.device instanceof DifDevice) {
            extras.putBoolean("extra_silent_connect", ((DifDevice)this.device).isReconnectable());
        }
        if (success) {
            extras.putLong("extra_gatt_cost", gattCost);
            extras.putLong("extra_gatt2_cost", gatt2Cost);
            extras.putLong("extra_pair_cost", pairCost);
            // The total cost is the time elapsed since startTime, measured against
            // System.currentTimeMillis.
            extras.putLong("extra_total_cost", System.currentTimeMillis() - startTime);
            // Records the name of the state the worker ended in, along with a zero error code.
            extras.putString("extra_end_fsm", state.name());
            extras.putInt("extra_error_code", 0);
            
            this.device.notifyDialog(PairingStatus.DEVICE_PAIR_CONNECTED_SUCCESS, extras, 0);
            final FastPairUploader util = FastPairUploader.getInstance();
            final int signalStrength = this.device.getSignalStrength();
            final byte[] deviceId = this.device.getDeviceId();
            TrackReporter.report(this.startTime, this.gatt2Cost, this.pairCost, this.toString());
            util.uploadFastPairResult(deviceId);
            return;
        }
        
        // The error code selects the notification. The timeout and screen-lock codes send a bare
        // state. The limit code, the refusal code and any unlisted code show a dialog with the
        // extras. Code 111 (the user cancelled the panel) only logs.
        if (error == 2021) {
            Logger2.error("DeviceIdWorker - DIFTrack", this + ", cancelInternal, auth timeout, disconnect gatt, ble_mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyState(PairingStatus.DEVICE_AUTHENTICATION_TIME_OUT);
        }
        else if (error == 2022) {
            Logger2.error("DeviceIdWorker - DIFTrack", this + ", cancelInternal, auth limit, disconnect gatt, ble_mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyDialog(PairingStatus.DEVICE_AUTHENTICATION_LIMIT, extras, 0);
        }
        else if (error == 2017) {
            Logger2.error("DeviceIdWorker - DIFTrack", this + ", cancelInternal, refuse pair, disconnect gatt, ble mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyDialog(PairingStatus.DEVICE_PAIR_CONNECTED_FAILED, extras, 0);
        }
        else if (error == 101) {
            Logger2.warn("DeviceIdWorker - DIFTrack", this + ", screen lock, keep silence and no notify to user");
            this.device.notifyState(PairingStatus.DEVICE_SCREEN_OFF_CANCEL);
        }
        else if (error == 111) {
            Logger2.warn("DeviceIdWorker - DIFTrack", this + ", user cancel panel to disconnect gatt in fast pair using authCode");
        }
        else {
            Logger2.error("DeviceIdWorker - DIFTrack", this + ", cancelInternal, pair connect failed, disconnect gatt, ble mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyDialog(PairingStatus.DEVICE_PAIR_CONNECTED_FAILED, extras, 0);
        }
        // Every failure code, including 111, still reports timing and uploads the result.
        final FastPairUploader util = FastPairUploader.getInstance();
        final int signalStrength = this.device.getSignalStrength();
        final byte[] deviceId = this.device.getDeviceId();
        TrackReporter.report(this.startTime, this.gatt2Cost, this.pairCost, this.toString());
        util.uploadFastPairResult(deviceId);
    }
}
