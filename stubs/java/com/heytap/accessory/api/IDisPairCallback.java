package com.heytap.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the steps of
 * a pairing: requests the client answers in the message, and the outcome. The core and the app run
 * in one process, so the Stub serves local calls only and no call is marshalled.
 */
public interface IDisPairCallback extends IInterface {
    void onPairRequest(DeviceInfo deviceInfo, Message message) throws RemoteException;

    void onPairSuccess(DeviceInfo deviceInfo, Message message) throws RemoteException;

    void onPairFailure(DeviceInfo deviceInfo, Message message) throws RemoteException;

    abstract class Stub extends Binder implements IDisPairCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDisPairCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
