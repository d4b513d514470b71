package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the outcome of a direct re-pair.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface IDirectPairCallback extends android.os.IInterface {
    void onPairSuccess(com.heytap.accessory.bean.DeviceInfo deviceInfo, com.heytap.accessory.bean.Message message) throws android.os.RemoteException;

    void onPairFailure(com.heytap.accessory.bean.DeviceInfo deviceInfo, com.heytap.accessory.bean.Message message) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IDirectPairCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDirectPairCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
