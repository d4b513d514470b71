/*
 * Process-wide binder implementation of the central scan and pair API, forwarding each call to the
 * scanner that ScanService installs. Every method except unpairDevice first calls the
 * initialization listener, which lets ScanService create the scanner on demand. If the scanner is
 * still null, the method then returns a failure value or does nothing. Calls pass the binder
 * caller's uid and pid so the scanner can tell clients apart, and the pairing and device-info
 * calls also stamp the device with the caller's sdk version from ScanService's session registry.
 */
package com.heytap.accessory.fastpaircore.discovery.scan;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.heytap.accessory.api.ICentralService;
import com.heytap.accessory.api.IDirectPairCallback;
import com.heytap.accessory.api.IDisPairCallback;
import com.heytap.accessory.api.IDisScanCallback;
import com.heytap.accessory.api.ILanCacheIpServiceCallback;
import com.heytap.accessory.api.INsdDevicesCallback;
import com.heytap.accessory.api.IPermissionCallback;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.fastpaircore.instance.InstanceHolder;
import com.heytap.accessory.fastpaircore.discovery.scan.client.BaseScanner;
import com.heytap.accessory.fastpaircore.discovery.scan.client.ScanRequest;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.AppContext;

public class ScanServiceNative extends ICentralService.Stub {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile ScanServiceNative instance;
    /**
     * Set by ScanService.onCreate; while it is null, methods skip on-demand setup and rely on
     * scanner already being set.
     */
    InitializationListener initializationListener;
    /**
     * Assigned only by ScanService.initScanner; while it is null, every forwarding method except
     * unpairDevice returns at once.
     */
    BaseScanner scanner;

    private ScanServiceNative() {
    }

    /**
     * Double-checked locking: the unlocked read avoids locking on every call, and the second read
     * inside the lock stops two threads from both creating an instance.
     */
    public static ScanServiceNative getInstance() {
        if (instance == null) {
            synchronized (ScanServiceNative.class) {
                if (instance == null) {
                    instance = new ScanServiceNative();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isEnabled(int type) throws RemoteException {
        // Reports false, not an error, while no scanner exists.
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "checkDiscoverability Failed. Scanner is Empty");
            return false;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        // The answer comes from the scanner for this caller's uid and pid and the requested type.
        boolean enabled = this.scanner.isSwitchEnabled(Binder.getCallingUid(), Binder.getCallingPid(), type);
        Logger2.info("ScanServiceNative", "checkDiscoverability, pid: " + Binder.getCallingPid() + ", major: " + type + ", enable: " + enabled);
        return enabled;
    }

    @Override
    public void updateConfig(Bundle bundle) {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "updateConfig Failed. Scanner is Empty");
            return;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        this.scanner.restoreState(bundle);
    }

    @Override
    public void registerNsdDevicesCallback(INsdDevicesCallback callback) throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "getLanCacheIp Failed. Scanner is Empty");
            return;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        // The callback goes to the scanner with the caller's ids; results arrive through it, not
        // as a return value.
        this.scanner.queryNsdDevices(Binder.getCallingUid(), Binder.getCallingPid(), callback);
    }

    @Override
    public void registerPermissionCallback(IPermissionCallback iPermissionCallback) throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "checkPresentIsAvailable Failed. Scanner is Empty");
            return;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        Logger2.info("ScanServiceNative", "checkPresentIsAvailable, pid: " + Binder.getCallingPid());
        this.scanner.checkLocationIsAvailable(Binder.getCallingUid(), Binder.getCallingPid(), iPermissionCallback);
    }

    @Override
    public int startDirectPair(DirectPairInfo directPairInfo, IDirectPairCallback direcPairCallback) throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "directPair Failed. Scanner is Empty");
            // 7 is this method's result when there is no scanner; otherwise the scanner's own code
            // is returned unchanged.
            return 7;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        Logger2.info("ScanServiceNative", "directPair, pid: " + Binder.getCallingPid());
        return this.scanner.directPair(Binder.getCallingUid(), Binder.getCallingPid(), directPairInfo, direcPairCallback);
    }

    @Override
    public void syncDeviceInfo(DeviceInfo deviceInfo) throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "cancelPair Failed. Scanner is Empty");
            return;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        int callingPid = Binder.getCallingPid();
        deviceInfo.getOuterSdkVersion();
        // Overwrites any sdk version the client sent with the one recorded for its pid, or -1 if
        // that pid has no session.
        deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(callingPid));
        Logger2.info("ScanServiceNative", "cancelPair, id: " + Binder.getCallingPid());
        this.scanner.forgetDevice(Binder.getCallingUid(), Binder.getCallingPid(), deviceInfo);
    }

    @Override
    public int startPairing(PairSetting pairSetting, DeviceInfo deviceInfo, IDisPairCallback iDisPairCallback) throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "startPair Failed. Scanner is Empty");
            // Same failure code 7 as startDirectPair when no scanner exists.
            return 7;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        int callingPid = Binder.getCallingPid();
        deviceInfo.getOuterSdkVersion();
        // Same stamping as syncDeviceInfo before the pair request is forwarded.
        deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(callingPid));
        Logger2.info("ScanServiceNative", "startPair, id: " + Binder.getCallingPid());
        return this.scanner.startPair(Binder.getCallingUid(), Binder.getCallingPid(), pairSetting, deviceInfo, iDisPairCallback);
    }

    @Override
    public int startScan(ScanSetting scanSetting, Bundle bundle, IDisScanCallback iDisScanCallback) throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "startScan Failed. Scanner is Empty");
            // Without a scanner the failure code is 2, unlike the 7 of the pairing methods.
            return 2;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        Logger2.info("ScanServiceNative", "startScan, id: " + Binder.getCallingPid());
        // Settings, extras and callback are combined into one ScanRequest for the scanner.
        return this.scanner.startScan(Binder.getCallingUid(), Binder.getCallingPid(), ScanRequest.create(scanSetting, bundle, iDisScanCallback));
    }

    @Override
    public void reset() throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "cancelScan Failed. Scanner is Empty");
            return;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        Logger2.info("ScanServiceNative", "cancelScan, id: " + Binder.getCallingPid());
        this.scanner.cancelScan(Binder.getCallingUid(), Binder.getCallingPid(), 14);
    }

    @Override
    public void setFlag(int type, boolean enable) throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "enableDiscoverability Failed. Scanner is Empty");
            return;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        Logger2.info("ScanServiceNative", "enableDiscoverability, pid: " + Binder.getCallingPid() + ", major: " + type + ", enable: " + enable);
        // Forwards the on/off flag for the given type, tagged with the caller's uid and pid.
        this.scanner.updateSwitch(Binder.getCallingUid(), Binder.getCallingPid(), type, enable);
    }

    @Override
    public void registerLanCacheIp(String address, ILanCacheIpServiceCallback iLanCacheIpServiceCallback) throws RemoteException {
        if (this.initializationListener != null) {
            this.initializationListener.onInitialized();
        }
        if (this.scanner == null) {
            Logger2.error("ScanServiceNative", "getLanCacheIp Failed. Scanner is Empty");
            return;
        }
        AppContext.get();
        Binder.getCallingUid();
        Binder.getCallingPid();
        InstanceHolder.ensureInstance();
        // The address and callback go to the scanner with the caller's ids; results come back
        // through the callback.
        this.scanner.queryLanCacheIp(Binder.getCallingUid(), Binder.getCallingPid(), address, iLanCacheIpServiceCallback);
    }

    @Override
    public int unpairDevice(DeviceInfo deviceInfo) throws RemoteException {
        // Skips the initialization and scanner checks. It only stamps the caller's sdk version on
        // the device and always returns 6.
        int callingPid = Binder.getCallingPid();
        deviceInfo.getOuterSdkVersion();
        deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(callingPid));
        return 6;
    }

    /**
     * Hook that ScanService installs so this class can trigger scanner creation; it runs on nearly
     * every call, so its implementation has to tolerate repeats.
     */
    public interface InitializationListener {
        void onInitialized();
    }
}
