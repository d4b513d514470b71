/*
 * Sets up the seeker worker for first-time pairing using a fresh elliptic-curve key pair.
 * buildKeyData generates the pair, stores the encoded public key in publicKey, and derives a
 * shared secret from the public key in the device's config info. buildPayload reads that stored
 * publicKey, so key data has to be built before the payload. After the base steps the worker may
 * continue with PairingStep2 or, in mode 0, with AccountKeyStep. onFinish reports success or maps
 * failure codes to notifications, in the same way as the device-ID flow.
 */
package com.heytap.accessory.fastpaircore.seeker.fsm;

import com.heytap.accessory.fastpaircore.device.ProtocolDevice;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pairing.base.AccountKeyStep;
import com.heytap.accessory.fastpaircore.pairing.base.PairingStep;
import com.heytap.accessory.fastpaircore.pairing.base.PairingStep2;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.upload.FastPairUploader;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.EcKeyPairUtils;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.utils.TrackReporter;

import java.security.KeyPair;
import java.util.Objects;

public class PairingWorker extends FastPairSeekerWorker {

    private static final String TAG = PairingWorker.class.getSimpleName();
    
    /**
     * The encoded public half of the most recently generated key pair. It is null until
     * buildKeyData runs, and 64 bytes of it are copied into the payload.
     */
    private byte[] publicKey;

    /**
     * workerMode is passed to the base class. createNextStep reads the inherited mode field.
     */
    public PairingWorker(final ProtocolDevice device, int workerMode) {
        super(device, workerMode);
    }

    @Override
    protected final byte getType() {
        return 0x00;
    }

    @Override
    protected final byte[] buildPayload(final byte[] encodeBleByteArray, final byte[] ivBleByteArray) {
        // Same 16-byte checks as the account-key flow: a wrong length for either input gives an
        // empty array.
        if (encodeBleByteArray.length != 16) {
            Logger2.error(TAG, "Length of encData: " + encodeBleByteArray.length);
            return new byte[0];
        }
        if (ivBleByteArray.length != 16) {
            Logger2.error(TAG, "Length of ivByteArray: " + ivBleByteArray.length);
            return new byte[0];
        }
        // Layout: bytes 0-15 hold the encrypted block, 16-31 the IV, and 32-95 the first 64 bytes
        // of publicKey.
        final byte[] array = new byte[96];
        ByteArrayUtils2.arrayCopy(encodeBleByteArray, 0, array, 0, 16);
        ByteArrayUtils2.arrayCopy(ivBleByteArray, 0, array, 16, 16);
        ByteArrayUtils2.arrayCopy(publicKey, 0, array, 32, 64);
        return array;
    }

    @Override
    protected final byte[] buildKeyData() {
        // A new key pair is generated on each call, so each build replaces publicKey. A null pair
        // makes requireNonNull throw NullPointerException.
        final KeyPair keyPair = EcKeyPairUtils.generateKeyPair();
        Objects.requireNonNull(keyPair);
        // publicKey is assigned before the config check, so it is updated even when the method
        // then returns null.
        publicKey = EcKeyPairUtils.encodePublicKey(keyPair);

        DeviceConfigInfo configInfo = this.device.getConfigInfo();
        if (configInfo == null) {
            return null;
        }
        
        // The device's configured public key is hex text. It is decoded and combined with the new
        // key pair to derive the shared secret returned as key data.
        final byte[] oldPublicKey = HexUtils.hexToBytes(configInfo.publicKey);
        final byte[] sharedKey  = EcKeyPairUtils.deriveSharedSecret(keyPair, oldPublicKey);
        return sharedKey;
    }

    @Override
    protected final Byte parseFlags(final byte[] array) {
        // The flags are at index 6, and a response of 6 bytes or fewer gives null.
        if (array.length > 6) {
            return array[6];
        }
        return null;
    }

    @Override
    protected final int parseLength(final byte[] array) {
        // Big-endian unsigned 16-bit length at indices 7-8; for example, 0x00 and 0x10 give 16.
        // Shorter arrays give 0.
        if (array.length > 8) {
            return (array[7] & 0xFF) << 8 | (array[8] & 0xFF);
        }
        return 0;
    }

    @Override
    protected final PairingStep createNextStep() {
        // PairingStep2 takes priority. AccountKeyStep follows only when PairingStep2 is not needed
        // and mode is 0. In any other case null ends the chain.
        if (this.needsPairingStep2()) {
            return new PairingStep2(this, this.device.getAddress(), this.device.getKey());
        }
        if (mode == 0) {
            return new AccountKeyStep(this, this.device.getAddress(), this.device.getKey(),this.device.getCommonKey());
        }
        return null;
    }

    @Override
    protected final void onFinish(final boolean success, final int error) {
        if (success) {
            // The success extras hold each phase cost, the total elapsed time, the final state
            // name and a zero error code, and they are sent with the success dialog.
            extras.putLong("extra_gatt_cost", gattCost);
            extras.putLong("extra_gatt2_cost", gatt2Cost);
            extras.putLong("extra_pair_cost", pairCost);
            extras.putLong("extra_total_cost", System.currentTimeMillis() - startTime);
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
        
        // Timeout and screen-lock send only a state. Limit, refusal and any unlisted code show a
        // dialog with the extras. Code 111 only logs a warning.
        if (error == 2021) {
            Logger2.error(TAG, this + ", cancelInternal, auth timeout, disconnect gatt, ble_mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyState(PairingStatus.DEVICE_AUTHENTICATION_TIME_OUT);
        }
        else if (error == 2022) {
            Logger2.error(TAG, this + ", cancelInternal, auth limit, disconnect gatt, ble_mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyDialog(PairingStatus.DEVICE_AUTHENTICATION_LIMIT, extras, 0);
        }
        else if (error == 2017) {
            Logger2.error(TAG, this + ", cancelInternal, refuse pair, disconnect gatt, ble mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyDialog(PairingStatus.DEVICE_PAIR_CONNECTED_FAILED, extras, 0);
        }
        else if (error == 101) {
            Logger2.warn(TAG, this + ", screen lock, keep silence and no notify to user");
            this.device.notifyState(PairingStatus.DEVICE_SCREEN_OFF_CANCEL);
        }
        else if (error == 111) {
            Logger2.warn(TAG, this + ", user cancel panel to disconnect gatt in fast pair using authCode");
        }
        else {
            Logger2.error(TAG, this + ", cancelInternal, pair connect failed, disconnect gatt, ble mac: " + LogMasker.mask(this.deviceAddress));
            this.device.notifyDialog(PairingStatus.DEVICE_PAIR_CONNECTED_FAILED, extras, 0);
        }
        // Every failure code reaches this point, so timing is always reported and the result is
        // uploaded.
        final FastPairUploader util = FastPairUploader.getInstance();
        final int signalStrength = this.device.getSignalStrength();
        final byte[] deviceId = this.device.getDeviceId();
        TrackReporter.report(this.startTime, this.gatt2Cost, this.pairCost, this.toString());
        util.uploadFastPairResult(deviceId);
    }
    
}
