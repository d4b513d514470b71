package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): a listener of the cached LAN address of a device.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface ILanCacheIpServiceCallback extends android.os.IInterface {
    abstract class Stub extends android.os.Binder implements ILanCacheIpServiceCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.ILanCacheIpServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
