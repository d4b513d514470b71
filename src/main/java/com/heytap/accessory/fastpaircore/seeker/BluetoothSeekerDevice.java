package com.heytap.accessory.fastpaircore.seeker;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备信息
 */
public interface BluetoothSeekerDevice extends SeekerDevice {
    /**
     * 返回对应的蓝牙设备信息
     */
    BluetoothDevice getBluetoothDevice();
}
