package com.heytap.accessory.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the binder
 * the core's ScanService hands a bound client. The core and the app run in one process, so the
 * Stub serves local calls only: asInterface hands back the object behind the binder and no call is
 * marshalled.
 */
public interface IDiscoveryNativeService extends IInterface {
    ICentralService getCentralService() throws RemoteException;

    Bundle makeDiscoveryConnection(int uid, String packageName, IDeathCallback deathCallback, int sdkVersion, IServiceConnectionIndicationCallback connectionCallback) throws RemoteException;

    IWifiP2pService getWifiP2pService() throws RemoteException;

    abstract class Stub extends Binder implements IDiscoveryNativeService {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDiscoveryNativeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDiscoveryNativeService asInterface(IBinder binder) {
            return binder == null ? null : (IDiscoveryNativeService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
