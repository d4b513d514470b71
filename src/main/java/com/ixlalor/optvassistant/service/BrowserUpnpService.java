package com.ixlalor.optvassistant.service;

import android.content.Context;
import android.net.NetworkInfo;

import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.optvassistant.dlna.server.MediaServerController;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.tv.util.TvLog;

import org.fourthline.cling.UpnpServiceConfiguration;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.transport.RouterException;
import org.fourthline.cling.transport.impl.NetworkAddressFactoryImpl;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;

/**
 * Cling UPnP service variant whose network layer binds only to Wi-Fi and Wi-Fi P2P interfaces and
 * whose router is an OptvRouter subclass.
 */
public class BrowserUpnpService extends AndroidUpnpServiceImpl {

    /**
     * Returns the configuration with createNetworkAddressFactory, getExclusiveServiceTypes and
     * getRegistryMaintenanceIntervalMillis overridden; everything else comes from the base
     * configuration.
     */
    @Override
    protected UpnpServiceConfiguration createConfiguration() {
        return new org.fourthline.cling.android.AndroidUpnpServiceConfiguration() {
            // Only WLAN and P2P interfaces are accepted.
            @Override
            protected NetworkAddressFactory createNetworkAddressFactory(int bindAddress) {
                // The bindAddress argument is passed straight through to NetworkAddressFactoryImpl.
                return new NetworkAddressFactoryImpl(bindAddress){
                    @Override
                    protected boolean isUsableAddress(NetworkInterface networkInterface, InetAddress inetAddress) {
                        return super.isUsableAddress(networkInterface, inetAddress);
                    }

                    // The base check runs first, so its rules still apply and the name test can
                    // only narrow the set further.
                    @Override
                    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                        boolean accept = super.isUsableNetworkInterface(iface);
                        TvLog.logIfDebug("BrowserUpnpService", "iface.getName(): " + iface.getName());
                        // Locale.ROOT keeps the lowercase step locale-independent, so a name like
                        // "WLAN0" matches on every device locale. An interface the base check
                        // rejects is refused even when its name matches.
                        // The Wi-Fi interface is also known by the Wi-Fi address it holds, whatever its name.
                        if (accept && (iface.getName().toLowerCase(Locale.ROOT).startsWith("wlan") ||
                            iface.getName().toLowerCase(Locale.ROOT).startsWith("p2p") ||
                            Collections.list(iface.getInetAddresses()).contains(InetAddress.getByName(NetworkUtil.getInstance().getWifiIp())))) {
                            return true;
                        }
                        return false;
                    }
                };
            }

            // Exactly three service types are listed here: AVTransport, RenderingControl and
            // ConnectionManager.
            @Override
            public ServiceType[] getExclusiveServiceTypes() {
                return new ServiceType[]{
                        new UDAServiceType("AVTransport"),
                        new UDAServiceType("RenderingControl"),
                        new UDAServiceType("ConnectionManager"),
                };
            }
            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return 5000;
            }
       };
    }

    /**
     * Because onNetworkTypeChange is overridden here, the calls that OptvRouter.ConnectivityReceiver makes to it land
     * in this method.
     */
    @Override
    protected org.fourthline.cling.android.AndroidRouter createRouter(UpnpServiceConfiguration configuration, org.fourthline.cling.protocol.ProtocolFactory protocolFactory, Context context) {
        return new OptvRouter(configuration, protocolFactory, context) {

            @Override
            protected void onNetworkTypeChange(NetworkInfo oldInfo, NetworkInfo info) throws RouterException {
                TvLog.logInfo("BrowserUpnpService", "network change, clear dmr list and current device");
                //clear the dmr list in RenderDeviceManager
                RenderDeviceManager.getInstance().setCurrentRenderer(null);
                RenderDeviceManager.getInstance().getRendererList().clear();
                // The current renderer and the DMR list are emptied before super.onNetworkTypeChange runs, so no
                // device from the old network stays selected across the switch.
                super.onNetworkTypeChange(oldInfo, info);
                BrowserUpnpService.this.upnpService.getRegistry().removeAllRemoteDevices();
                BrowserUpnpService.this.upnpService.getControlPoint().search();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String selfAddressPort = NetworkUtil.getInstance().getCurrentIp() + ":" + MediaServerController.port;
                        RenderDeviceManager.getInstance().setCurrentName(selfAddressPort);
                        TvLog.logIfDebug("wifip2ptag",
                            "init server address1 " + " " + selfAddressPort);
                            TvLog.logInfo("BrowserUpnpService", "set local server address=" + selfAddressPort);
                    }
                }).start();

            }
        };
    }



}
