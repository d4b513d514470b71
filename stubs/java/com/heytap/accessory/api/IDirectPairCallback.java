package com.heytap.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the outcome
 * of a direct re-pair. The core and the app run in one process, so the Stub serves local calls
 * only and no call is marshalled.
 */
public interface IDirectPairCallback extends IInterface {
    void onPairSuccess(DeviceInfo deviceInfo, Message message) throws RemoteException;

    void onPairFailure(DeviceInfo deviceInfo, Message message) throws RemoteException;

    abstract class Stub extends Binder implements IDirectPairCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDirectPairCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
