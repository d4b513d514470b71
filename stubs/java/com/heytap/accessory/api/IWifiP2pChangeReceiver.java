package com.heytap.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.heytap.accessory.bean.DeviceInfo;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): a listener of
 * the Wi-Fi P2P state of paired devices. The core and the app run in one process, so the Stub
 * serves local calls only and no call is marshalled.
 */
public interface IWifiP2pChangeReceiver extends IInterface {
    void onStateChange(DeviceInfo deviceInfo, int oldState, int newState) throws RemoteException;

    abstract class Stub extends Binder implements IWifiP2pChangeReceiver {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IWifiP2pChangeReceiver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
