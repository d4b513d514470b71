/*
 * Replacement (written from its callers) of Cling's AndroidRouter: the SSDP transport, restarted
 * when the network changes. It keeps the network it last saw and registers a receiver (made by
 * createConnectivityBroadcastReceiver) for connectivity and Wi-Fi P2P connection changes.
 */
package org.fourthline.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.transport.RouterException;
import org.fourthline.cling.transport.RouterImpl;
import org.fourthline.cling.transport.spi.InitializationException;

import java.util.logging.Logger;

public class AndroidRouter extends RouterImpl {
    private static final Logger log = Logger.getLogger(AndroidRouter.class.getName());

    protected final Context context;
    protected NetworkInfo networkInfo;
    protected BroadcastReceiver broadcastReceiver;

    public AndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) throws InitializationException {
        super(configuration, protocolFactory);
        this.context = context;
        networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        broadcastReceiver = createConnectivityBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        context.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected int getLockTimeoutMillis() {
        return 15000;
    }

    @Override
    public void shutdown() throws RouterException {
        context.unregisterReceiver(broadcastReceiver);
        super.shutdown();
    }

    /**
     * Closes the sockets and, on a connected new network, opens them again on the addresses
     * usable now.
     */
    protected void onNetworkTypeChange(NetworkInfo oldNetwork, NetworkInfo newNetwork) throws RouterException {
        log.info("network changed from " + oldNetwork + " to " + newNetwork);
        disable();
        if (newNetwork != null && newNetwork.isConnected()) {
            enable();
        }
    }

    protected void handleRouterExceptionOnNetworkTypeChange(RouterException ex) {
        log.warning("router not restarted after the network change: " + ex);
    }

    protected BroadcastReceiver createConnectivityBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo newNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                try {
                    onNetworkTypeChange(networkInfo, newNetwork);
                } catch (RouterException e) {
                    handleRouterExceptionOnNetworkTypeChange(e);
                }
                networkInfo = newNetwork;
            }
        };
    }
}
