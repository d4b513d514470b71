/*
 * Represents a scanned device whose pairing is handed to a plugin rather than to a protocol
 * worker. runAction marks the device ready at once, with no resource fetch, and runs the action.
 * onPair only marks the plugin as running and dispatches a DEVICE_PLUGIN event. handleEvent
 * ignores all seeker events.
 */
package com.heytap.accessory.fastpaircore.device;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.heytap.accessory.fastpaircore.seeker.BluetoothSeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.info.BleSearchResultImpl;
import com.heytap.accessory.fastpaircore.sdk.seeker.controller.BaseViewData;
import com.heytap.accessory.fastpaircore.sdk.seeker.controller.PluginViewData;

public class PluginDevice extends BaseDevice implements BluetoothSeekerDevice {
    private static final String TAG = "PluginDevice";
    private boolean pluginRunning = false;
    private BleSearchResultImpl pluginHost;

    public PluginDevice(BleSearchResult searchResult, String tag) {
        super(searchResult, tag);
        // The constructor requires a BleSearchResultImpl; any other BleSearchResult type fails
        // this cast. The stored result supplies the BluetoothDevice.
        this.pluginHost = (BleSearchResultImpl) searchResult;
    }

    @Override
    public void runAction(BaseDevice.DeviceAction deviceAction) {
        // No config is fetched for plugin devices, so readiness is set before the action runs.
        setReady(true);
        deviceAction.run(this);
    }

    @Override
    public boolean onPair(int runType) {
        Logger2.debug(TAG, "setIsRun: true, device: " + this);
        this.pluginRunning = true;
        notifyPlugin(PairingStatus.DEVICE_PLUGIN);
        return true;
    }

    @Override
    protected void handleEvent(SeekerEvent staticsEvent) {
    }

    public void notifyPlugin(PairingStatus pairingStatus) {
        BaseViewData pluginViewData = new PluginViewData();
        // The view data is tagged with the device address. It carries the raw scan result when the
        // info is a BleSearchResultImpl, and otherwise carries an empty extras bundle.
        pluginViewData.tag = getInfo().getAddress();
        Bundle bundle = new Bundle();
        if (getInfo() instanceof BleSearchResultImpl) {
            bundle.putParcelable("plugin_scan_result", ((BleSearchResultImpl) getInfo()).scanResult);
        }
        pluginViewData.extras = bundle;
        Bundle bundle2 = new Bundle();
        bundle2.putParcelable("view_data", pluginViewData);
        dispatchEvent(SeekerEvent.ofTypeWithExtras(pairingStatus, bundle2));
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return this.pluginHost.device;
    }

    @Override
    public String getName() {
        return getModel();
    }

    @Override
    public SeekerDevice.DeviceType getType() {
        return SeekerDevice.DeviceType.PLUGIN;
    }
}
