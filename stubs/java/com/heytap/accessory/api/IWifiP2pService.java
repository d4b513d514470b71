package com.heytap.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.heytap.accessory.bean.DeviceInfo;

import java.util.List;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the core's
 * Wi-Fi P2P service: the P2P devices and joining or leaving their group. The core and the app run
 * in one process, so the Stub serves local calls only and no call is marshalled.
 */
public interface IWifiP2pService extends IInterface {
    List<DeviceInfo> getDeviceList() throws RemoteException;

    boolean registerReceiver(IWifiP2pChangeReceiver receiver) throws RemoteException;

    boolean unregisterReceiver(IWifiP2pChangeReceiver receiver) throws RemoteException;

    void updateDevice(DeviceInfo deviceInfo) throws RemoteException;

    String getDeviceToken(DeviceInfo deviceInfo) throws RemoteException;

    abstract class Stub extends Binder implements IWifiP2pService {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IWifiP2pService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
