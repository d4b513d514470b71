/*
 * Gathers network helpers: connectivity checks, choice of the local IPv4 address, TLS sockets that
 * trust a bundled keystore, and a server query for the device's region. init must run first; it
 * stores the context and ConnectivityManager and registers a callback that posts
 * NetStateChangeEvent on EventBus. Each time a network becomes available, that callback starts the
 * region query, which saves the lower-cased country code to preferences and posts
 * RegionQueriedEvent. isWifiConnected can also create the manager and register the callback.
 * getCurrentIp picks the Wi-Fi or hotspot address, then prefers a local address on the same subnet
 * as the TV currently being controlled.
 */
package com.ixlalor.optvassistant.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.bean.CountryInfoDTO;
import com.ixlalor.optvassistant.bean.NetStateChangeEvent;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.tv.call.api.transport.NetworkUtils;
import com.ixlalor.tv.util.TvLog;
import com.ixlalor.tv.util.WifiUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p>
 * 网络工具类，单例模式
 */
public class NetworkUtil {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the way
     * to reach it.
     */
    private static NetworkUtil instance = new NetworkUtil();

    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        return instance;
    }

    /**
     * Empty marker event, posted once a region response has been parsed, whether or not it
     * contained a country code.
     */
    public static class RegionQueriedEvent {
    }

    /**
     * Set by init or by isWifiConnected; until then, getLocalIp, isNetworkConnected and
     * isMobileDataConnected return null or false.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Built on the first createSslSocket call and then reused by later calls.
     */
    private static SSLSocketFactory socketFactory=null;

    /**
     * Returns a new, unconnected TLS socket whose server certificates are checked against the
     * certificates in the bundled BKS keystore; if loading the keystore or setting up TLS fails,
     * the stack trace is printed and null is returned.
     */
    public static SSLSocket createSslSocket() {
        char[] passphrase = "<keystore-password>".toCharArray();
        SSLSocket sslSocket = null;

        try {
            if(socketFactory==null) {
                KeyStore keyStore = KeyStore.getInstance("bks");
                try (InputStream in = OPTVAssistApp.getAppContext().getResources().getAssets().open("tclient.bks")) {
                    keyStore.load(in, passphrase);//读取证书
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Passing null key managers means no client certificate is offered, and a null
                // SecureRandom makes the context use its default source.
                sslContext.init(null, tmf.getTrustManagers(), null);
                socketFactory = sslContext.getSocketFactory();
            }

            // The socket is created unconnected, so the caller must connect it.
            sslSocket = (SSLSocket)socketFactory.createSocket();
            TvLog.logDebug("NetworkUtil", "init sslsocket");

        } catch (KeyStoreException | IOException | KeyManagementException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
        }

        return sslSocket;
    }


    /**
     * Reads the address with the first octet in the low byte. For example, 0x0101A8C0 gives
     * 192.168.1.1. Masking with 0xFF undoes the sign extension that >> adds when the top byte is
     * 0x80 or more.
     */
    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);

    }

    /**
     * Needs init to have set the manager. On a mobile connection it returns the first non-loopback
     * IPv4 address on any interface; on Wi-Fi it converts WifiManager's integer address; any other
     * connection type gives null.
     */
    public String getLocalIp() {
        Context context = OPTVAssistApp.getAppContext();
        if (context == null) {
            TvLog.logError("NetworkUtil", "app context is null");
            return null;
        }

        if (connectivityManager == null) {
            TvLog.logError("NetworkUtil", "connect manager is null");
            return null;
        }

        //检查网络连接,如果无网络,直接返回
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    String ipv4;
                    // Interfaces are visited in the order NetworkInterface lists them, and the
                    // first matching IPv4 address is returned.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if ((!inetAddress.isLoopbackAddress()) && (inetAddress instanceof Inet4Address)) {
                                ipv4 = inetAddress.getHostAddress();
                                return ipv4;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return null;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return intToIp(wifiInfo.getIpAddress());
            }
        }
        return null;
    }

    /**
     * Reads the context stored by init, so nothing is sent before init. The request runs
     * asynchronously, and its callbacks run on an OkHttp thread. A failure is only logged, and
     * there is no retry until the next onAvailable.
     */
    public void requestRegionalInfo() {
        if (isNetworkConnected(context)) {
            OkHttpClient httpClient = new OkHttpClient();

            Request request = new Request.Builder().url(ServiceConstants.server("account.api") + "ip/region/query").get().build();
            Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("NetworkUtil", "getRegionalInfo onFailure: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ResponseBody body = response.body();
                    if (body != null) {
                        final String json = body.string();
                        Gson gson = new GsonBuilder().create();
                        CountryInfoDTO countryInfo;
                        try {
                            Log.d("NetworkUtil", "####COUNTRYCODE response： " + json);
                            // If the body is not valid JSON for CountryInfoDTO, the exception is
                            // caught and printed, and no RegionQueriedEvent is posted.
                            countryInfo = gson.fromJson(json, new TypeToken<CountryInfoDTO>() {
                            }.getType());
                            String countryCode = countryInfo.getGeoip_country_code();

                            Log.d("NetworkUtil", "####COUNTRYCODE IS " + countryCode);

                            // The code is stored only when present, lower-cased with the default
                            // locale.
                            if (countryCode != null) {
                                PreferenceUtils.putStringPref("country_code", countryCode.toLowerCase());
                            }

                            EventBus.getDefault().post(new RegionQueriedEvent());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Scans interfaces that are up, not loopback and not point-to-point; the last address found
     * that starts with 192.168 wins, otherwise the WifiUtils.intToIp(0) fallback is returned.
     */
    public String getWifiApHostIp() {
        String ip = WifiUtils.intToIp(0);
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isPointToPoint()) {
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        // InetAddress.toString() yields "hostname/address", with an empty hostname
                        // for a bare address; that is why the prefix test includes the slash and
                        // the return strips it.
                        String result = interfaceAddress.getAddress().toString();
                        TvLog.logIfDebug("NetworkUtil", "getWifiApHostIp:" + networkInterface.getName() + " ip : " + result);
                        if (result.startsWith("/192.168")) {
                            ip = result;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip.replace("/", "");
    }

    /**
     * Formats the integer address low byte first, as intToIp does, then passes it through
     * InetAddress. getByName on a literal address does no DNS lookup, while getHostName may
     * attempt a reverse lookup whose result is discarded.
     */
    public String getWifiIp() {
        Context appContext = OPTVAssistApp.getAppContext();
        WifiManager manager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = manager.getConnectionInfo();
        int address = wifi.getIpAddress();

        String ip;

        try {
            ip = String.format(Locale.ENGLISH, "%d.%d.%d.%d", address & 0xff, address >> 8 & 0xff, address >> 16 & 0xff, address >> 24 & 0xff);
            InetAddress addr = InetAddress.getByName(ip);
            addr.getHostName();
            ip = addr.getHostAddress();
        } catch (UnknownHostException ex) {
            ip = null;
        }

        return ip;
    }

    /**
     * The Wi-Fi client address takes priority over the hotspot address. When a TV is selected, a
     * local IPv4 address on the same subnet as the TV's address replaces that choice.
     */
    public String getCurrentIp() {

        String ip = WifiUtils.intToIp(0);

        //判断是Wifi还是AP连接
        if (isWifiConnected(OPTVAssistApp.getAppContext()))
            ip = getWifiIp();
        else if(isWifiApOn())
            ip = getWifiApHostIp();

        OPTVDevice mDevice = ControlModel.getInstance().getCurrentDevice();
        if(mDevice == null){
            return ip;
        }
        SubnetChecker checker = new SubnetChecker();
        String tmp;
        // A device reached over Wi-Fi Direct is matched against its P2P address rather than its
        // regular address.
        if(mDevice.isP2pDevice()){
            tmp = mDevice.getP2pIp();
        }else{
            tmp = mDevice.getIp();
        }

        // For a device with a version code below 600, an empty address falls back to the regular
        // IP.
        if (mDevice.getVersionCode()<600 && TextUtils.isEmpty(tmp)){
            tmp = mDevice.getIp();
        }

        Collection localIp = NetworkUtils.getLocalIpv4Addresses();


        for(Iterator iterator = localIp.iterator(); iterator.hasNext();) {
    		 String mLocal = (String) iterator.next();
    		 TvLog.logDebug("NetworkUtil", "wifip2ptag mLocal ip: "+mLocal);
        	// The first local address that SubnetChecker puts on the TV's subnet is returned; if
        	// none matches, the Wi-Fi or hotspot address from above is kept.
        	if (checker.isSameSubnet(tmp, mLocal)) {
        	    TvLog.logDebug("NetworkUtil", "wifip2ptag return same segment ip:"+mLocal);
        		ip = mLocal;
        		return ip;
        	}
        }

        return ip;
    }

    /**
     * Set only by init; requestRegionalInfo and removeP2pGroup read it, so they depend on init
     * having run.
     */
    private Context context;
    /**
     * Static, so once any init call completes, later calls return at once, even with a different
     * context.
     */
    private static boolean initialized;

    public void init(Context context){
        if(initialized){
            return;
        }
        this.context = context;

        // If isWifiConnected has already created the manager and registered a callback, this block
        // is skipped and only the context is stored, so no second callback is registered.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // An empty NetworkRequest matches the default capabilities, and the callback stays
            // registered for as long as the app holds it.
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), new NetworkStateCallback());
        }
        initialized=true;
    }

    public boolean isBluetoothAdvertisingSupported() {
        boolean result = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            result = bluetoothAdapter.isMultipleAdvertisementSupported();
            TvLog.logDebug("NetworkUtil", "isMultipleAdvertisementSupported: " + result);
        }
        return result;
    }
    /**
     * Returns true as soon as any network the manager knows of reports CONNECTED, and false while
     * the manager is unset.
     */
    public boolean isNetworkConnected(Context context) {

        if (connectivityManager == null) {
            Log.d("NetworkUtil", "####Network is not available, connectivityManager = null");
            return false;
        }
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks.length > 0) {
            for (Network mNetwork : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Only onAvailable and onLost act on a change; the other overrides just log.
     */
    private class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.e("NetworkUtil", "####onAvailable");
            EventBus.getDefault().post(new NetStateChangeEvent(true));
            // Every newly available network triggers a fresh region query.
            requestRegionalInfo();
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.e("NetworkUtil", "####onLost");
            EventBus.getDefault().post(new NetStateChangeEvent(false));
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.e("NetworkUtil", "onCapabilitiesChanged");
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            Log.e("NetworkUtil", "onLosing");
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Log.e("NetworkUtil", "onUnavailable");
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.e("NetworkUtil", "onLinkPropertiesChanged");
        }
    }

    /**
     * 判断设备是否连接
     *
     * @return boolean
     */
    public boolean isWifiOrApAvailable(Context context) {
        return (isWifiConnected(context) || isWifiApOn());
    }

    public boolean isWifiEnabled() {
        Context appContext = OPTVAssistApp.getAppContext();
        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiOrApEnabled() {
        return isWifiEnabled() || isWifiApOn();
    }


    /**
     * Calls WifiManager's isWifiApEnabled through reflection, since it is not in the public API;
     * any reflection or invocation failure is printed and reported as false.
     */
    public boolean isWifiApOn() {
        Context appContext = OPTVAssistApp.getAppContext();
        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public boolean isMobileDataConnected() {
        Context context = OPTVAssistApp.getAppContext();
        if (context == null) {
            return false;
        }

        if (connectivityManager == null) {
            return false;
        } else {
            // Looks up the legacy mobile network type directly, so it reports the mobile network's
            // state even when that network is not the active one.
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return info != null && info.getState() == NetworkInfo.State.CONNECTED;
        }

    }

    /**
     * 判断Wifi是否连接
     *
     * @return boolean
     */
    public boolean isWifiConnected(Context context) {
        // Creates the manager and registers the callback itself when init has not. It does not set
        // the context field or the initialized flag, so requestRegionalInfo still needs init.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                TvLog.logDebug("NetworkUtil", "isWifiConnect connectivityManager is null");
                return false;
            }
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), new NetworkStateCallback());
        }
        if (null == connectivityManager) return false;
        //检查网络连接,如果无网络,直接返回
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // True only when the active network is connected and of the Wi-Fi type; a connected
        // hotspot or mobile network returns false.
        if (null != info && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }


    public void removeP2pGroup() {
        // Uses the context stored by init and opens a new P2P channel on the main looper on each
        // call; success or failure of the group removal is only logged.
        WifiP2pManager mWifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pManager.Channel channel = mWifiP2pManager.initialize(context, Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
                TvLog.logDebug("NetworkUtil", "onChannelDisconnected");
            }
        });

        mWifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
                TvLog.logDebug("NetworkUtil", "removeGroup onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                TvLog.logDebug("NetworkUtil", "removeGroup onFailure: " + reason);
            }
        });
    }
}
