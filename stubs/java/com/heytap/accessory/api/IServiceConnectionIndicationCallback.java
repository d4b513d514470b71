package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): a client's listener of its connection to the core.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface IServiceConnectionIndicationCallback extends android.os.IInterface {
    abstract class Stub extends android.os.Binder implements IServiceConnectionIndicationCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IServiceConnectionIndicationCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
