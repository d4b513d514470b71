package com.heytap.accessory.discovery;

import android.content.Context;
import android.os.RemoteException;

import com.heytap.accessory.api.IDiscoveryNativeService;
import com.heytap.accessory.api.IWifiP2pChangeReceiver;
import com.heytap.accessory.api.IWifiP2pService;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.SdkUnsupportedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the accessory SDK's P2P manager (outside code that is not served): the app's side
 * of the Wi-Fi P2P groups of paired devices, handed on to the core's P2P service of this process
 * (WifiP2pServiceNative). Before initAsync has connected, calls throw RemoteException.
 */
public final class P2pManager {
    private static final P2pManager INSTANCE = new P2pManager();
    private volatile IWifiP2pService service;

    private P2pManager() {
    }

    public static P2pManager getInstance() {
        return INSTANCE;
    }

    public void initAsync(Context context, IP2pCallback p2pCallback, IManagerCallback callback) throws SdkUnsupportedException {
        CoreConnection.bind(context, new CoreConnection.Listener() {
            @Override
            public void onConnected(IDiscoveryNativeService binder) throws RemoteException {
                IWifiP2pService p2pService = binder.getWifiP2pService();
                p2pService.registerReceiver(new IWifiP2pChangeReceiver.Stub() {
                    @Override
                    public void onStateChange(DeviceInfo deviceInfo, int oldState, int newState) {
                        p2pCallback.onStateChange(deviceInfo, oldState, newState);
                    }
                });
                service = p2pService;
                callback.onInited();
            }

            @Override
            public void onDisconnected() {
                service = null;
                callback.onReleased();
            }
        });
    }

    private IWifiP2pService requireService() throws RemoteException {
        IWifiP2pService current = service;
        if (current == null) {
            throw new RemoteException("p2p manager is not initialized");
        }
        return current;
    }

    public List<DeviceInfo> getConnectedDevices() throws RemoteException {
        List<DeviceInfo> devices = requireService().getDeviceList();
        return devices != null ? devices : new ArrayList<>();
    }

    /**
     * Joins the P2P group of the device; the core counts the app as one more user of the group.
     */
    public void joinP2p(DeviceInfo deviceInfo) throws RemoteException {
        requireService().getDeviceToken(deviceInfo);
    }

    public void leaveP2p(DeviceInfo deviceInfo) throws RemoteException {
        requireService().updateDevice(deviceInfo);
    }
}
