/*
 * Sets up the seeker worker to reconnect to a device through a stored account key. It supplies the
 * hooks declared by FastPairSeekerWorker: a type byte, a 32-byte payload, key data read from the
 * device's account info, fixed flag and length values, an AccountKeyStep as the next step, and
 * result reporting at the end. buildKeyData casts the device to AccountKeyDevice, so this worker
 * has to be built with one.
 */
package com.heytap.accessory.fastpaircore.seeker.fsm;

import com.heytap.accessory.fastpaircore.device.AccountKeyDevice;
import com.heytap.accessory.fastpaircore.device.ProtocolDevice;
import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pairing.base.AccountKeyStep;
import com.heytap.accessory.fastpaircore.pairing.base.PairingStep;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.upload.FastPairUploader;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.utils.TrackReporter;

public final class AccountKeyWorker extends FastPairSeekerWorker {
    public AccountKeyWorker(final ProtocolDevice device) {
        super(device);
    }
    
    @Override
    protected final byte getType() {
        return 0x01;
    }
    
    @Override
    protected final byte[] buildPayload(final byte[] encodeBleByteArray, final byte[] ivBleByteArray) {
        // Both inputs must be exactly 16 bytes. If either length is wrong, an empty array is
        // returned rather than a partial payload; for example, a 12-byte IV gives a result of
        // length 0.
        if (encodeBleByteArray.length != 16) {
            Logger2.error("AccountKeyWorker - AKTrack", "Length of encData: " + encodeBleByteArray.length);
            return new byte[0];
        }
        if (ivBleByteArray.length != 16) {
            Logger2.error("AccountKeyWorker - AKTrack", "Length of ivByteArray: " + ivBleByteArray.length);
            return new byte[0];
        }
        // Layout: bytes 0-15 hold the encrypted block and bytes 16-31 hold the IV.
        final byte[] array = new byte[32];
        ByteArrayUtils2.arrayCopy(encodeBleByteArray, 0, array, 0, 16);
        ByteArrayUtils2.arrayCopy(ivBleByteArray, 0, array, 16, 16);
        return array;
    }
    
    @Override
    protected final byte[] buildKeyData() {
        // The cast throws ClassCastException if the device is not an AccountKeyDevice. Missing
        // account info gives null key data.
        final AccountInfo accountInfo = ((AccountKeyDevice)this.device).accountInfo;
        if (accountInfo == null) {
            return null;
        }
        // The stored account key is hex text and is decoded to raw bytes here.
        return HexUtils.hexToBytes(accountInfo.accountKey);
    }
    
    @Override
    protected final Byte parseFlags(final byte[] array) {
        // The flags do not depend on the response in this flow; the result is always 0.
        return 0;
    }
    
    @Override
    protected final int parseLength(final byte[] array) {
        // The length does not depend on the response either; it is always 3.
        return 3;
    }
    
    @Override
    protected final PairingStep createNextStep() {
        // Passes the device address, key and common key to the account-key step, with this worker
        // as its owner.
        return new AccountKeyStep(this, this.device.getAddress(), this.device.getKey(), this.device.getCommonKey());
    }
    
    @Override
    protected final void onFinish(final boolean success, final int error) {
        // On success the dialog receives the extras bundle. On failure only a state is sent, and
        // the masked address is logged. Both branches then report the same timing data and upload
        // the reconnect result keyed by device id.
        if (success) {
            Logger2.info("AccountKeyWorker - AKTrack", this + ", reconnect success");
            this.device.notifyDialog(PairingStatus.DEVICE_RECONNECT_SUCCESS, this.extras, 0);
            FastPairUploader util = FastPairUploader.getInstance();
            final int signalStrength = this.device.getSignalStrength();
            final byte[] deviceId = this.device.getDeviceId();
            TrackReporter.report(this.startTime, this.gatt2Cost, this.pairCost, this.toString());
            final int major = this.device.getMajor();
            util.uploadReconnectResult(deviceId);
        }
        else {
            Logger2.error("AccountKeyWorker - AKTrack", this + ", reconnect failed, ble_mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyState(PairingStatus.DEVICE_RECONNECT_FAILED);
            FastPairUploader util = FastPairUploader.getInstance();
            final int signalStrength = this.device.getSignalStrength();
            final byte[] deviceId = this.device.getDeviceId();
            TrackReporter.report(this.startTime, this.gatt2Cost, this.pairCost, this.toString());
            final int major = this.device.getMajor();
            util.uploadReconnectResult(deviceId);
        }
    }
}
