/*
 * Bound Android service that runs fast-pair discovery. It builds the scanner, hands it to the
 * ScanServiceNative singleton, and keeps a static registry of client sessions keyed by a numeric
 * client id. Clients bind, call makeDiscoveryConnection to get an id and register a death
 * callback, then use the central service binder to scan and pair. All access to the session map
 * goes through one static lock, and a dying client binder removes its session through the
 * RemoteCallbackList hook. When Bluetooth is off at creation, scanner setup waits for the state
 * receiver or for the first native call.
 */
package com.heytap.accessory.fastpaircore.discovery.scan;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.heytap.accessory.FastPairVersion;
import com.heytap.accessory.api.ICentralService;
import com.heytap.accessory.api.IDeathCallback;
import com.heytap.accessory.api.IDiscoveryNativeService;
import com.heytap.accessory.api.IServiceConnectionIndicationCallback;
import com.heytap.accessory.api.IWifiP2pService;
import com.heytap.accessory.fastpaircore.session.SessionInfo;
import com.heytap.accessory.fastpaircore.common.feature.FeatureSwitch;
import com.heytap.accessory.fastpaircore.instance.EmptyMarkerImpl;
import com.heytap.accessory.fastpaircore.instance.InstanceHolder;
import com.heytap.accessory.fastpaircore.session.ScannerHolder;
import com.heytap.accessory.fastpaircore.discovery.p2p.WifiP2pServiceNative;
import com.heytap.accessory.fastpaircore.discovery.scan.client.BaseScanner;
import com.heytap.accessory.fastpaircore.discovery.scan.client.ScannerBuilders;
import com.heytap.accessory.fastpaircore.discovery.scan.receiver.BluetoothStateReceiver;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.StorageUtils;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.util.Map;

public class ScanService extends Service {
    /**
     * Sessions by client id, shared by every service instance and guarded by lock, including while
     * iterating.
     */
    private static final Map<Long, SessionInfo> connections = new ArrayMap();
    /**
     * Each registered callback carries its client id as cookie, which onCallbackDied uses to find
     * the session. The session is removed only when its stored callback equals the one that died,
     * so a session whose callback was replaced is left in place.
     */
    private static RemoteCallbackList<IDeathCallback> deathCallbacks = new RemoteCallbackList() {
        @Override
        public final void onCallbackDied(IInterface iInterface, Object cookie) {
            IDeathCallback iDeathCallback = (IDeathCallback) iInterface;
            long clientId = ((Long) cookie).longValue();
            synchronized (ScanService.lock) {
                SessionInfo connection = ScanService.connections.get(clientId);
                if (connection == null) {
                    Logger2.error("ScanService", "Matching discovery conn not found for proxyId: ".concat(String.valueOf(clientId)));
                    return;
                }
                Logger2.info("ScanService", "discovery conn Package [" + connection.getAddress() + "] has died!!");
                IDeathCallback registeredCallback = connection.deathCallback;
                if (registeredCallback != null && registeredCallback.equals(iDeathCallback)) {
                    ScanService.removeConnection(clientId);
                } else {
                    Logger2.error("ScanService", "Failed to get discovery conn matching IDeath callback!");
                }
            }
        }
    };
    private static final Object lock = new Object();
    private int counter = 0;
    /**
     * Last start intent, kept so BluetoothStateListener can replay it once the scanner exists.
     */
    Intent intent;
    private ScanServiceNative nativeService = ScanServiceNative.getInstance();
    /**
     * Created once by initScanner; null until Bluetooth is on or a native call triggers setup.
     */
    BaseScanner scanner;
    /**
     * Non-null only while waiting for Bluetooth to turn on; BluetoothStateListener clears it after
     * unregistering.
     */
    BluetoothStateReceiver stateReceiver;
    private WifiP2pServiceNative wifiP2pService;

    /**
     * Binder returned from onBind; it exposes the shared native central service, session setup and
     * the Wi-Fi P2P service.
     */
    public class LocalBinder extends IDiscoveryNativeService.Stub {
        @Override
        public ICentralService getCentralService() throws RemoteException {
            return ScanService.this.nativeService;
        }

        @Override
        public Bundle makeDiscoveryConnection(int uid, String packageName, IDeathCallback deathCallback,
                int sdkVersion, IServiceConnectionIndicationCallback connectionCallback)
                throws RemoteException {
            AppContext.get();
            Binder.getCallingUid();
            Binder.getCallingPid();
            // Makes sure a marker instance exists before any session is created; an existing
            // instance is left as is.
            if (InstanceHolder.instance == null) {
                InstanceHolder.instance = new EmptyMarkerImpl();
            }
            // The session must exist before the death callback is registered, because registration
            // looks the session up by id and only logs an error if it is missing.
            long clientId = ScanService.createConnection(packageName, sdkVersion, connectionCallback);
            Logger2.debug("ScanService", "makeDiscoveryConnection packageName: " + packageName + " clientId: " + clientId + " , sdkVersion " + sdkVersion);
            ScanService.registerDeathCallback(clientId, packageName, deathCallback);
            // The reply carries the client id the caller needs later, plus fixed service and core
            // version codes.
            Bundle bundle = new Bundle();
            bundle.putLong("client_id", clientId);
            bundle.putInt("service_version", 30003);
            bundle.putInt("fp_core_version", FastPairVersion.getVersionCode());
            return bundle;
        }

        @Override
        public IWifiP2pService getWifiP2pService() throws RemoteException {
            // Each call stores the singleton in the field and repeats controller setup and
            // listener wiring. Any failure reaches the remote caller as a RemoteException that
            // carries only the message.
            ScanService.this.wifiP2pService = WifiP2pServiceNative.getInstance(ScanService.this);
            try {
                WifiP2pController2 controller = WifiP2pController2.getInstance();
                controller.initialize();
                controller.setEntityListener(ScanService.this.wifiP2pService);
                return ScanService.this.wifiP2pService;
            } catch (Exception e) {
                throw new RemoteException(e.getMessage());
            }
        }
    }

    /**
     * Returns the sdk version that createConnection stored in state, taken from the first session
     * whose formattedAddress has the pid as its segment before the first underscore, or -1 if none
     * matches. For pid 1234, "1234_x" matches but "12345_x" does not, because the whole segment
     * must equal the pid.
     */
    public static int getOuterSdkVersionByPid(int pid) {
        synchronized (lock) {
            for (SessionInfo sessionInfo : getConnections().values()) {
                String clientId = sessionInfo.formattedAddress;
                Logger2.info("ScanService", "getOuterSdkVersionByCallingPid, clientVal ".concat(String.valueOf(clientId)));
                String[] split = clientId.split("_");
                if (split.length != 0 && split[0].equals(String.valueOf(pid))) {
                    Logger2.debug("ScanService", "getOuterSdkVersionByCallingPid, return " + sessionInfo.state);
                    return sessionInfo.state;
                }
            }
        }
        Logger2.info("ScanService", "getOuterSdkVersionByCallingPid, return -1");
        return -1;
    }

    /**
     * Case-insensitive linear match of the key against each session's formattedAddress; returns
     * the first matching id, or -1.
     */
    private static long findConnectionIdByPackage(String packageName) {
        synchronized (lock) {
            for (Map.Entry<Long, SessionInfo> next : getConnections().entrySet()) {
                if (next.getValue().formattedAddress.equalsIgnoreCase(packageName)) {
                    return next.getKey().longValue();
                }
            }
            return -1;
        }
    }

    /**
     * Builds the key from the calling binder pid and the package name, so it has to run inside the
     * client's binder call. Returns the id under which a new SessionInfo is stored with the sdk
     * version and indication callback.
     */
    public static long createConnection(String packageName, int sdkVersion,
            IServiceConnectionIndicationCallback indicationCallback) {
        int pid = Binder.getCallingPid();
        String key = StorageUtils.buildKey(pid, packageName);
        long connectionId = findConnectionIdByPackage(key);
        synchronized (lock) {
            // A dead connection with the same key is cleaned up and its id reused
            if (connectionId != -1) {
                SessionInfo connection = getConnection(connectionId);
                if (connection == null) {
                    connectionId = -1;
                } else {
                    IInterface iInterface = connection.deathCallback;
                    if (iInterface == null || !iInterface.asBinder().isBinderAlive()) {
                        removeConnection(connectionId);
                    } else {
                        Logger2.warn("ScanService", "Another discovery conn from " + connection.getAddress() + " is still alive!");
                        connectionId = -1;
                    }
                }
            }
            // New ids come from the clock masked by a fixed constant, retried while the value is
            // already a key in the map.
            if (connectionId == -1) {
                do {
                    connectionId = System.currentTimeMillis() & 0x199b66cedL;
                } while (connections.get(connectionId) != null);
            }
            // A fresh SessionInfo is stored even when an old id is reused, so nothing from the
            // removed session carries over.
            SessionInfo sessionInfo = new SessionInfo(packageName, pid);
            connections.put(connectionId, sessionInfo);
            if (sessionInfo.receiver == null) {
                Logger2.verbose("DiscoveryConnection", "ResultReceiver for incremental capex update registered");
                sessionInfo.receiver = null;
            }
            sessionInfo.state = sdkVersion;
            Logger2.info("DiscoveryConnection", "init discovery conn Package: '" + sessionInfo.getAddress() + "' sdkVersionCode: " + sessionInfo.state);
            sessionInfo.connectionCallback = indicationCallback;
            Logger2.info("ScanService", "New discovery conn: " + connectionId + " " + key + ", sdk: " + sdkVersion);
        }
        return connectionId;
    }

    /**
     * Records the callback on the session and registers it with the client id as cookie, so
     * onCallbackDied can map a dead binder back to its session. An unknown id only logs.
     */
    public static void registerDeathCallback(long clientId, String packageName, IDeathCallback iDeathCallback) {
        synchronized (lock) {
            SessionInfo sessionInfo = connections.get(clientId);
            if (sessionInfo == null) {
                Logger2.error("ScanService", "! Matching discovery conn not found while registering the IDeath callback for " + String.valueOf(packageName));
            } else {
                sessionInfo.deathCallback = iDeathCallback;
                Logger2.info("ScanService", "register discovery conn sDeathCallBackList: " + deathCallbacks.register(iDeathCallback, Long.valueOf(clientId)) + " clientId: " + clientId);
            }
        }
    }

    /**
     * Unregisters the session's death callback before dropping the session, so no later death
     * notice refers to a removed id. Returns false when the id is unknown.
     */
    public static boolean removeConnection(long clientId) {
        synchronized (lock) {
            SessionInfo sessionInfo = connections.get(clientId);
            if (sessionInfo != null) {
                Logger2.info("DiscoveryConnection", "Clean up discovery conn \"" + sessionInfo.formattedAddress + "\"");
                IDeathCallback iDeathCallback = sessionInfo.deathCallback;
                if (iDeathCallback != null) {
                    Logger2.info("ScanService", "unregister discovery conn sDeathCallBackList: " + deathCallbacks.unregister(iDeathCallback) + " " + clientId);
                }
                connections.remove(Long.valueOf(clientId));
                Logger2.info("ScanService", "CleanUp discovery conn for pkg: " + sessionInfo.formattedAddress);
                return true;
            }
            Logger2.warn("ScanService", "CleanUp failed! No discovery conn found with for proxyId: ".concat(String.valueOf(clientId)));
            return false;
        }
    }

    private static SessionInfo getConnection(long clientId) {
        synchronized (lock) {
            return connections.get(clientId);
        }
    }

    /**
     * Synchronized and idempotent. The first caller takes the custom scanner from ScannerHolder if
     * one is set, otherwise a default-built one. A scanner without discovery support stops the
     * service but is still handed to the native service, which checks only for null.
     */
    final synchronized void initScanner() {
        if (this.scanner != null) {
            return;
        }
        if (ScannerHolder.INSTANCE.currentScanner() != null) {
            this.scanner = ScannerHolder.INSTANCE.getScanner();
            Logger2.info("ScanService", "may implement custom scanner");
        } else {
            this.scanner = new ScannerBuilders.ScannerBuilder().build();
            Logger2.info("ScanService", "not implement custom scanner");
        }
        if (!this.scanner.isSupported("simple_scanner_support_discovery")) {
            Logger2.error("ScanService", "FD not support.");
            stopSelf();
        }
        ScanServiceNative scanServiceNative = this.nativeService;
        BaseScanner baseScanner = this.scanner;
        Logger2.debug("ScanServiceNative", "setScanner " + String.valueOf(baseScanner));
        scanServiceNative.scanner = baseScanner;
    }

    /**
     * Only the read of the reference is locked; callers iterate the returned live map inside their
     * own synchronized block.
     */
    private static Map<Long, SessionInfo> getConnections() {
        Map<Long, SessionInfo> map;
        synchronized (lock) {
            map = connections;
        }
        return map;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // A null intent yields no binder; otherwise each bind gets a new LocalBinder over the same
        // native singleton.
        if (intent == null) {
            return null;
        }
        return new LocalBinder();
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Logger2.info("ScanService", "onCreate");
        ScanServiceNative scanServiceNative = this.nativeService;
        // Set first, so native calls can build the scanner on demand even while Bluetooth is still
        // off.
        ScanServiceNative.InitializationListener initializationListener = () -> initScanner();
        Logger2.debug("ScanServiceNative", "setInitializationListener");
        scanServiceNative.initializationListener = initializationListener;
        FeatureSwitch featureSwitch = FeatureSwitch.INSTANCE;
        if (FeatureSwitch.isBluetoothEnabled()) {
            initScanner();
            return;
        }
        // Bluetooth is off, so scanner setup waits for the adapter state change, which
        // BluetoothStateListener handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        this.stateReceiver = new BluetoothStateReceiver(new BluetoothStateListener(this));
        registerReceiver(this.stateReceiver, intentFilter);
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        Logger2.info("ScanService", "onDestroy");
        BaseScanner baseScanner = this.scanner;
        if (baseScanner != null) {
            baseScanner.destroy();
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            super.onStartCommand(intent, flags, startId);
            // The intent is saved before the scanner call so it can be replayed later. Any
            // exception is dropped, and the result is START_STICKY either way.
            if (intent != null) {
                this.intent = intent;
                this.scanner.onStartCommand(intent);
                return 1;
            }
        } catch (Exception unused) {
        }
        return 1;
    }
}
