package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the core's Wi-Fi P2P service: the P2P devices and joining or leaving their group.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface IWifiP2pService extends android.os.IInterface {
    java.util.List<com.heytap.accessory.bean.DeviceInfo> getDeviceList() throws android.os.RemoteException;

    boolean registerReceiver(IWifiP2pChangeReceiver receiver) throws android.os.RemoteException;

    boolean unregisterReceiver(IWifiP2pChangeReceiver receiver) throws android.os.RemoteException;

    void updateDevice(com.heytap.accessory.bean.DeviceInfo deviceInfo) throws android.os.RemoteException;

    String getDeviceToken(com.heytap.accessory.bean.DeviceInfo deviceInfo) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IWifiP2pService {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IWifiP2pService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
