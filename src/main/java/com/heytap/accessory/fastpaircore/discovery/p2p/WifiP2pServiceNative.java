/*
 * Binder service, created once, through which remote callers list Wi-Fi P2P devices, join one with
 * getDeviceToken and leave with updateDevice. getDeviceToken raises the device's join count in
 * WifiP2pController2 and returns the token; updateDevice lowers the count again. Each caller's
 * CallerCookie records what it has joined, so the count can be balanced on leave, on a switch to
 * another device, on process death in CallbackRegistry, or when onApInfoChanged sees the device
 * drop out of state 1. onApInfoChanged also sends every state change to all registered receivers.
 * All changes to cookies happen while holding this instance's monitor.
 */
package com.heytap.accessory.fastpaircore.discovery.p2p;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;

import com.heytap.accessory.api.IWifiP2pChangeReceiver;
import com.heytap.accessory.api.IWifiP2pService;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.discovery.scan.ScanService;
import com.heytap.accessory.fastpaircore.instance.InstanceHolder;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pairing.PairedDeviceManager;
import com.heytap.accessory.fastpaircore.wifip2p.ApInfoCallback;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pException;
import com.heytap.accessory.fastpaircore.wifip2p.db.WifiP2pEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiP2pServiceNative extends IWifiP2pService.Stub implements ApInfoCallback {

    private static final String TAG = WifiP2pServiceNative.class.getSimpleName();

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile WifiP2pServiceNative instance;

    private final ScanService scanService;
    private WifiP2pController2 p2pManager;
    private CallbackRegistry callbacks;

    private WifiP2pServiceNative(ScanService scanService) {
        this.scanService = scanService;
        // Passing this as the lock makes the death cleanup in CallbackRegistry share the monitor
        // of the synchronized methods below.
        callbacks = new CallbackRegistry(this);
        p2pManager = WifiP2pController2.getInstance();
    }

    /**
     * Only the first call's scanService is used; the argument of later calls is ignored.
     */
    public static WifiP2pServiceNative getInstance(ScanService scanService) {
        if (instance == null) {
            synchronized (WifiP2pServiceNative.class) {
                if (instance == null) {
                    instance = new WifiP2pServiceNative(scanService);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized List<DeviceInfo> getDeviceList() throws RemoteException {

        Context context = scanService.getApplicationContext();
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        InstanceHolder.ensureInstance();

        CopyOnWriteArrayList<WifiP2pEntity> entities = p2pManager.getEntities();

        List<DeviceInfo> deviceList = new ArrayList<>();

        if (entities != null && entities.size() != 0) {
            PairedDeviceManager pairedDeviceManager = PairedDeviceManager.getInstance();
            for (WifiP2pEntity wifiP2pEntity : entities) {
                Logger2.info(TAG, "get wifiP2pEntity " + LogMasker.mask(wifiP2pEntity.bleMac) + " deviceId:" + LogMasker.mask(wifiP2pEntity.deviceId) + " tag:" + LogMasker.mask(wifiP2pEntity.tag));
                DeviceInfo deviceInfo = pairedDeviceManager.getDeviceInfo(wifiP2pEntity.tag);
                if (deviceInfo != null) {
                    int cpid = Binder.getCallingPid();
                    int outerSdkVersion = deviceInfo.getOuterSdkVersion();

                    int outerSdkVersionByPid = ScanService.getOuterSdkVersionByPid(cpid);
                    // The DeviceInfo added to the list carries the outer SDK version that
                    // ScanService holds for the calling pid.
                    deviceInfo.setOuterSdkVersion(outerSdkVersionByPid);

                    deviceList.add(deviceInfo);
                }
            }
        } else {
            Logger2.info(TAG, "current p2p is empty");
        }

        return deviceList;
    }

    @Override
    public synchronized boolean registerReceiver(IWifiP2pChangeReceiver callback) throws
            RemoteException {

        Context context = scanService.getApplicationContext();
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        InstanceHolder.ensureInstance();

        int callingPid = Binder.getCallingPid();
        int callingUid = Binder.getCallingUid();

        // Each registration gets a fresh cookie that starts not joined; the result of
        // RemoteCallbackList.register is returned unchanged.
        CallerCookie cookie = new CallerCookie(callingUid, callingPid);
        Logger2.debug(TAG, "callback register");
        return callbacks.register(callback, cookie);
    }

    @Override
    public synchronized boolean unregisterReceiver(IWifiP2pChangeReceiver callback) throws
            RemoteException {

        Context context = scanService.getApplicationContext();
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        InstanceHolder.ensureInstance();

        Logger2.debug(TAG, "callback unregister");
        return callbacks.unregister(callback);
    }

    @Override
    public synchronized void updateDevice(DeviceInfo deviceInfo) throws RemoteException {

        Context context = scanService.getApplicationContext();
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        InstanceHolder.ensureInstance();

        if (deviceInfo == null) {
            throw new RemoteException("device is null");
        }

        int callingPid = Binder.getCallingPid();

        boolean isCallbackFound = false;

        // Every exit after beginBroadcast must reach finishBroadcast, which is why the catch calls
        // it before rethrowing.
        final int N = callbacks.beginBroadcast();

        for (int i = N - 1; i >= 0; i--) {
            CallerCookie cookie = (CallerCookie) callbacks.getRegisteredCallbackCookie(i);
            // Cookies are matched by pid only and the scan runs from the last index, so if one
            // process registered at indices 0 and 2, only index 2 is used.
            if (cookie == null || cookie.pid != callingPid) {
                continue;
            }

            isCallbackFound = true;
            String deviceId = HexUtils.bytesToHex(deviceInfo.getDeviceId());
            boolean joined = cookie.joined;

            try {
                Logger2.debug(TAG, "leave " + LogMasker.mask(deviceId));
                // The decrement uses the id of the device passed in, not cookie.deviceId, and
                // happens only if this cookie is joined.
                if (joined) {
                    p2pManager.initialize();
                    p2pManager.updateJoinCount(deviceId, false);
                }
                cookie.joined = false;
                break;
            } catch (WifiP2pException e) {
                callbacks.finishBroadcast();
                throw new RemoteException(e.getMessage());
            }
        }

        callbacks.finishBroadcast();

        if (!isCallbackFound) {
            throw new RemoteException("not register receiver yet");
        }
    }

    @Override
    public synchronized String getDeviceToken(DeviceInfo deviceWapper) throws RemoteException {

        Context context = scanService.getApplicationContext();
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        InstanceHolder.ensureInstance();

        if (deviceWapper == null) {
            throw new RemoteException("device is null");
        }

        int callingPid = Binder.getCallingPid();

        boolean isCallbackFound = false;
        String token = null;

        final int N = callbacks.beginBroadcast();

        for (int i = N - 1; i >= 0; i--) {
            CallerCookie cookie = (CallerCookie) callbacks.getRegisteredCallbackCookie(i);
            if (cookie == null || cookie.pid != callingPid) {
                continue;
            }

            isCallbackFound = true;
            String deviceId = HexUtils.bytesToHex(deviceWapper.getDeviceId());
            boolean joined = cookie.joined;

            try {
                Logger2.debug(TAG, "join " + LogMasker.mask(deviceId));
                // The new device is incremented before the old one is decremented. Joining A again
                // while already on A gives A +1 then -1, so its count is unchanged.
                p2pManager.initialize();
                token = p2pManager.updateJoinCount(deviceId, true);
                String oldDeviceId = cookie.deviceId;
                cookie.joined = true;
                cookie.deviceId = deviceId;
                if (joined) {
                    p2pManager.updateJoinCount(oldDeviceId, false);
                }
            } catch (Exception e) {
                callbacks.finishBroadcast();
                throw new RemoteException(e.getMessage());
            }
            cookie.deviceId = deviceId;
            break;
        }

        callbacks.finishBroadcast();

        if (!isCallbackFound) {
            throw new RemoteException("not register receiver yet");
        }

        return token;
    }

    @Override
    public void onApInfoChanged(String deviceId, int oldState, int newState) {
        PairedDeviceManager pairedDeviceManager = PairedDeviceManager.getInstance();

        final DeviceInfo device = pairedDeviceManager.getDeviceInfo(deviceId);
        if (device == null) {
            return;
        }

        synchronized (this) {
            final CallbackRegistry list = callbacks;

            list.beginBroadcast();
            final int N = list.getRegisteredCallbackCount();

            for (int i = 0; i < N; i++) {
                IWifiP2pChangeReceiver receiver = (IWifiP2pChangeReceiver) list.getBroadcastItem(i);
                CallerCookie cookie = (CallerCookie) list.getBroadcastCookie(i);

                // When a device leaves state 1, each cookie that joined it is marked not joined,
                // so a later leave or process death does not decrement its count again. A cookie
                // whose deviceId is null never matches.
                if (oldState == 1 && newState != 1
                        && HexUtils.bytesToHex(device.getDeviceId()).equals(cookie.deviceId)) {
                    Logger2.info(CallbackRegistry.TAG, "device removed, setIsJoined false");
                    cookie.joined = false;
                }

                int callingPid = cookie.pid;
                int outSdkVersion = device.getOuterSdkVersion();

                int outerSdkVersion = ScanService.getOuterSdkVersionByPid(callingPid);
                // The same DeviceInfo object is reused for every receiver, its version reset to
                // each receiver's pid before delivery.
                device.setOuterSdkVersion(outerSdkVersion);

                // A failing receiver is only printed, so delivery continues to the rest.
                try {
                    receiver.onStateChange(device, oldState, newState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            list.finishBroadcast();
        }


    }
}
