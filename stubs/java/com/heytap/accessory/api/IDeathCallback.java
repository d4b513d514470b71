package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): a client's token whose death ends its connection to the core.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface IDeathCallback extends android.os.IInterface {
    abstract class Stub extends android.os.Binder implements IDeathCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDeathCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeathCallback asInterface(android.os.IBinder binder) {
            return binder == null ? null : (IDeathCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
