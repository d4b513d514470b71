package com.ixlalor.tv.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for controlling the TV connection. It connects to a scanned device,
 * disconnects, passes a Wi-Fi configuration string and manages callbacks.
 */
public interface IConnectTVService extends android.os.IInterface {

  void connect(BleDevice device) throws RemoteException;

  void disconnect() throws RemoteException;

  void registerCallback(IConnectTVCallBack callback) throws RemoteException;

  void unregisterCallback(IConnectTVCallBack callback) throws RemoteException;

  boolean connectWifi(String wifiConfig) throws RemoteException;

  abstract class Stub extends Binder implements IConnectTVService {

    private static final String DESCRIPTOR = "com.ixlalor.tv.ble.IConnectTVService";
    /**
     * The codes do not follow declaration order. Stub and Proxy must agree, and the other process
     * must use the same values.
     */
    static final int TRANSACTION_connect = 2;
    static final int TRANSACTION_registerCallback = 5;
    static final int TRANSACTION_disconnect = 3;
    static final int TRANSACTION_unregisterCallback = 4;
    static final int TRANSACTION_connectWifi = 1;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Fallback used by the Proxy when the remote does not handle a transaction code. It is null
     * unless defaultImpl is assigned.
     */
    public static IConnectTVService getDefaultImpl() {
      return Proxy.defaultImpl;
    }

    public static IConnectTVService asInterface(IBinder obj) {

      if ((obj == null)) {
        return null;
      }
      // Same-process callers get the local object. Remote binders get a new Proxy on each call.
      IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
      if (((queryLocalInterface != null) && (queryLocalInterface instanceof IConnectTVService))) {
        return ((IConnectTVService) queryLocalInterface);
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {

      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_connect: {
          data.enforceInterface(DESCRIPTOR);
          BleDevice _arg0;
          // Uses the same null flag the Proxy writes: 0 means null, otherwise the BleDevice fields
          // follow.
          if ((0 != data.readInt())) {
            _arg0 = BleDevice.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          this.connect(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_disconnect: {
          data.enforceInterface(DESCRIPTOR);
          this.disconnect();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback: {
          data.enforceInterface(DESCRIPTOR);
          IConnectTVCallBack _arg0;
          // Each call wraps a remote binder in a fresh Proxy, so callbacks should be matched by
          // asBinder(), not by object identity.
          _arg0 = IConnectTVCallBack.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerCallback: {
          data.enforceInterface(DESCRIPTOR);
          IConnectTVCallBack _arg0;
          _arg0 = IConnectTVCallBack.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_connectWifi: {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = this.connectWifi(data.readString());
          reply.writeNoException();
          // The reply holds the exception header first, then the result as 1 or 0. The Proxy reads
          // them in that order.
          reply.writeInt(((_result) ? (1) : (0)));
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements IConnectTVService {

      public static IConnectTVService defaultImpl;
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void connect(BleDevice device) throws RemoteException {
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
          boolean _status = remote
              .transact(Stub.TRANSACTION_connect, data, reply, 0);
          // transact returns false when the remote did not handle the code. Only then is the
          // default implementation tried, and it takes the remote call's place.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().connect(device);
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void disconnect() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = remote
              .transact(Stub.TRANSACTION_disconnect, data, reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().disconnect();
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean connectWifi(String wifiConfig) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(wifiConfig);
          boolean _status = remote.transact(Stub.TRANSACTION_connectWifi, data, reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().connectWifi(wifiConfig);
          }
          reply.readException();
          // Read only after readException, matching the order onTransact writes.
          int _result = reply.readInt();
          return (_result != 0);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void registerCallback(IConnectTVCallBack callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder, which the receiving side turns back into
          // null.
          data
              .writeStrongBinder(((callback != null) ? (callback.asBinder()) : (null)));
          boolean _status = remote
              .transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerCallback(callback);
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void unregisterCallback(IConnectTVCallBack callback) throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data
              .writeStrongBinder(((callback != null) ? (callback.asBinder()) : (null)));
          boolean _status = remote
              .transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterCallback(callback);
            return;
          }
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * No-op implementation. connectWifi always reports false.
   */
  class Default implements IConnectTVService {

    @Override
    public void connect(BleDevice device) throws RemoteException {

    }

    @Override
    public void disconnect() throws RemoteException {

    }

    @Override
    public void registerCallback(IConnectTVCallBack callback) throws RemoteException {

    }

    @Override
    public void unregisterCallback(IConnectTVCallBack callback) throws RemoteException {

    }

    @Override
    public boolean connectWifi(String wifiName) throws RemoteException {
      return false;
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
