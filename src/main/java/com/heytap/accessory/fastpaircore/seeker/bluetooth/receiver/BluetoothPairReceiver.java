/*
 * Handles Bluetooth pairing-request broadcasts, acting only on pairing variants 2 and 3. If the
 * address is registered in BleScanHelper's pairListeners, variant 3 goes to
 * BondHandler.handlePairing with true and variant 2 goes to the PairingListener with the pairing
 * key. Otherwise, if MessageSender holds a pairing record for the address,
 * BondHandler.handlePairing is called with false. In both branches, when Initializer.useOAFApp()
 * is true the broadcast is aborted first.
 */
package com.heytap.accessory.fastpaircore.seeker.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.accessory.Initializer;
import com.heytap.accessory.fastpaircore.bluetooth.BondHandler;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.message.MessageSender;
import com.heytap.accessory.fastpaircore.scan.BleScanHelper;

public final class BluetoothPairReceiver extends BroadcastReceiver {
    private BleScanHelper.PairingListener pairingListener;

    public BluetoothPairReceiver(BleScanHelper.PairingListener pairingListener) {
        this.pairingListener = pairingListener;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A missing variant defaults to -1 and is dropped at the variant check below.
        int intExtra = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", -1);
        Logger2.info("BluetoothPairReceiver", "EVENT_RCV_BT_PAIRING_REQUEST " + intExtra);
        // The device extra must be present, because getType, getAddress and getName are called on
        // it without a null check.
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        // The pairing key defaults to 0 and is only forwarded for variant 2.
        int intExtra2 = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", 0);
        int type = bluetoothDevice.getType();
        String address = bluetoothDevice.getAddress();
        Logger2.log("CORE", "EVENT_RCV_PARING_REQUEST Receive PAIRING_REQUEST: " + bluetoothDevice.getName() + ", pairKey: " + intExtra2 + ", deviceType: " + type + ", pairType: " + intExtra);
        // Only passkey confirmation (2) and consent (3) variants are handled
        if (intExtra != 2 && intExtra != 3) {
            return;
        }
        // Registration in pairListeners takes priority, and pairingRecords is consulted only when
        // the address is absent here.
        boolean isInPairListeners = BleScanHelper.getInstance().pairListeners.get(address) != null;
        Logger2.debug("BluetoothPairReceiver", "EVENT_RCV_PARING_REQUEST Receive PAIRING_REQUEST, isInPairListeners: " + isInPairListeners);
        if (isInPairListeners) {
            if (Initializer.useOAFApp()) {
                // abortBroadcast takes effect only for an ordered broadcast, where it keeps
                // receivers later in the order from seeing the request.
                abortBroadcast();
                Logger2.info("BluetoothPairReceiver", "use oaf app,try to abort broadcast");
            }
            if (intExtra == 3) {
                BondHandler.getInstance().handlePairing(bluetoothDevice, true);
            }
            if (intExtra == 2) {
                // For example, a variant-2 request with key 123456 calls onPairingRequest(address,
                // 2, 123456).
                this.pairingListener.onPairingRequest(address, intExtra, intExtra2);
                return;
            }
            return;
        }
        MessageSender messageSender = MessageSender.getInstance();
        // This is true only when pairingRecords is non-empty and holds a non-null entry for this
        // address.
        if (!(messageSender.pairingRecords.isEmpty() || messageSender.pairingRecords.get(address) == null)) {
            Logger2.debug("BluetoothPairReceiver", "EVENT_RCV_PARING_REQUEST Receive PAIRING_REQUEST, special case");
            if (Initializer.useOAFApp()) {
                abortBroadcast();
                Logger2.info("BluetoothPairReceiver", "use oaf app,try to abort broadcast");
            }
            // Here false is passed, whereas the pairListeners path passes true for variant 3.
            BondHandler.getInstance().handlePairing(bluetoothDevice, false);
        }
    }
}
