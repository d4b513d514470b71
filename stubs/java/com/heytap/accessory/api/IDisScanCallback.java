package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the devices a scan finds and its end.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface IDisScanCallback extends android.os.IInterface {
    void onDeviceFound(com.heytap.accessory.bean.DeviceInfo deviceInfo) throws android.os.RemoteException;

    void onCancel() throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IDisScanCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDisScanCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
