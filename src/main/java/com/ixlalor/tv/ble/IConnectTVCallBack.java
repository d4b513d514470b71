package com.ixlalor.tv.ble;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the service reports found devices and connection changes.
 */
public interface IConnectTVCallBack extends android.os.IInterface {

    /**
     * No-op implementation. asBinder returns null, so passing it across processes sends a null
     * binder.
     */
    class Default implements IConnectTVCallBack {

        @Override
        public void onDeviceFound(BleDevice device) throws RemoteException {

        }

        @Override
        public void onConnectStateChanged(boolean connected) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends android.os.Binder implements IConnectTVCallBack {

        /**
         * Must be identical on both sides, because enforceInterface rejects calls that carry
         * another token.
         */
        private static final String DESCRIPTOR = "com.ixlalor.tv.ble.IConnectTVCallBack";
        static final int TRANSACTION_onDeviceFound = 1;
        static final int TRANSACTION_onConnectStateChanged = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectTVCallBack asInterface(android.os.IBinder obj) {

            if ((obj == null)) {
                return null;
            }
            // A caller in the same process gets the local object directly. Otherwise calls go
            // through a Proxy.
            android.os.IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (((queryLocalInterface != null)
                    && (queryLocalInterface instanceof IConnectTVCallBack))) {
                return ((IConnectTVCallBack) queryLocalInterface);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDeviceFound: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ixlalor.tv.ble.BleDevice _arg0;
                    // A leading int flags a null device: 0 means null, and anything else means the
                    // BleDevice fields follow.
                    if ((0 != data.readInt())) {
                        _arg0 = com.ixlalor.tv.ble.BleDevice.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDeviceFound(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints, 1 for true and 0 for false.
                    _arg0 = (0 != data.readInt());
                    this.onConnectStateChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IConnectTVCallBack {

            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDeviceFound(BleDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((device != null)) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so this blocks until the other side
                    // returns.
                    remote.transact(Stub.TRANSACTION_onDeviceFound, data, reply, 0);
                    // Rethrows any exception the other side wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels are recycled in finally so they go back to the pool even on error.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectStateChanged(boolean connecting) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(connecting ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_onConnectStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

    void onDeviceFound(BleDevice device) throws RemoteException;

    void onConnectStateChanged(boolean connecting) throws RemoteException;
}
