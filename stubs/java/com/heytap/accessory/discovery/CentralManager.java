package com.heytap.accessory.discovery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.heytap.accessory.api.ICentralService;
import com.heytap.accessory.api.IDirectPairCallback;
import com.heytap.accessory.api.IDisPairCallback;
import com.heytap.accessory.api.IDisScanCallback;
import com.heytap.accessory.api.IDiscoveryNativeService;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.FastPairVersion;

/**
 * Stand-in for the accessory SDK's central manager (outside code that is not served): the app's
 * side of scanning and pairing, handed on to the fast pair core's central service of this process
 * (ScanService / ScanServiceNative); found devices reach the app on its main thread. A call before
 * initAsync has connected throws DiscoveryException, as does a call the core refuses (its non-zero
 * result code is the message).
 */
public final class CentralManager {
    private static final CentralManager INSTANCE = new CentralManager();
    private volatile ICentralService service;
    /** Found devices go to the app on its main thread, where its screens take them. */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private CentralManager() {
    }

    public static CentralManager getInstance() {
        return INSTANCE;
    }

    public void initAsync(Context context, IManagerCallback callback) throws SdkUnsupportedException {
        CoreConnection.bind(context, new CoreConnection.Listener() {
            @Override
            public void onConnected(IDiscoveryNativeService binder) throws RemoteException {
                service = binder.getCentralService();
                callback.onInited();
            }

            @Override
            public void onDisconnected() {
                service = null;
                callback.onReleased();
            }
        });
    }

    private ICentralService requireService() throws DiscoveryException {
        ICentralService current = service;
        if (current == null) {
            throw new DiscoveryException("central manager is not initialized");
        }
        return current;
    }

    private static void check(int result) throws DiscoveryException {
        if (result != 0) {
            throw new DiscoveryException("error code " + result);
        }
    }

    public void startScan(ScanSetting setting, Bundle filters, IScanCallback callback) throws DiscoveryException {
        try {
            check(requireService().startScan(setting, filters, new IDisScanCallback.Stub() {
                @Override
                public void onDeviceFound(DeviceInfo deviceInfo) {
                    mainThread.post(() -> callback.onDeviceFound(deviceInfo));
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            }));
        } catch (RemoteException e) {
            throw new DiscoveryException(e.getMessage());
        }
    }

    public void cancelScan() throws DiscoveryException {
        try {
            requireService().reset();
        } catch (RemoteException e) {
            throw new DiscoveryException(e.getMessage());
        }
    }

    /**
     * The core asks for authentication data ("key_msg_auth_mode") or for the pair type
     * ("key_msg_type_pair_type_received") in the message; the app's answer is written back into it.
     */
    public void startPair(PairSetting setting, DeviceInfo deviceInfo, IPairCallback callback) throws DiscoveryException {
        try {
            check(requireService().startPairing(setting, deviceInfo, new IDisPairCallback.Stub() {
                @Override
                public void onPairRequest(DeviceInfo device, Message message) {
                    Bundle bundle = message.getBundle();
                    if (bundle.containsKey("key_msg_auth_mode")) {
                        bundle.putByteArray("key_msg_auth_data", callback.onPairData(device, bundle));
                    } else {
                        bundle.putInt("key_msg_type_pair_type_received", callback.onPairTypeReceived(device, bundle));
                        bundle.putInt("sdk_version", FastPairVersion.getVersionCode());
                    }
                }

                @Override
                public void onPairSuccess(DeviceInfo device, Message message) {
                    callback.onPairSuccess(device, message.getBundle());
                }

                @Override
                public void onPairFailure(DeviceInfo device, Message message) {
                    callback.onPairFailure(device, message.getBundle());
                }
            }));
        } catch (RemoteException e) {
            throw new DiscoveryException(e.getMessage());
        }
    }

    public void directPair(DirectPairInfo info, IDirectCallback callback) throws DiscoveryException {
        try {
            check(requireService().startDirectPair(info, new IDirectPairCallback.Stub() {
                @Override
                public void onPairSuccess(DeviceInfo device, Message message) {
                    callback.onPairSuccess(device, message);
                }

                @Override
                public void onPairFailure(DeviceInfo device, Message message) {
                    callback.onPairFailure(device, message);
                }
            }));
        } catch (RemoteException e) {
            throw new DiscoveryException(e.getMessage());
        }
    }

    public void cancelPair(DeviceInfo deviceInfo) throws DiscoveryException {
        try {
            requireService().syncDeviceInfo(deviceInfo);
        } catch (RemoteException e) {
            throw new DiscoveryException(e.getMessage());
        }
    }
}
