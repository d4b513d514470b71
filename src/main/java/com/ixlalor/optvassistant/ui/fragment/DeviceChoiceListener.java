/*
 * Handles a pick from the device-choice list that connectDevice shows: item 0 turns Wi-Fi on,
 * stores the device as the fragment's pendingDevice, shows the hotspot pairing dialog and
 * schedules the Wi-Fi check; item 1 asks for OK/cancel confirmation first.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.content.DialogInterface;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;

class DeviceChoiceListener implements DialogInterface.OnClickListener {
    final OPFindDeviceFragment owner;
    final OPTVDevice device;
    DeviceChoiceListener(OPFindDeviceFragment owner, OPTVDevice device) {
        this.owner = owner;
        this.device = device;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            WifiApHelper.enableWifi(owner.getContext(), true);
            owner.pendingDevice = device;
            owner.showPairingDialog(true);
            // checkWifiAfterDelay reads connectingDialog, so it must come after showPairingDialog
            // has set it.
            owner.checkWifiAfterDelay();
        } else if (which == 1) {
            DialogUtils.createOkCancelDialog(owner.getContext(), new PairingConfirmListener(this)).show();
        }
    }
}
