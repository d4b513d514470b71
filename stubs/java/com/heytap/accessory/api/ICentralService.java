package com.heytap.accessory.api;

/**
 * Stand-in for the accessory SDK's AIDL interface (outside code that is not served): the core's central (seeker) service: scan, pair, direct pair.
 * The core and the app run in one process, so the Stub serves local calls only and no call is
 * marshalled.
 */
public interface ICentralService extends android.os.IInterface {
    boolean isEnabled(int type) throws android.os.RemoteException;

    void updateConfig(android.os.Bundle bundle) throws android.os.RemoteException;

    void registerNsdDevicesCallback(INsdDevicesCallback callback) throws android.os.RemoteException;

    void registerPermissionCallback(IPermissionCallback callback) throws android.os.RemoteException;

    int startDirectPair(com.heytap.accessory.bean.DirectPairInfo info, IDirectPairCallback callback) throws android.os.RemoteException;

    void syncDeviceInfo(com.heytap.accessory.bean.DeviceInfo deviceInfo) throws android.os.RemoteException;

    int startPairing(com.heytap.accessory.bean.PairSetting setting, com.heytap.accessory.bean.DeviceInfo deviceInfo, IDisPairCallback callback) throws android.os.RemoteException;

    int startScan(com.heytap.accessory.bean.ScanSetting setting, android.os.Bundle bundle, IDisScanCallback callback) throws android.os.RemoteException;

    void reset() throws android.os.RemoteException;

    void setFlag(int type, boolean enable) throws android.os.RemoteException;

    void registerLanCacheIp(String address, ILanCacheIpServiceCallback callback) throws android.os.RemoteException;

    int unpairDevice(com.heytap.accessory.bean.DeviceInfo deviceInfo) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements ICentralService {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.ICentralService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
