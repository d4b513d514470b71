/*
 * Confirms the second device-choice option: turns on the Wi-Fi hotspot, records the chosen device
 * as pendingDevice and shows the Wi-Fi pairing dialog, without scheduling the five-second Wi-Fi
 * check.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.content.DialogInterface;

import com.ixlalor.optvassistant.utils.WifiApHelper;

class PairingConfirmListener implements DialogInterface.OnClickListener{
    final DeviceChoiceListener listener;
    PairingConfirmListener(DeviceChoiceListener owner) {
        this.listener = owner;
    }
    @Override
    public void onClick (DialogInterface dialog, int which) {
        WifiApHelper.enableWifiAp(listener.owner.getContext(), null, true);
        listener.owner.pendingDevice = listener.device;
        listener.owner.showPairingDialog(false);
    }
}
