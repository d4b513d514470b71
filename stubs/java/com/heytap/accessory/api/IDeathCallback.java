package com.heytap.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): a client's
 * token whose death ends its connection to the core. The core and the app run in one process, so
 * the Stub serves local calls only and no call is marshalled.
 */
public interface IDeathCallback extends IInterface {
    abstract class Stub extends Binder implements IDeathCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDeathCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeathCallback asInterface(IBinder binder) {
            return binder == null ? null : (IDeathCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
