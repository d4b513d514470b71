/*
 * Extends the Cling AndroidRouter with its own connectivity receiver and a 60-second lock timeout.
 * The receiver handles connectivity and Wi-Fi P2P connection broadcasts. On the broadcast thread,
 * it captures the active network, the broadcast's NetworkInfo and the hotspot state. It then hands
 * the decision to a task run through ThreadPools.executeSingle. That task calls
 * onNetworkTypeChange, disable() or enable(), and then updates the inherited networkInfo field.
 * That field is the "old" network on the next change.
 */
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

import org.fourthline.cling.UpnpServiceConfiguration;

import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.transport.RouterException;
import org.fourthline.cling.transport.spi.InitializationException;

public class OptvRouter extends AndroidRouter {
    public OptvRouter(UpnpServiceConfiguration configuration, org.fourthline.cling.protocol.ProtocolFactory protocolFactory, Context context) throws InitializationException {
        super(configuration, protocolFactory, context);
    }

    @Override
    protected BroadcastReceiver createConnectivityBroadcastReceiver() {
        // The base AndroidRouter uses the receiver returned here in place of its own connectivity
        // handling.
        return new ConnectivityReceiver();
    }

    @Override
    public void shutdown() throws RouterException {
        super.shutdown();
    }

    @Override
    protected int getLockTimeoutMillis() {
        // The router waits up to 60000 ms, or 60 seconds, to acquire its lock before giving up.
        return 60000;
    }

    /**
     * Decides after each connectivity or P2P change whether to pass the change on through onNetworkTypeChange,
     * call disable() or call enable(). The network it handles is then stored in networkInfo.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("OPTVRouter", "ConnectivityBroadcastReceiver: " + intent.getAction());
            // Broadcasts with any other action are ignored.
            if ((action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                || (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION))) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The active network is captured when the broadcast arrives. The task later acts
                // on this snapshot, not on the state at the time it runs.
                final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                Bundle extras = intent.getExtras();

                // The broadcast's own NetworkInfo; on the Wi-Fi path its state is compared with
                // the active network's state.
                final NetworkInfo networkInfoExtra = (NetworkInfo) extras.get("networkInfo");

                // The hotspot state is also sampled before the work is handed off.
                boolean isStartWifiAp = NetworkUtil.getInstance().isWifiApOn();
                ThreadPools.executeSingle(new Runnable() {

                    @Override
                    public void run() {

                        if ((activeNetwork != null) && (activeNetwork.isAvailable())) {
                            // Type 1 is ConnectivityManager.TYPE_WIFI; every other type, such as
                            // mobile data, takes the else branch.
                            if (activeNetwork.getType() == 1) {
                                // The change is forwarded only when the active Wi-Fi state matches
                                // the broadcast's state; networkInfo is left unchanged on this path.
                                if (activeNetwork.getState() == networkInfoExtra.getState()) {
                                    TvLog.logInfo("OPTVRouter", "----------------网络变化");
                                    try {
                                        // The previously stored networkInfo is passed as the old
                                        // network and the current active network as the new one.
                                        OptvRouter.this.onNetworkTypeChange(OptvRouter.this.networkInfo, activeNetwork);
                                    }
                                    catch (RouterException e) {
                                        OptvRouter.this.handleRouterExceptionOnNetworkTypeChange(e);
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
                                // through onNetworkTypeChange, and disable() is not called.
                                if (isStartWifiAp) {
                                    TvLog.logInfo("OPTVRouter", "----------------WIFI AP模式已开启");
                                    try {
                                        OptvRouter.this.onNetworkTypeChange(OptvRouter.this.networkInfo, activeNetwork);
                                    }
                                    catch (RouterException e) {
                                        OptvRouter.this.handleRouterExceptionOnNetworkTypeChange(e);
                                    }
                                    OptvRouter.this.networkInfo = activeNetwork;
                                    return;
                                }

                                // Failures of disable() and enable() are only printed, while failures of
                                // onNetworkTypeChange go to handleRouterExceptionOnNetworkTypeChange(e).
                                try {
                                    // A non-Wi-Fi network with the hotspot off turns the router
                                    // off.
                                    OptvRouter.this.disable();
                                }
                                catch (RouterException e) {
                                    e.printStackTrace();
                                }
                                OptvRouter.this.networkInfo = activeNetwork;
                            }
                        }
                        else {
                            TvLog.logInfo("OPTVRouter", "----------------关闭网络");
                            // With no usable network and the hotspot on, the change is still
                            // passed through onNetworkTypeChange.
                            if (isStartWifiAp) {
                                TvLog.logInfo("OPTVRouter", "----------------WIFI AP模式已开启");
                                try {
                                    OptvRouter.this.onNetworkTypeChange(OptvRouter.this.networkInfo, activeNetwork);
                                }
                                catch (RouterException e) {
                                    OptvRouter.this.handleRouterExceptionOnNetworkTypeChange(e);
                                }
                                OptvRouter.this.networkInfo = activeNetwork;
                                return;
                            }
                            // A P2P connection with no other network calls enable(), but only when the
                            // P2P info says it is connected.
                            if (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
                                // The P2P broadcast carries its own NetworkInfo, and that value
                                // decides whether enable() runs.
                                Parcelable parcelableExtra = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                                if (parcelableExtra != null) {
                                    // This local variable shadows the router's networkInfo field;
                                    // the field itself is set only after this branch.
                                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                                    if (networkInfo.isConnected()) {
                                        TvLog.logDebug("OPTVRouter", "WiFi P2P opened");
                                        try {
                                            OptvRouter.this.enable();
                                        }
                                        catch (RouterException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else {

                                // disable() runs only while PairManager reports pair state 0.
                                if (PairManager.getInstance().getP2pState() == 0) {
                                    try {
                                        // The same decision is logged under two tags, "wifip2ptag"
                                        // and "OPTVRouter".
                                        String tag = "disable";

                                        TvLog.logIfDebug("wifip2ptag", tag);
                                        TvLog.logDebug("OPTVRouter", "disable DLNA");
                                        OptvRouter.this.disable();
                                    }
                                    catch (RouterException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Here networkInfo may become null, which is the value onNetworkTypeChange receives as the old
                            // network on the next change.
                            OptvRouter.this.networkInfo = activeNetwork;
                        }
                    }
                });
            }
        }
    }


}
