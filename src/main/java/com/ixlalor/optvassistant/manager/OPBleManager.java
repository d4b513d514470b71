/*
 * Finds nearby TVs over BLE and connects to one, reporting results to a single listener on the
 * main thread. Scan and connect requests run on a dedicated worker thread through BleHandler:
 * message 1 starts a scan and message 2 connects. When the remote service connects, its callback
 * is registered and a scan is queued. Events from the remote service or the local TvBleManager
 * scan are reposted to the main handler. connect arms a five-second timeout on that handler, which
 * a connection event or cancelScan removes.
 */
package com.ixlalor.optvassistant.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.utils.BluetoothUtils;
import com.ixlalor.tv.ble.BleDevice;
import com.ixlalor.tv.ble.BleScanCallback;
import com.ixlalor.tv.ble.IConnectTVCallBack;
import com.ixlalor.tv.ble.IConnectTVService;
import com.ixlalor.tv.ble.TvBleManager;
import com.ixlalor.tv.util.TvLog;

import java.lang.ref.WeakReference;

public class OPBleManager {
    private static final String TAG = OPBleManager.class.getSimpleName();
    /**
     * Main-thread queue for listener calls. It also holds the connect timeout, so clearing it with
     * a null token drops both.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler;
    private Context appContext;
    private IConnectTVService tvService;
    private boolean serviceBound = false;
    private OPTVDevice currentDevice;
    private HandlerThread handlerThread;
    private DeviceListener callback;
    private boolean tvcastInstalled = false;
    private TvBleManager tvBleManager;
    private boolean scanning = false;

    /**
     * The application context is kept so the manager does not pin an Activity. The worker thread
     * starts here and runs until cancelScan or release quits it.
     */
    public OPBleManager(Context context) {
        appContext = context.getApplicationContext();
        tvcastInstalled = isTvCastInstalled(context);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        workerHandler = new BleHandler(handlerThread.getLooper(), this);
    }

    /**
     * Holds the manager weakly so queued messages don't keep it alive. Once the manager is
     * collected, messages are logged and dropped.
     */
    private static final class BleHandler extends Handler {
        private final WeakReference<OPBleManager> managerRef;

        public BleHandler(Looper looper, OPBleManager manger) {
            super(looper);
            managerRef = new WeakReference<>(manger);
        }

        @Override
        public void handleMessage(Message msg) {
            final OPBleManager bleManager = managerRef.get();
            if (bleManager == null) {
                TvLog.logError(TAG, "bleManager==null");
                return;
            }
            switch (msg.what) {
                case 1:
                    bleManager.startBleScan();
                    break;
                case 2:
                    BleDevice device = (BleDevice) msg.obj;
                    bleManager.connectDevice(device);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the worker thread and does nothing until the service is connected. A RemoteException
     * is only printed, which leaves the connect timeout to report failure.
     */
    private void connectDevice(BleDevice device) {
        if (tvService != null) {
            try {
                tvService.connect(device);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TvLog.logDebug(TAG, "onServiceConnected");
            serviceBound = true;
            // registerCallback and the scan request share one try, so if registration throws, no
            // scan is queued.
            tvService = IConnectTVService.Stub.asInterface(service);
            try {
                tvService.registerCallback(tvCallBack);
                workerHandler.obtainMessage(1).sendToTarget();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TvLog.logDebug(TAG, "onServiceDisconnected");
            // Clearing tvService makes later connect and disconnect calls do nothing until the
            // service connects again.
            tvService = null;
            serviceBound = false;
        }
    };

    private IConnectTVCallBack.Stub tvCallBack = new IConnectTVCallBack.Stub() {

        @Override
        public void onDeviceFound(final BleDevice device) throws RemoteException {
            // Binder callbacks arrive off the main thread, so each event is reposted before it
            // touches the listener.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDeviceFound(device);
                    }
                }
            });
        }

        @Override
        public void onConnectStateChanged(final boolean connected) throws RemoteException {
            // Clearing the main queue cancels the pending connect timeout, so a real result is
            // never followed by a false failure. It also drops any device-found posts still
            // waiting.
            mainHandler.removeCallbacksAndMessages(null);
            TvLog.logDebug(TAG, "onShareWifiResult:" + connected);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onConnectResult(connected, currentDevice);
                    }
                }
            });
        }
    };


    /**
     * Runs on the worker thread. The TvBleManager singleton is set up and given a callback only on
     * the first call. Later calls just start the scan again.
     */
    private void startBleScan() {
        if (tvBleManager == null) {
            tvBleManager = TvBleManager.getInstance();
            tvBleManager.init(appContext);
            tvBleManager.setScanCallback(new BleScanCallback() {
                @Override
                public void onDeviceFound(final BleDevice device) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onDeviceFound(device);
                            }
                        }
                    });
                }

                @Override
                public void onConnectStateChanged(final boolean connected) {
                    // Clears the main queue and the timeout in the same way as the remote callback
                    // above.
                    mainHandler.removeCallbacksAndMessages(null);
                    TvLog.logDebug(TAG, "onShareWifiResult:" + connected);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onConnectResult(connected, currentDevice);
                            }
                        }
                    });
                }

            });
        }
        scanning = true;
        tvBleManager.startScan(null);
    }

    /**
     * Acts only when the service is bound. disconnect and unregisterCallback share one try, so a
     * failed disconnect skips unregistering. The worker thread then quits, so later scan or
     * connect messages are not handled.
     */
    private void release() {
        if (serviceBound) {
            if (tvService != null) {
                try {
                    tvService.disconnect();
                    tvService.unregisterCallback(tvCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            handlerThread.quitSafely();
            appContext.unbindService(serviceConnection);
        }
    }

    public void cancelScan(boolean release) {
        TvLog.logDebug(TAG, "cancelScan exit:" + release);
        // Clearing currentDevice and the main queue means a pending timeout or device post cannot
        // reach the listener after cancelling.
        currentDevice = null;
        scanning = false;
        mainHandler.removeCallbacksAndMessages(null);
        // With tvcast installed, release=false only drops the connection and keeps the binding.
        // Without tvcast, on release the worker thread is quit. Either way the scan is stopped.
        if (tvcastInstalled) {
            if (release) {
                release();
            } else {
                if (tvService != null) {
                    try {
                        tvService.disconnect();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (release) {
                handlerThread.quitSafely();
            }
        }
        if (tvBleManager != null) {
            tvBleManager.stopScan();
        }
    }

    /**
     * Example: connect at time 0 posts the timeout for 5000 ms. If a connection event arrives at 2
     * s, it clears the timeout and reports the real result. Otherwise, at 5 s the listener gets
     * false with this device. The BLE device is then sent to the worker thread as message 2.
     */
    public void connect(OPTVDevice device) {
        currentDevice = device;
        TvLog.logDebug(TAG, "start connect");
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TvLog.logDebug(TAG, "connect time out");
                if (callback != null) {
                    callback.onConnectResult(false, currentDevice);
                }
            }
        }, 5000);
        workerHandler.obtainMessage(2, device.getBleDevice()).sendToTarget();
    }

    public boolean isTvCastInstalled(Context context) {
        // getPackageInfo throws NameNotFoundException for a package that is absent, and that case
        // maps to false. The constructor reads the result once.
        PackageManager packageManager = context.getPackageManager();
        boolean ret;
        try {
            packageManager.getPackageInfo("com.ixlalor.tvcast", PackageManager.GET_ACTIVITIES);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }

    public boolean isBluetoothEnabled() {
        return BluetoothUtils.isBluetoothEnabled(appContext);
    }

    /**
     * Reflects requests only. It is set true when a scan starts and false on cancelScan, and no
     * scan-finished event changes it.
     */
    public boolean isScanning() {
        return scanning;
    }

    public void setCallback(DeviceListener callback) {
        this.callback = callback;
    }

}
