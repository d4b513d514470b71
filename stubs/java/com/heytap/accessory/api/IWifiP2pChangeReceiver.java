package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): a listener of the Wi-Fi P2P state of paired devices.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface IWifiP2pChangeReceiver extends android.os.IInterface {
    void onStateChange(com.heytap.accessory.bean.DeviceInfo deviceInfo, int oldState, int newState) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IWifiP2pChangeReceiver {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IWifiP2pChangeReceiver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
