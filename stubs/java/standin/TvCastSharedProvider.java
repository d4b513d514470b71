/*
 * Stand-in (not the real program) of the external cast app's shared provider,
 * content://com.ixlalor.tvcast.OPSharedProvider, which the app's utils/WifiApHelper calls for what
 * needs the system's rights: "getwifimac" answers the current Wi-Fi network's BSSID ("macinfo"),
 * by which the app tells the TV's network again; "createwifiapconfig" a hotspot configuration of its
 * own making ("wifi_info", opaque to the app, which hands it to the TV); "enablewifiap" and
 * "enablewifi" keep the asked state and touch no radio. Every answer carries "result". A test
 * registers it with Robolectric (the cast app is another program, not in the app's manifest).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

public class TvCastSharedProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ixlalor.tvcast.OPSharedProvider";

    public volatile boolean hotspotOn;
    public volatile String hotspotConfig;
    public volatile boolean wifiOn = true;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        boolean result = true;
        switch (method) {
            case "getwifimac":
                WifiInfo wifi = ((WifiManager) getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                String bssid = wifi == null ? null : wifi.getBSSID();
                result = wifiOn && bssid != null;
                reply.putString("macinfo", bssid);
                break;
            case "createwifiapconfig":
                reply.putString("wifi_info", "ssid=StandInHotspot;key=standin-" + Long.toHexString(System.nanoTime()));
                break;
            case "enablewifiap":
                hotspotOn = extras.getBoolean("extra_wifi_enable");
                hotspotConfig = extras.getString("extra_wifi_config");
                break;
            case "enablewifi":
                wifiOn = extras.getBoolean("extra_wifi_enable");
                break;
            default:
                result = false;
        }
        reply.putBoolean("result", result);
        return reply;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
