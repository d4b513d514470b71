package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the binder the core's ScanService hands a bound client.
 * The core and the app run in one process, so the Stub serves local calls only: asInterface
 * hands back the object behind the binder and no call is marshalled.
 */
public interface IDiscoveryNativeService extends android.os.IInterface {
    ICentralService getCentralService() throws android.os.RemoteException;

    android.os.Bundle makeDiscoveryConnection(int uid, String packageName, IDeathCallback deathCallback, int sdkVersion, IServiceConnectionIndicationCallback connectionCallback) throws android.os.RemoteException;

    IWifiP2pService getWifiP2pService() throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IDiscoveryNativeService {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDiscoveryNativeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDiscoveryNativeService asInterface(android.os.IBinder binder) {
            return binder == null ? null : (IDiscoveryNativeService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
