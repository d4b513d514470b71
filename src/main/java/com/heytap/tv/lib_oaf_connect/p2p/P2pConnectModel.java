/*
 * Joins the P2P group of a device that has already paired, through the accessory library's
 * P2pManager singleton, and remembers each joined device in ConnectedDeviceStore so a later pair
 * can go direct. The constructor starts the manager asynchronously and loads the saved list.
 * joinP2p looks the target up among the manager's connected devices by id and hands the match to
 * joinP2pGroup on a worker thread, which sets currentDevice, joins, reports onDeviceJoined and
 * saves the device. disconnect and getP2pState both work from currentDevice, so they do nothing or
 * return 0 until a join has set it.
 */
package com.heytap.tv.lib_oaf_connect.p2p;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.IP2pCallback;
import com.heytap.accessory.discovery.P2pManager;

import java.util.List;

/**
 * P2P connect
 */

public class P2pConnectModel {

    /**
     * Last device handed to joinP2pGroup; read by disconnect and getP2pState. It is written on a
     * worker thread.
     */
    public DeviceInfo currentDevice;
    /**
     * In-memory copy of the saved list. PairManager also removes entries from it directly after a
     * failed direct pair.
     */
    public List<ConnectedDevice> connectedDevices;
    public ConnectedDeviceStore deviceStore;
    public P2pManager p2pManager;
    private ConnectResultCallback callback;
    private Context context;
    /**
     * Network name stored with each newly joined device; PairManager replaces it with setSsid
     * before each join it starts.
     */
    private String ssid;


    /**
     * P2P connect model init
     *
     * @param context  context
     * @param listener listener
     * @param ssid     ssid
     */
    public P2pConnectModel(Context context, ConnectResultCallback listener, String ssid) {
        this.ssid = ssid;
        p2pManager = P2pManager.getInstance();
        callback = listener;
        this.context = context;
        try {
            Log.d("P2pConnectModel", "initP2pManager: ");
            // Initialisation is asynchronous and onInited only logs, so nothing in this class
            // waits for it before calling the manager.
            p2pManager.initAsync(context, new IP2pCallback() {
                @Override
                public void onStateChange(DeviceInfo deviceInfo, int oldState, int newState) {
                    Log.d("P2pConnectModel", "onStateChange: i: " + oldState + "    i1: " + newState);
                    // leave the P2P group when the state becomes 2
                    if (newState == 2) {
                        disconnect();
                    }
                }
            }, new IManagerCallback() {
                @Override
                public void onInited() {
                    Log.d("P2pConnectModel", "onInited: i: ");
                }

                @Override
                public void onReleased() {
                    Log.d("P2pConnectModel", "onReleased: i: ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("P2pConnectModel", "P2pConnectModel: " + e.getMessage());
            // A failure here is reported as error 1, but construction goes on, so the store and
            // the saved list are still set up.
            if (listener != null) {
                listener.onConnectError(1, e.getLocalizedMessage());
            }
        }
        if (deviceStore == null) {
            deviceStore = new ConnectedDeviceStore();
        }
        if (connectedDevices == null) {
            // load the saved device list
            connectedDevices = deviceStore.loadDevices(context);
        }

        Log.d("P2pConnectModel", "P2pConnectModel " + ssid + "   " + connectedDevices);
    }

    private void saveDevice(ConnectedDevice device) {

        if (connectedDevices != null) {
            for (int i = 0; i < connectedDevices.size(); i++) {
                // Records are unique by tag: a device already in the list is not added again and
                // the file is not rewritten, so its first saved ssid is kept.
                if (connectedDevices.get(i).getTag().equals(device.getTag())) {
                    return;
                }
            }
            connectedDevices.add(device);
            // The whole list is rewritten each time; this runs on an AsyncTask worker thread.
            deviceStore.saveDevices(context, connectedDevices);
        }
    }


    private void joinP2pGroup(DeviceInfo deviceInfoTarget, DeviceInfo p2pDeviceInfo) {
        try {
            Log.d("P2pConnectModel", "joinP2p: ");
            // Set before joining, so it stays set even if joinP2p throws below.
            currentDevice = deviceInfoTarget;
            p2pManager.joinP2p(p2pDeviceInfo);
            if (callback != null) {
                // Fires as soon as the joinP2p call returns without throwing, before the device is
                // saved.
                callback.onDeviceJoined(deviceInfoTarget);
            }
            if (deviceInfoTarget != null) {
                // The model id is stored as hex text to fit the String field; PairManager turns it
                // back into bytes with HexUtils.hexToBytes for a direct pair.
                final ConnectedDevice device = new ConnectedDevice(deviceInfoTarget.getTag(), ssid, HexUtils.bytesToHex(deviceInfoTarget.getModelId()));
                AsyncTask.execute(() -> saveDevice(device));

            }
        } catch (Exception e) {
            e.printStackTrace();
            //joinP2p  error
            if (callback != null) {
                // Join failures report code 0, unlike the list-read failure in joinP2p, which
                // reports 1.
                callback.onConnectError(0, e.getLocalizedMessage());
            }
        }
    }

    /**
     * disconnect device
     */
    public void disconnect() {
        // With no current device there is nothing to leave, so the call does nothing; a
        // RemoteException from leaveP2p is only logged.
        if (p2pManager != null && currentDevice != null) {
            try {
                p2pManager.leaveP2p(currentDevice);

                Log.d("P2pConnectModel", "disconnect: leaveP2p");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * connect state
     *
     * @return result
     */
    public int getP2pState() {


        // Connected means the current device's tag appears in the manager's connected list. The
        // method returns 1 for that and 0 in every other case, including a missing device, manager
        // or list, or a remote error.
        boolean connected = false;
        try {
            if (currentDevice == null) {
                Log.d("OPTVRouter", "mCurrentConnectDevice is null");
                return 0;
            }
            if (p2pManager == null) {
                return 0;
            }

            Log.d("P2pConnectModel", "start  getP2pState: ");
            List<DeviceInfo> p2pDeviceInfos = p2pManager.getConnectedDevices();
            if (p2pDeviceInfos == null) {
                return 0;
            }
            for (int i = 0; i < p2pDeviceInfos.size(); i++) {
                if (currentDevice.getTag().equals(p2pDeviceInfos.get(i).getTag())) {
                    connected = true;
                }
            }
            Log.d("P2pConnectModel", "end  getP2pState: ");
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }


        if (connected) {
            return 1;
        }
        return 0;


    }


    /**
     *
     * @param deviceInfo device info
     */
    public void joinP2p(DeviceInfo deviceInfo) {
        // Finds the target in the manager's connected list by comparing HexUtils.bytesToHex of the device ids,
        // ignoring case. Entries without an id are skipped. A null or empty list reports error 4.
        // If nothing matches, no callback fires. Only the first match is joined, on a worker
        // thread.
        try {
            Log.d("P2pConnectModel", "start joinP2p: ");
            List<DeviceInfo> p2pDeviceInfos = p2pManager.getConnectedDevices();

            if (p2pDeviceInfos == null || p2pDeviceInfos.size() == 0) {
                Log.d("P2pConnectModel", "p2pDeviceInfos: " + p2pDeviceInfos);
                if (callback != null) {
                    callback.onConnectError(4, "p2p device list null");
                }
                return;
            }

            //to found  connected deviceInfo
            for (DeviceInfo p2pDeviceInfo : p2pDeviceInfos) {


                byte[] deviceId = p2pDeviceInfo.getDeviceId();
                if (deviceId == null) {
                    Log.e("P2pConnectModel", "got null device id, continue...");
                    continue;
                }
                String deviceIdString = HexUtils.bytesToHex(deviceId);
                Log.i("P2pConnectModel", "deviceInfo - the device id: " + deviceIdString);
                if (HexUtils.bytesToHex(deviceInfo.getDeviceId()).equalsIgnoreCase(deviceIdString)) {

                    // deviceInfo is the paired device and p2pDeviceInfo the manager's entry for
                    // it: joinP2pGroup joins with the manager's entry but reports and saves the
                    // paired device.
                    AsyncTask.execute(() -> joinP2pGroup(deviceInfo, p2pDeviceInfo));
                    break;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            //get p2p device list error
            if (callback != null) {
                callback.onConnectError(1, e.getLocalizedMessage());
            }
        }
    }

    /**
     * set ssid
     *
     * @param ssid ssid
     * @return this
     */
    public P2pConnectModel setSsid(String ssid) {
        // Affects only devices saved by later joins; returns this so calls can be chained.
        this.ssid = ssid;
        return this;
    }

}
