package com.ixlalor.optvassistant.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.heytap.tv.lib_oaf_connect.p2p.PairManager;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import h.c.a.d_2;

import org.fourthline.cling.android.b_2;
import org.fourthline.cling.transport.RouterException;
import org.fourthline.cling.transport.spi.InitializationException;

/**
 * Router that installs its own connectivity receiver, so it also reacts to Wi-Fi P2P and hotspot
 * state.
 */
public class OptvRouter extends b_2 {
    public OptvRouter(d_2 configuration, org.fourthline.cling.protocol.a_2 protocolFactory, Context context) throws InitializationException {
        super(configuration, protocolFactory, context);
    }

    /**
     * The receiver returned here is the ConnectivityReceiver below.
     */
    @Override
    protected BroadcastReceiver r() {
        return new ConnectivityReceiver();
    }

    @Override
    public void shutdown() throws RouterException {
        super.shutdown();
    }

    @Override
    protected int j() {
        return 60000;
    }

    /**
     * Decides after each connectivity or P2P change whether to pass the change on through u, call
     * i() or call g(). The network it handles is then stored in p.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("OPTVRouter", "ConnectivityBroadcastReceiver: " + intent.getAction());
            // All other actions are ignored.
            if ((action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                || (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION))) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                Bundle extras = intent.getExtras();

                final NetworkInfo networkInfoExtra = (NetworkInfo) extras.get("networkInfo");

                // The hotspot state is read when the broadcast arrives, not when the queued task
                // runs.
                boolean isStartWifiAp = NetworkUtil.getInstance().isWifiApOn();
                // The work runs on ThreadPools.executeSingle, so onReceive returns at once.
                ThreadPools.executeSingle(new Runnable() {

                    @Override
                    public void run() {

                        if ((activeNetwork != null) && (activeNetwork.isAvailable())) {
                            // Type 1 is ConnectivityManager.TYPE_WIFI.
                            if (activeNetwork.getType() == 1) {
                                // The change is forwarded only when the active Wi-Fi state matches
                                // the broadcast's state; p is left unchanged on this path.
                                if (activeNetwork.getState() == networkInfoExtra.getState()) {
                                    TvLog.logInfo("OPTVRouter", "----------------网络变化");
                                    try {
                                        OptvRouter.this.u(OptvRouter.this.p, activeNetwork);
                                    }
                                    catch (RouterException e) {
                                        OptvRouter.this.s(e);
                                    }
                                }
                            }
                            else {
                                TvLog.logInfo("OPTVRouter",
                                    "----------------数据流量--" + activeNetwork.getType()
                                        + "-" + activeNetwork.getState() +":" +
                                        networkInfoExtra.getType() +
                                        "-" + networkInfoExtra.getState());
                                // With the hotspot on, a non-Wi-Fi active network is still passed
                                // through u, and i() is not called.
                                if (isStartWifiAp) {
                                    TvLog.logInfo("OPTVRouter", "----------------WIFI AP模式已开启");
                                    try {
                                        OptvRouter.this.u(OptvRouter.this.p, activeNetwork);
                                    }
                                    catch (RouterException e) {
                                        OptvRouter.this.s(e);
                                    }
                                    OptvRouter.this.p = activeNetwork;
                                    return;
                                }

                                // Failures of i() and g() are only printed, while failures of u go
                                // to s(e).
                                try {
                                    OptvRouter.this.i();
                                }
                                catch (RouterException e) {
                                    e.printStackTrace();
                                }
                                OptvRouter.this.p = activeNetwork;
                            }
                        }
                        else {
                            TvLog.logInfo("OPTVRouter", "----------------关闭网络");
                            // With no usable network and the hotspot on, the change is still
                            // passed through u.
                            if (isStartWifiAp) {
                                TvLog.logInfo("OPTVRouter", "----------------WIFI AP模式已开启");
                                try {
                                    OptvRouter.this.u(OptvRouter.this.p, activeNetwork);
                                }
                                catch (RouterException e) {
                                    OptvRouter.this.s(e);
                                }
                                OptvRouter.this.p = activeNetwork;
                                return;
                            }
                            // A P2P connection with no other network calls g(), but only when the
                            // P2P info says it is connected.
                            if (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
                                Parcelable parcelableExtra = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                                if (parcelableExtra != null) {
                                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                                    if (networkInfo.isConnected()) {
                                        TvLog.logDebug("OPTVRouter", "WiFi P2P opened");
                                        try {
                                            OptvRouter.this.g();
                                        }
                                        catch (RouterException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else {

                                // i() runs only while PairManager reports pair state 0.
                                if (PairManager.getInstance().getPairState() == 0) {
                                    try {
                                        String tag = "disable";

                                        TvLog.logIfDebug("wifip2ptag", tag);
                                        TvLog.logDebug("OPTVRouter", "disable DLNA");
                                        OptvRouter.this.i();
                                    }
                                    catch (RouterException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Here p may become null, which is the value u receives as the old
                            // network on the next change.
                            OptvRouter.this.p = activeNetwork;
                        }
                    }
                });
            }
        }
    }


}
