package com.heytap.accessory.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.bean.ScanSetting;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the core's
 * central (seeker) service: scan, pair, direct pair. The core and the app run in one process, so
 * the Stub serves local calls only and no call is marshalled.
 */
public interface ICentralService extends IInterface {
    boolean isEnabled(int type) throws RemoteException;

    void updateConfig(Bundle bundle) throws RemoteException;

    void registerNsdDevicesCallback(INsdDevicesCallback callback) throws RemoteException;

    void registerPermissionCallback(IPermissionCallback callback) throws RemoteException;

    int startDirectPair(DirectPairInfo info, IDirectPairCallback callback) throws RemoteException;

    void syncDeviceInfo(DeviceInfo deviceInfo) throws RemoteException;

    int startPairing(PairSetting setting, DeviceInfo deviceInfo, IDisPairCallback callback) throws RemoteException;

    int startScan(ScanSetting setting, Bundle bundle, IDisScanCallback callback) throws RemoteException;

    void reset() throws RemoteException;

    void setFlag(int type, boolean enable) throws RemoteException;

    void registerLanCacheIp(String address, ILanCacheIpServiceCallback callback) throws RemoteException;

    int unpairDevice(DeviceInfo deviceInfo) throws RemoteException;

    abstract class Stub extends Binder implements ICentralService {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.ICentralService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
