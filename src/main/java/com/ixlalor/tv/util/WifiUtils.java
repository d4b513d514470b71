package com.ixlalor.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class WifiUtils {

    /**
     * 数组转16进制
     */
    private static String bytesToHex(byte[] bytes) {
        // Two lowercase hex digits per byte. Adding 256 maps signed bytes to 0-255, so -1 gives
        // "ff" and 10 gives "0a".
        StringBuffer hexString = new StringBuffer();
        int digital = 0;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(digital));
        }
        return hexString.toString();
    }

    /**
     * The layout is a two-digit SSID length and the SSID, then a two-digit key length and the key,
     * or "00" when there is no key. The five BitSets follow as hex, with "00" for any empty set.
     * SSID "Home" with key "secret12" starts the string with "04Home08secret12".
     */
    public static String getWifiConfigString(WifiConfiguration config) {
        String keyManagement = bytesToHex(config.allowedKeyManagement.toByteArray());
        String protocols = bytesToHex(config.allowedProtocols.toByteArray());
        String authAlgorithms = bytesToHex(config.allowedAuthAlgorithms.toByteArray());
        String groupCiphers = bytesToHex(config.allowedGroupCiphers.toByteArray());
        String pairwiseCiphers = bytesToHex(config.allowedPairwiseCiphers.toByteArray());
        // Quotes are stripped first, so the lengths count only the bare text. The SSID must be
        // non-empty, since trimChar returns null for empty input.
        String ssid = trimChar(config.SSID, '"');
        String psk = trimChar(config.preSharedKey, '"');
        StringBuilder builder = new StringBuilder();
        // 处理ssid/psk长度
        builder.append(ssid.length() < 10 ? "0" + ssid.length() : ssid.length()).append(ssid);
        if (!TextUtils.isEmpty(psk)) {
            builder.append(psk.length() < 10 ? "0" + psk.length() : psk.length()).append(psk);
        } else {
            builder.append("00");// 无密码的时候用此段表示
        }
        builder.append(TextUtils.isEmpty(keyManagement) ? "00" : keyManagement).append(TextUtils.isEmpty(protocols) ? "00" : protocols).append(TextUtils.isEmpty(authAlgorithms) ? "00" : authAlgorithms).append(TextUtils.isEmpty(groupCiphers) ? "00" : groupCiphers).append(TextUtils.isEmpty(pairwiseCiphers) ? "00" : pairwiseCiphers);
        return builder.toString();
    }

    private static List<WifiConfiguration> getPrivilegedNetworks(WifiManager wm) {
        try {
            // This is a hidden API reached by reflection. Any failure yields null, which callers
            // treat as no configuration.
            Method method = WifiManager.class.getMethod("getPrivilegedConfiguredNetworks");
            method.setAccessible(true);
            return (List<WifiConfiguration>) method.invoke(wm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static WifiConfiguration getWifiApConfig(WifiManager wm) {
        try {
            Method method = WifiManager.class.getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            return (WifiConfiguration) method.invoke(wm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCurrentWifiConfig(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // While the hotspot is on, the hotspot's own configuration is reported instead of the
        // joined network's.
        if (isWifiApEnabled(context)) {
            WifiConfiguration wifiApConfig = getWifiApConfig(wm);
            return wifiApConfig == null ? null : getWifiConfigString(wifiApConfig);
        } else {

            WifiInfo connectionInfo = wm.getConnectionInfo();
            if (connectionInfo == null) {
                return null;
            }
            List<WifiConfiguration> privilegedNetworks = getPrivilegedNetworks(wm);
            if(privilegedNetworks == null) {
                return null;
            }
            // Reverses the returned list in place, so the last matching entry in the original
            // order wins.
            Collections.reverse(privilegedNetworks);
            for (WifiConfiguration config : privilegedNetworks) {
                // This is an exact string match, so both SSIDs must carry the same quoting.
                if (connectionInfo.getSSID().equals(config.SSID)) {
                    return getWifiConfigString(config);
                }
            }
            return null;
        }
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    public static String intToIp(int ip) {
        String result = "";
        for (int i = 0; i < 4; ++i) {
            result += ((ip & (0xFF << (i * 8))) >>> (i * 8)) + (i == 3 ? "" : ".");
        }
        return result;
    }

    /**
     * 判断Wifi热点是否已打开
     */
    public static boolean isWifiApEnabled(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            // Reflective call. Any failure reports the hotspot as off.
            Method method = manager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            // 通过反射调用获取状态
            return (Boolean) method.invoke(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断当前网络是否为已连接的Wifi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not connected.
        if (networkInfo == null) return false;
        return networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 判断是否硬连接还是热点连接
     */
    public static boolean isWifiOrApConnected(Context context) {
        // True for a joined Wi-Fi network or for an enabled hotspot, whether or not anything is
        // attached to it.
        return isWifiConnected(context) || isWifiApEnabled(context);
    }

    /**
     * Strips every leading and trailing f, so "\"\"Home\"" gives "Home". Null or empty input
     * returns null.
     */
    private static String trimChar(String str, char f) {
        if (TextUtils.isEmpty(str)) return null;
        while (!str.isEmpty()) {
            if (str.length() == 1 && str.charAt(0) == f) {
                str = "";
                break;
            }
            str = str.substring(str.indexOf(f) == 0 ? 1 : 0, (str.lastIndexOf(f) + 1) == str.length() ? str.lastIndexOf(f) : str.length());
            boolean startsFlag = str.indexOf(f) == 0;
            boolean endsFlag = (str.lastIndexOf(f) + 1) == str.length();
            if (!startsFlag && !endsFlag) {
                break;
            }
        }
        return str;
    }
}
