/*
 * Defines a binder interface with five casting calls and both ends of its IPC. The Default class
 * is a no-op implementation. A service extends Stub, whose onTransact maps each incoming
 * transaction code to one interface method. A client gets an ITVService from asInterface: the
 * object itself when it lives in the same process, otherwise a Proxy. The Proxy packs each call
 * into a Parcel that starts with DESCRIPTOR, sends it with transact, and unpacks the reply. Both
 * ends must agree on DESCRIPTOR and on the transaction codes.
 */
package com.ixlalor.optvassistant.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITVService extends IInterface {

    void clearCasting() throws RemoteException;

    void startCasting() throws RemoteException;

    boolean isConnected() throws RemoteException;

    void pauseCasting() throws RemoteException;

    void resumeCasting() throws RemoteException;

    /**
     * Default implementation for ITVService.
     */
    class Default implements ITVService {
        @Override
        public void startCasting() throws RemoteException {

        }

        @Override
        public boolean isConnected() throws RemoteException {
            // With no real service behind it, isConnected reports false and asBinder returns null.
            return false;
        }

        @Override
        public void pauseCasting() throws RemoteException {

        }

        @Override
        public void resumeCasting() throws RemoteException {

        }

        @Override
        public void clearCasting() throws RemoteException {

        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends Binder implements ITVService {
        private static final java.lang.String DESCRIPTOR = "com.ixlalor.optvassistant.service.ITVService";

        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION, and the offsets do not follow the
         * order in which the methods are declared; for example, isConnected is
         * FIRST_CALL_TRANSACTION + 4. Stub and Proxy read the same constants, so changing one
         * value changes both ends together.
         */
        static final int TRANSACTION_startCasting = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_clearCasting = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pauseCasting = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_resumeCasting = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isConnected = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise a Proxy that
         * forwards calls through it.
         */
        public static ITVService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a binder that was created in this
            // process and attached under this same descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITVService) {
                return (ITVService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION is answered with the descriptor string, so a caller can
                // check which interface the binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_startCasting: {
                    // enforceInterface checks the token that the Proxy wrote with
                    // writeInterfaceToken, so a parcel meant for another interface fails before
                    // the method runs.
                    data.enforceInterface(descriptor);
                    this.startCasting();
                    // writeNoException writes the success marker that the Proxy's readException
                    // consumes before reading any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearCasting: {
                    data.enforceInterface(descriptor);
                    this.clearCasting();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    // The boolean travels as the int 1 or 0; Proxy.isConnected turns any non-zero
                    // value back into true.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_pauseCasting: {
                    data.enforceInterface(descriptor);
                    this.pauseCasting();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeCasting: {
                    data.enforceInterface(descriptor);
                    this.resumeCasting();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Proxy for a remote ITVService.
         */
        private static class Proxy implements ITVService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void clearCasting() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a synchronous call, so the calling thread waits until
                    // the remote side has written the reply.
                    remote.transact(TRANSACTION_clearCasting, data, reply, 0);
                    // readException rethrows in this process any exception that the remote side
                    // wrote into the reply.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startCasting() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_startCasting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    // The result is read only after readException, matching the order in which
                    // onTransact writes the reply.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseCasting() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pauseCasting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeCasting() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_resumeCasting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
