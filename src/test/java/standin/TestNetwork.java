package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.transport.NetworkUtils;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Shows the app this machine's stand-in network as its Wi-Fi: the address that the settings file
 * gives the stand-in TV (tv.address), with a /32 netmask, so the app's discovery broadcast reaches it.
 */
public final class TestNetwork {
    private TestNetwork() {
    }

    /** Returns the stand-in TV's address. */
    public static InetAddress showWifi(Context context) throws IOException {
        InetAddress address = StandInTv.settingAddress(context.getAssets().open("servers.properties"));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = NetworkUtils.ipToInt(address.getHostAddress());
        dhcp.netmask = -1;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(address);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        return address;
    }
}
