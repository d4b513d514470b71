/*
 * Client side of a Messenger link to a service in the separate tvcast package. connect binds by
 * action and package; on connection it sends message 0 with the device name and replyMessenger so
 * the service can answer. Replies arrive on replyHandler on the main thread: 0 reports whether
 * mirroring is open, 4 gives the cast result, and 5 brings a device list that is shown in a
 * dialog, whose choice goes back as message 6. stopCasting, resumeCasting and disconnect send 2, 3
 * and 1. Outcomes reach the single CastStateListener.
 */
package com.ixlalor.optvassistant.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.tv.OPCastDevice;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

public class TvCastClient {

    private static final String TAG = "TvCastClient";

    private Context context;
    private String deviceName;
    private CastStateListener stateListener;
    private Messenger serviceMessenger; //server的信使
    private Messenger replyMessenger; //client的信使，作为回调
    /**
     * bound is true from onServiceConnected until disconnect or onServiceDisconnected.
     * bindRequested is true only when bindService returned true, and only then is unbindService
     * called.
     */
    private boolean bound = false;
    private boolean bindRequested = false;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            TvLog.logDebug(TAG, "onServiceConnected");
            serviceMessenger = new Messenger(iBinder);
            bound = true;
            // Message 0 registers this client: the device name travels in the Bundle, and replyTo
            // lets the service answer through replyHandler.
            Message msg1 = Message.obtain(null, 0);
            Bundle didntb = new Bundle();
            didntb.putString("devname", deviceName);
            msg1.setData(didntb);
            msg1.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            TvLog.logDebug(TAG, "onServiceDisconnected fail");
            // bindRequested stays true, so connect will not bind again. The binding remains, and
            // onServiceConnected runs again and resends message 0 if the service comes back.
            serviceMessenger = null;
            bound = false;
        }
    };

    public TvCastClient(Context context, String deviceName) {
        this.context = context;
        this.deviceName = deviceName;
        // Field initializers run before this body, so replyHandler already exists when it is
        // wrapped here.
        replyMessenger = new Messenger(replyHandler);
    }

    public static int getAppVersionCode(Context context) {
        // Stays -1 when the tvcast package is not installed.
        int versionCode = -1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.ixlalor.tvcast", 1);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static boolean isTvCastInstalled(Context context) {
        // Counts as installed unless the package lookup throws NameNotFoundException.
        boolean installed = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.ixlalor.tvcast", 1);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private Handler replyHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            TvLog.logDebug(TAG, "handleMessage:" + msg);
            Bundle msgb;
            switch (msg.what) {
                case 0:
                    msgb = msg.getData();
                    boolean isopen = msgb.getBoolean("mirror_state");
                    TvLog.logDebug(TAG, "isopen:" + isopen);
                    if (stateListener != null) {
                        stateListener.onOpenState(isopen);
                    }
                    break;
                case 4:
                    msgb = msg.getData();
                    boolean result = msgb.getBoolean("mirror_state");
                    TvLog.logDebug(TAG, "cast result:" + result);
                    if (stateListener != null) {
                        stateListener.onCastResult(result);
                    }
                    break;
                case 5:
                    msgb = msg.getData();
                    // The class loader must be set before reading the parcelable list, or the
                    // Bundle cannot unmarshal OPCastDevice.
                    msgb.setClassLoader(TvCastClient.class.getClassLoader());
                    ArrayList<OPCastDevice> obj = msgb.getParcelableArrayList("cast_list");
                    TvLog.logDebug(TAG, "CAST_MORE_DEV object:" + obj);
                    showDeviceDialog(obj);
            }
        }
    };

    /**
     * Lets the user pick one of several devices. Cancelling the dialog reports
     * onCastResult(false), so the listener always gets an outcome.
     */
    private void showDeviceDialog(final ArrayList<OPCastDevice> devices) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_cast,
                null);
        ListView deviceListView = (ListView) contentView.findViewById(R.id
                .device_list_view);
        deviceListView.setAdapter(new CastDeviceAdapter(context, devices));

        boolean isNightMode = WifiApHelper.isNightMode(context);
        final OPAlertDialog dialog = new OPAlertDialog.Builder(context)
                .setTitle(R.string.op_hint_connected_more_device)
                .setView(contentView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (null != stateListener) {
                            stateListener.onCastResult(false);
                        }
                    }
                })
                .setOnlyDarkTheme(isNightMode)
                .create();
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the device list counts as a cancel and reports false; in both
                // branches the dialog is then dismissed.
                if (position < devices.size()) {
                    selectDevice(position);
                } else {
                    // 选中取消
                    if (null != stateListener) {
                        stateListener.onCastResult(false);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static boolean isSupported(Context context) {
        int versionCode = getAppVersionCode(context);
        // Example: -1 (not installed) or 1 gives false; 2 or higher gives true.
        if (versionCode < 2) {
            return false;
        }
        return true;
    }

    public void stopCasting() {

        // When not connected, failure is reported at once so the caller is not left waiting for a
        // reply.
        if (serviceMessenger != null) {
            Message msg = Message.obtain(null, 2);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (stateListener != null) {
                stateListener.onCastResult(false);
            }
        }
    }

    public void resumeCasting() {
        // When not connected this does nothing and notifies no one.
        if (serviceMessenger != null) {
            Message msg = Message.obtain(null, 3);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void selectDevice(int which) {
        if (serviceMessenger != null) {
            // The chosen list index travels in arg1 and matches the order of the list the service
            // sent in message 5.
            Message msg = Message.obtain(null, 6, which, 0);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (stateListener != null) {
                stateListener.onCastResult(false);
            }
        }
    }

    public void setStateListener(CastStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void connect() {

        // Returns without notifying the listener when the tvcast package is missing.
        if (!isTvCastInstalled(context)) {
            return;
        }

        // The guard stops a double bind. If bindService returns false, bindRequested stays false
        // and a later connect tries again.
        if (!bindRequested) {
            try {
                Intent intent = new Intent("oneplus.oem.action.tvcast");
                intent.setPackage("com.ixlalor.tvcast");
                bindRequested = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
                TvLog.logDebug(TAG, "startObserve fail");
                if (stateListener != null) {
                    stateListener.onCastResult(false);
                }
            }

        }
    }

    /**
     * Message 1 carries replyMessenger so the service can drop this client before the unbind. If
     * send throws, unbindService still runs.
     */
    public void disconnect() {
        if (bound) {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // onServiceDisconnected is not called for an explicit unbind, so all link state is reset
        // here.
        if (bindRequested) {
            context.unbindService(connection);
            bindRequested = false;
            bound = false;
            serviceMessenger = null;
        }
    }

    public interface CastStateListener {
        void onOpenState(boolean state);

        void onCastResult(boolean result);
    }

    /**
     * Shows each device's name and subtitle in a row of item_cast_device.
     */
    private final class CastDeviceAdapter extends ArrayAdapter<OPCastDevice> {
        private final LayoutInflater inflater;

        public CastDeviceAdapter(Context context, List<OPCastDevice> data) {
            super(context, 0, data);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates a new one only when none is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cast_device, parent, false);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.dev_name);
            TextView nameSup = (TextView) convertView.findViewById(R.id.storage_type);
            OPCastDevice device = getItem(position);
            nameView.setText(device.getName());
            nameSup.setText(device.getSubtitle());
            return convertView;
        }
    }
}
