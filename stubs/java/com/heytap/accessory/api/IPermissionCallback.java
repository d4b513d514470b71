package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): a listener of the core's permission checks.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface IPermissionCallback extends android.os.IInterface {
    abstract class Stub extends android.os.Binder implements IPermissionCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IPermissionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
