package com.heytap.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.heytap.accessory.bean.DeviceInfo;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the devices a
 * scan finds and its end. The core and the app run in one process, so the Stub serves local calls
 * only and no call is marshalled.
 */
public interface IDisScanCallback extends IInterface {
    void onDeviceFound(DeviceInfo deviceInfo) throws RemoteException;

    void onCancel() throws RemoteException;

    abstract class Stub extends Binder implements IDisScanCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDisScanCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
