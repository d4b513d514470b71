/*
 * Defines a Binder call contract with four operations: checking a file by id and name, fetching a
 * Bundle of file info by name, registering a death callback with two long values, and registering
 * a ResultReceiver listener for an id. Stub serves calls. Its onTransact reads each argument from
 * the incoming Parcel in a fixed order, calls the matching abstract method, and writes an
 * exception header and then the result. Proxy makes calls. It writes the same arguments in the
 * same order under transaction codes 1 to 4, so both sides must agree on each code and field
 * order. Default answers false or null to every call.
 */
package com.heytap.accessory.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.heytap.accessory.api.IDeathCallback;

public interface IFileManager extends IInterface {
    boolean checkFile(int id, String name) throws RemoteException;

    Bundle getFileInfo(String name) throws RemoteException;

    boolean registerDeathCallback(IDeathCallback callback, long first, long second) throws RemoteException;

    boolean registerListener(int id, ResultReceiver resultReceiver) throws RemoteException;

    public static abstract class Stub extends Binder implements IFileManager {
        /**
         * Token written at the start of every request and checked by enforceInterface, which
         * throws a SecurityException when a request carries a different token.
         */
        private static final String DESCRIPTOR = "com.heytap.accessory.core.IFileManager";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it within
            // the same process, so asInterface hands back the object itself rather than a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IFileManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object that implements IFileManager is returned as is and calls skip
            // parceling; any other binder is wrapped in a Proxy that transacts across processes.
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IFileManager)) {
                return new Proxy(binder);
            }
            return (IFileManager) queryLocalInterface;
        }

        /**
         * Returns the static Proxy.sDefaultImpl, which stays null until code assigns it; proxies
         * use it only when transact returns false.
         */
        public static IFileManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor string alone, so callers can
            // identify the interface without calling any method.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code == 1) {
                    data.enforceInterface(DESCRIPTOR);
                    // Wire order is the int id, then a presence int; nonzero means a
                    // ResultReceiver parcel follows and zero yields null, matching
                    // Proxy.registerListener.
                    boolean registerListener = registerListener(data.readInt(), data.readInt() != 0 ? ResultReceiver.CREATOR.createFromParcel(data) : null);
                    // The exception header must come before the result because the proxy calls
                    // readException before readInt; booleans travel as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(registerListener ? 1 : 0);
                    return true;
                } else if (code == 2) {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle fileInfo = getFileInfo(data.readString());
                    reply.writeNoException();
                    // A null Bundle is sent as a lone 0, otherwise 1 and then the Bundle; flag 1
                    // is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                    if (fileInfo != null) {
                        reply.writeInt(1);
                        fileInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                } else if (code == 3) {
                    data.enforceInterface(DESCRIPTOR);
                    boolean checkFile = checkFile(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(checkFile ? 1 : 0);
                    return true;
                } else if (code != 4) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first long read becomes first
                    // and the second becomes second, matching the order Proxy writes them.
                    boolean registerDeathCallback = registerDeathCallback(IDeathCallback.Stub.asInterface(data.readStrongBinder()), data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(registerDeathCallback ? 1 : 0);
                    return true;
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        static class Proxy implements IFileManager {
            /**
             * Static, so one fallback is shared by every Proxy instance.
             */
            public static IFileManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean registerListener(int id, ResultReceiver resultReceiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(id);
                    if (resultReceiver != null) {
                        data.writeInt(1);
                        resultReceiver.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // When transact succeeds, or no default exists, the reply is parsed:
                    // readException rethrows any remote exception, then a nonzero int means true.
                    // Only a false transact with a default set delegates; for example, with
                    // sDefaultImpl set to a Default, a failed transact returns false from Default.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().registerListener(id, resultReceiver);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getFileInfo(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(name);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Mirrors Stub's encoding: a nonzero flag means a Bundle follows in the
                        // reply, and zero gives null.
                        return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    }
                    Bundle fileInfo = Stub.getDefaultImpl().getFileInfo(name);
                    return fileInfo;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean registerDeathCallback(IDeathCallback callback, long first, long second) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is written as a null binder, which Stub turns into a null
                    // IDeathCallback through asInterface.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeLong(first);
                    data.writeLong(second);
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().registerDeathCallback(callback, first, second);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkFile(int id, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(id);
                    // The id goes before the name because Stub reads an int and then a string for
                    // code 3.
                    data.writeString(name);
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().checkFile(id, name);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No IPC takes place here. asBinder is null, and each call returns false or null without
     * touching its arguments.
     */
    public static class Default implements IFileManager {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean checkFile(int id, String name) throws RemoteException {
            return false;
        }

        @Override
        public Bundle getFileInfo(String name) throws RemoteException {
            return null;
        }

        @Override
        public boolean registerDeathCallback(IDeathCallback callback, long first, long second) throws RemoteException {
            return false;
        }

        @Override
        public boolean registerListener(int id, ResultReceiver resultReceiver) throws RemoteException {
            return false;
        }
    }
}
