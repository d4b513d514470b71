/*
 * Defines a Binder interface with one call, handleRequest, which carries an int request code, an
 * optional Bundle and an IResponse callback binder across processes. Proxy is the calling side and
 * writes the descriptor token, the code, a presence flag with the bundle, and the callback binder.
 * Stub is the receiving side: onTransact reads those items in the same order, calls handleRequest
 * and writes the bundle back. Proxy then copies that returned bundle into the caller's own Bundle
 * object, so changes the service made reach the caller. Default ignores requests and returns a
 * null binder.
 */
package com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBluetoothService extends IInterface {
    void handleRequest(int requestCode, Bundle bundle, IResponse response) throws RemoteException;

    public static abstract class Stub extends Binder implements IBluetoothService {

        static class Proxy implements IBluetoothService {

            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void handleRequest(int requestCode, Bundle bundle, IResponse response) throws RemoteException {
                // Parcels come from a shared pool and are handed back in the finally block, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IBluetoothService");
                    data.writeInt(requestCode);
                    // An int flag of 1 or 0 comes before the bundle so the receiver knows whether
                    // to read one; Stub.onTransact reads the same flag.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(response != null ? response.asBinder() : null);
                    // Code 1 is the only transaction Stub handles for handleRequest, and flag 0
                    // makes the call block until the service has replied.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before anything
                    // else is read from it.
                    reply.readException();
                    // Copies the service's returned bundle into the caller's object; when the
                    // caller passed no bundle there is nothing to fill, so the returned data is
                    // left unread.
                    if (reply.readInt() != 0 && bundle != null) {
                        bundle.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so a caller in the same process can get
            // it back directly rather than through a Proxy.
            attachInterface(this, "com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IBluetoothService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is handleRequest; the one other code handled here replies with the descriptor
            // string, and every remaining code goes to Binder's default handling.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IBluetoothService");
                return true;
            }
            // Fails the call if the token Proxy wrote does not match this descriptor.
            data.enforceInterface("com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IBluetoothService");
            int readInt = data.readInt();
            Bundle bundle = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
            // A null binder becomes a null IResponse, so handleRequest has to accept a missing
            // callback.
            handleRequest(readInt, bundle, IResponse.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // Writes the bundle back, including any changes handleRequest made, using the
            // flag-then-bundle layout that Proxy reads.
            if (bundle != null) {
                reply.writeInt(1);
                bundle.writeToParcel(reply, 1);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
    }

    public static class Default implements IBluetoothService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void handleRequest(int requestCode, Bundle bundle, IResponse response) throws RemoteException {
        }
    }
}
