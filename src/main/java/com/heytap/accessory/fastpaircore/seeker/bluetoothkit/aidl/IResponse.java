/*
 * Defines a Binder callback with one call, onResponse, which carries an int code and an optional
 * Bundle across processes. asInterface turns a received binder into an IResponse: it reuses the
 * local object in the same process and wraps a remote binder in Proxy. Proxy writes the
 * descriptor, the code, and a presence flag with the bundle. Stub.onTransact reads these in that
 * order, calls onResponse and writes the bundle back, and Proxy copies it into the caller's
 * Bundle. Default ignores the call and has no binder.
 */
package com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResponse extends IInterface {
    void onResponse(int code, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IResponse {

        static class Proxy implements IResponse {

            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Keeps the remote binder that every onResponse call on this proxy is sent through.
             */
            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void onResponse(int code, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IResponse");
                    data.writeInt(code);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Blocks until the other side's onTransact returns, because flag 0 does not
                    // make the call one-way.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Merges the returned bundle into the caller's object; when the caller passed
                    // no bundle, the returned data is dropped.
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
            attachInterface(this, "com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IResponse");
        }

        public static IResponse asInterface(IBinder iBinder) {
            // A null binder maps to a null callback, which IBluetoothService.Stub then passes on
            // to handleRequest.
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface("com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IResponse");
            // A binder from the same process, registered by Stub's constructor, comes back as the
            // object itself, so its calls skip parceling.
            if (local != null && local instanceof IResponse) {
                return (IResponse) local;
            }
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is onResponse; the other handled code answers with the descriptor string, and
            // the rest go to Binder's default handling.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IResponse");
                return true;
            }
            // Rejects a transaction whose leading token is not this interface's descriptor.
            data.enforceInterface("com.heytap.accessory.fastpaircore.seeker.bluetoothkit.aidl.IResponse");
            int readInt = data.readInt();
            Bundle bundle = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
            onResponse(readInt, bundle);
            reply.writeNoException();
            // Writes the bundle back after onResponse, so any changes it made reach the Proxy
            // caller.
            if (bundle != null) {
                reply.writeInt(1);
                bundle.writeToParcel(reply, 1);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
    }

    public static class Default implements IResponse {
        @Override
        public void onResponse(int code, Bundle bundle) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
