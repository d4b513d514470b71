/*
 * Drives pairing with an accessory device through the library's CentralManager, then hands the
 * paired device to P2pConnectModel to join its P2P group. pair looks the device's tag up in the
 * saved list: a known record with an ssid leads to directPair, and anything else to startPair with
 * a full pair setting, while pairIndirect always does the full pair. Results come back through the
 * IPairCallback and IDirectCallback methods here. They report errors to the ConnectResultCallback,
 * fall back from a failed direct pair to a full pair using pendingDevice, and on success call
 * joinP2p. The instance is a lazily created singleton whose callback must be set before pairing
 * starts.
 */
package com.heytap.tv.lib_oaf_connect.p2p;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.bean.PairSetting;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IDirectCallback;
import com.heytap.accessory.discovery.IPairCallback;

/**
 * Device pair Manager
 */

public class PairManager implements IPairCallback, IDirectCallback {
    /**
     * Created by the first getInstance call; all state below is shared by every caller.
     */
    private static PairManager instance;
    /**
     * Returned unchanged from onPairTypeReceived; setPairType replaces it.
     */
    private int pairType = 8192;
    private ConnectResultCallback callback;
    /**
     * Created on the first pair start, or in onPairSuccess if still missing, and then kept, so its
     * saved list and current device carry over from one pair to the next.
     */
    private P2pConnectModel p2pModel;
    /**
     * Saved by pair and pairIndirect for the callbacks: the fallback call to pairIndirect and
     * creating the model in onPairSuccess both use it.
     */
    private Context context;
    /**
     * Device from pair(), kept so a failed direct pair can fall back to a full pair. It is cleared
     * when a pair succeeds or fails, or when cancelPair completes.
     */
    private DeviceInfo pendingDevice = null;

    private PairManager() {

    }

    /**
     * get PairManager
     *
     * @return singleton PairManager
     */
    public static PairManager getInstance() {
        if (instance == null) {
            instance = new PairManager();
        }
        return instance;
    }


    /**
     * set callback
     *
     * @param callback callback
     * @return this
     */
    public PairManager setCallback(ConnectResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * start pair, or pair directly with a saved device
     *
     * @param context     context
     * @param deviceInfo  device info
     */
    private void startPair(Context context, DeviceInfo deviceInfo) {
        // Without a callback nothing starts and nothing is reported, so setCallback must be called
        // before pair.
        if (callback == null) {
            Log.d("PairManager", "mIP2PPairIResultCallBack = null ");
            return;
        }
        if (p2pModel == null) {
            // The ssid starts empty; onPairSuccess sets the real one before joining.
            p2pModel = new P2pConnectModel(context, callback, "");
        }
        Log.d("PairManager", "startPair device: " + deviceInfo);
        // A saved record with a non-empty ssid leads to a direct pair; anything else leads to a
        // full pair. deviceInfo must not be null here.
        ConnectedDevice device = p2pModel.deviceStore.findDeviceByTag(deviceInfo.getTag(), p2pModel.connectedDevices);

        if (device == null) {
            Log.d("PairManager", "startPair: ");
            PairSetting.Builder builder = new PairSetting.Builder();

            builder.setGoIntent((byte) 1);

            PairSetting setting = builder.build();
            try {
                Log.d("PairManager", "startPair: " + deviceInfo);

                CentralManager.getInstance().startPair(setting, deviceInfo, this);
            } catch (DiscoveryException e) {
                e.printStackTrace();
                Log.d("PairManager", "startPair  DiscoveryException " + e.getLocalizedMessage());
                Bundle failure = new Bundle();
                failure.putString("key_msg_pair_info", e.getLocalizedMessage());
                // A failure to start goes through the same onPairFailure path as a callback
                // failure. The bundle has no error code, so getInt gives 0.
                onPairFailure(deviceInfo, failure);
            }
        } else {
            Log.d("PairManager", "directConnect: " + device);
            // Connection info is rebuilt from the saved record. The model id goes through
            // HexUtils.hexToBytes because it was stored through HexUtils.bytesToHex.
            DirectPairInfo info = new DirectPairInfo();
            info.setModelId(HexUtils.hexToBytes(device.getModelId()));
            info.setSsid(device.getSsid());
            try {
                Log.d("PairManager", "begin to  directConnect: ");
                CentralManager.getInstance().directPair(info, this);
            } catch (DiscoveryException e) {
                e.printStackTrace();
                // If directPair cannot even start, fall straight back to a full pair on this same
                // worker thread.
                startPairIndirect(context, deviceInfo);
            }

        }
    }


    /**
     * deal with pairIndirect
     *
     * @param context     context
     * @param deviceInfo  device info
     */
    private void startPairIndirect(Context context, DeviceInfo deviceInfo) {
        if (callback == null) {
            Log.d("PairManager", "mIP2PPairIResultCallBack = null ");
            return;
        }
        if (p2pModel == null) {
            p2pModel = new P2pConnectModel(context, callback, "");
        }

        PairSetting.Builder builder = new PairSetting.Builder();

        builder.setGoIntent((byte) 1);

        PairSetting setting = builder.build();
        try {
            Log.d("PairManager", "startPairIndirect: " + deviceInfo);
            CentralManager.getInstance().startPair(setting, deviceInfo, this);
        } catch (DiscoveryException e) {
            e.printStackTrace();
            Log.d("PairManager", "startPairIndirect  DiscoveryException " + e.getLocalizedMessage());
            Bundle failure = new Bundle();
            failure.putString("key_msg_pair_info", e.getLocalizedMessage());
            onPairFailure(deviceInfo, failure);
        }

    }

    /**
     * cancel pair
     *
     * @param deviceInfo deviceInfo
     */
    public void cancelPair(DeviceInfo deviceInfo) {
        try {
            // pendingDevice is cleared only if cancelPair does not throw.
            CentralManager.getInstance().cancelPair(deviceInfo);
            pendingDevice = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * disconnect device
     */
    public void disconnect() {
        if (p2pModel != null) {
            p2pModel.disconnect();
        }

    }

    /**
     * get device state
     *
     * @return result
     */
    public int getP2pState() {
        if (p2pModel == null) {
            // 0 means not connected, including before any pair has created the model.
            return 0;
        }
        return p2pModel.getP2pState();
    }

    /**
     * set pair type
     *
     * @param pairType pair type
     * @return this
     */
    public PairManager setPairType(int pairType) {
        this.pairType = pairType;
        return this;
    }

    /**
     * start to pair
     *
     * @param deviceInfo device
     * @param context    context
     */
    public void pair(DeviceInfo deviceInfo, Context context) {
        if (context == null) {
            Log.d("PairManager", "context  is null ");
            return;
        }

        // Remembered before the worker starts, so a failed direct pair can retry with a full pair.
        pendingDevice = deviceInfo;
        this.context = context;
        // The pair runs on AsyncTask's shared executor, off the caller's thread.
        AsyncTask.execute(() -> startPair(context, deviceInfo));
    }

    /**
     * start to pairIndirect
     *
     * @param deviceInfo device
     * @param context    context
     */
    public void pairIndirect(DeviceInfo deviceInfo, Context context) {
        if (context == null) {
            Log.d("PairManager", "context  is null ");
            return;
        }
        this.context = context;
        // pendingDevice is left as it is, so any value set by an earlier pair call stays in place
        // during this attempt.
        AsyncTask.execute(() -> startPairIndirect(context, deviceInfo));
    }


    @Override
    public byte[] onPairData(DeviceInfo deviceInfo, Bundle bundle) {

        Log.d("PairManager", "onPairData: ");

        // fixed pair data
        return "1234".getBytes();
    }

    @Override
    public void onPairFailure(DeviceInfo deviceInfo, Bundle bundle) {
        // Error code and reason come from the bundle; a missing code reads as 0. Any current P2P
        // group is left afterwards.
        int errorCode = bundle.getInt("key_msg_error_code");
        String reason = bundle.getString("key_msg_pair_info");
        if (callback != null) {
            callback.onConnectError(errorCode, reason);
        }

        if (p2pModel != null) {
            p2pModel.disconnect();
        }
        Log.d("PairManager", "onPairFailure: deal with errCode: " + errorCode);
        // Clearing it ends the attempt, so a later direct-pair failure will not start another full
        // pair.
        pendingDevice = null;
    }


    @Override
    public void onPairSuccess(DeviceInfo deviceInfo, Bundle bundle) {


        int pairTypeReceived = deviceInfo.getPairedType();
        Log.d("PairManager", "onPairSuccess: " + pairTypeReceived + "   " + deviceInfo.getConnectType() + "   " + deviceInfo.getP2pIp());
        // The bits are tested in order, so a value with several bits set takes only the first
        // matching branch; only the bit-2 branch joins a group, and the other two only log.
        if ((pairTypeReceived & 2) != 0) {
            String ssid = bundle.getString("extra_ssid");
            if (p2pModel == null) {
                p2pModel = new P2pConnectModel(context, callback, ssid);
            }

            // setSsid is needed even for an existing model, whose ssid may still be the empty one
            // from startPair. The value comes from the bundle key extra_ssid.
            p2pModel.setSsid(ssid);


            p2pModel.joinP2p(deviceInfo);
            Log.d("PairManager", "onPairSuccess: p2p");
        } else if ((pairTypeReceived & 1) != 0) {
            Log.d("PairManager", "onPairSuccess: bt");

        } else if ((pairTypeReceived & 4) != 0) {
            Log.d("PairManager", "onPairSuccess: ble");
        }

        pendingDevice = null;


    }

    @Override
    public int onPairTypeReceived(DeviceInfo deviceInfo, Bundle bundle) {
        // The received channel type, 2 if absent, is only logged; the reply is always the
        // configured pairType.
        int mChannelTypeReceived = bundle.getInt("key_msg_type_pair_type_received", 2);

        Log.d("PairManager", "onPairTypeReceived: " + pairType + "    " + mChannelTypeReceived);
        return pairType;
    }


    @Override
    public void onPairFailure(DeviceInfo device, Message message) {
        if (message.getBundle() != null) {
            Bundle b = message.getBundle();

            Log.d("PairManager", "onPairFailure: " + b.getInt("key_msg_error_code") + "   " + b.getString("key_msg_pair_info"));

            // forget the saved device so the next attempt does a full pair
            if (p2pModel != null) {
                if (p2pModel.connectedDevices != null) {
                    for (int i = 0; i < p2pModel.connectedDevices.size(); i++) {
                        if (device.getTag() != null && device.getTag().equals(p2pModel.connectedDevices.get(i).getTag())) {
                            // Only the in-memory list changes. p2p.txt is not rewritten here, so
                            // the record returns when a new model loads the file. Nothing is
                            // removed when the message has no bundle.
                            p2pModel.connectedDevices.remove(i);
                            Log.d("PairManager", "onPairFailure: remove  now  devices");
                            break;
                        }
                    }
                }
            }

        }
        Log.d("PairManager", "directPair   onPairFail  " + device.getTag());

        // Falls back to a full pair for the device from pair(). pendingDevice is not cleared here;
        // the full pair's result callbacks clear it.
        if (pendingDevice != null) {
            pairIndirect(pendingDevice, context);
        }
    }

    @Override
    public void onPairSuccess(DeviceInfo device, Message message) {
        Log.d("PairManager", "directPair   onPairSuccess " + device.getTag());
        pendingDevice = null;

        if (callback != null) {
            // The model normally already exists, because startPair creates it before calling
            // directPair.
            if (p2pModel != null) {
                // joinP2p matches this device by id among the manager's connected devices. With no
                // callback set, the join is skipped.
                p2pModel.joinP2p(device);
                Log.d("PairManager", "directPair   onPairSuccess   join P2pGroup");
            }

        }
    }

}
