package com.ixlalor.optvassistant.service;

import android.content.Context;
import android.net.NetworkInfo;

import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.optvassistant.dlna.server.MediaServerController;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.tv.util.TvLog;

import h.c.a.d_2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Locale;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.types.c0;
import org.fourthline.cling.model.types.w;
import org.fourthline.cling.transport.RouterException;
import org.fourthline.cling.transport.c.k;
import org.fourthline.cling.transport.spi.g_2;

/**
 * Cling UPnP service variant whose network layer binds only to Wi-Fi and Wi-Fi P2P interfaces and
 * whose router is an OptvRouter subclass.
 */
public class BrowserUpnpService extends AndroidUpnpServiceImpl {

    /**
     * Returns the configuration with E, l and e overridden; everything else comes from the base
     * configuration.
     */
    @Override
    protected d_2 a() {
        return new org.fourthline.cling.android.d_2() {
            // Only WLAN and P2P interfaces are accepted.
            @Override
            protected g_2 E(int bindAddress) {
                // The bindAddress argument is passed straight through to k.
                return new k(bindAddress){
                    @Override
                    protected boolean o(NetworkInterface networkInterface, InetAddress inetAddress) {
                        return super.o(networkInterface, inetAddress);
                    }

                    // The base check runs first, so its rules still apply and the name test can
                    // only narrow the set further.
                    @Override
                    protected boolean p(NetworkInterface iface) throws Exception {
                        boolean accept = super.p(iface);
                        TvLog.logIfDebug("BrowserUpnpService", "iface.getName(): " + iface.getName());
                        // Locale.ROOT keeps the lowercase step locale-independent, so a name like
                        // "WLAN0" matches on every device locale. An interface the base check
                        // rejects is refused even when its name matches.
                        if (accept && (iface.getName().toLowerCase(Locale.ROOT).startsWith("wlan") ||
                            iface.getName().toLowerCase(Locale.ROOT).startsWith("p2p"))) {
                            return true;
                        }
                        return false;
                    }
                };
            }

            // Exactly three service types are listed here: AVTransport, RenderingControl and
            // ConnectionManager.
            @Override
            public w[] l() {
                return new w[]{
                        new c0("AVTransport"),
                        new c0("RenderingControl"),
                        new c0("ConnectionManager"),
                };
            }
            @Override
            public int e() {
                return 5000;
            }
       };
    }

    /**
     * Because u is overridden here, the calls that OptvRouter.ConnectivityReceiver makes to u land
     * in this method.
     */
    @Override
    protected org.fourthline.cling.android.b_2 b(d_2 configuration, org.fourthline.cling.protocol.a_2 protocolFactory, Context context) {
        return new OptvRouter(configuration, protocolFactory, context) {

            @Override
            protected void u(NetworkInfo oldInfo, NetworkInfo info) throws RouterException {
                TvLog.logInfo("BrowserUpnpService", "network change, clear dmr list and current device");
                //clear the dmr list in RenderDeviceManager
                RenderDeviceManager.getInstance().setCurrentRenderer(null);
                RenderDeviceManager.getInstance().getRendererList().clear();
                // The current renderer and the DMR list are emptied before super.u runs, so no
                // device from the old network stays selected across the switch.
                super.u(oldInfo, info);
                BrowserUpnpService.this.a.d().y();
                BrowserUpnpService.this.a.c().b();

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
