package com.heytap.accessory.fastpaircore.lan.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.IpPrefix;
import android.net.LinkProperties;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class WifiUtils {
    /**
     * Case-insensitive comparison; an empty or null argument never matches.
     */
    public static boolean isSameMac(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return false;
        }
        return str.toUpperCase().equals(str2.toUpperCase());
    }

    // Same prefix up to the last octet, and the last octet matches either in its
    // high nibble or in bits 7, 6, 1 and 0.
    public static boolean isSameMacPrefix(String str, String str2) {
        if (!TextUtils.isEmpty(str)) {
            if (!TextUtils.isEmpty(str2)) {
                String upperCase = str.toUpperCase();
                String upperCase2 = str2.toUpperCase();
                if (upperCase.equals(upperCase2)) {
                    return true;
                }
                // Both strings must contain ':'. Otherwise lastIndexOf gives -1 and substring
                // throws.
                int lastIndexOf = upperCase.lastIndexOf(":");
                int lastIndexOf2 = upperCase2.lastIndexOf(":");
                if (!upperCase.substring(0, lastIndexOf).equals(upperCase2.substring(0, lastIndexOf2))) {
                    return false;
                }
                String substring = upperCase.substring(lastIndexOf + 1);
                String substring2 = upperCase2.substring(lastIndexOf2 + 1);
                // The last octet is parsed as hex; a non-hex value throws NumberFormatException.
                int parseInt = Integer.parseInt(substring, 16);
                int parseInt2 = Integer.parseInt(substring2, 16);
                boolean z = true;
                // Compares bits 7 down to 4, the high nibble. For example, "3A" and "3F" match
                // here.
                int i = 7;
                while (true) {
                    if (i <= 3) {
                        break;
                    } else if (((parseInt >> i) & 1) != ((parseInt2 >> i) & 1)) {
                        z = false;
                        break;
                    } else {
                        i--;
                    }
                }
                if (z) {
                    return true;
                }
                // Example: 0x12 and 0x26 differ in the high nibble but agree on bits 7, 6, 1 and
                // 0, so they match.
                return ((parseInt >> 7) & 1) == ((parseInt2 >> 7) & 1)
                        && ((parseInt >> 6) & 1) == ((parseInt2 >> 6) & 1)
                        && ((parseInt >> 1) & 1) == ((parseInt2 >> 1) & 1)
                        && (parseInt & 1) == (parseInt2 & 1);
            }
        }
        return false;
    }

    public static boolean isSameSubnet(Context context, String str, String str2) {
        int subnetPrefixLength = getSubnetPrefixLength(context);
        // An unknown prefix length counts as the same subnet.
        if (subnetPrefixLength == 0) {
            return true;
        }
        int i = 32 - subnetPrefixLength;
        return (ipToInt(str2) >> i) == (ipToInt(str) >> i);
    }

    public static String getBssid(Context context) {
        String bssid = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getBSSID();
        // A null BSSID is returned as an empty string.
        return bssid == null ? "" : bssid;
    }

    public static String getGatewayIp(Context context) {
        DhcpInfo dhcpInfo = ((WifiManager) context.getSystemService("wifi")).getDhcpInfo();
        // DhcpInfo stores the gateway low byte first, which is the order intToIp expects.
        return dhcpInfo == null ? "" : intToIp(dhcpInfo.gateway);
    }

    /**
     * Returns the prefix of the last non-default IPv4 route. It returns 0 when there are no link
     * properties or no such route.
     */
    public static int getSubnetPrefixLength(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
        if (linkProperties == null) {
            return 0;
        }
        int i = 0;
        for (RouteInfo next : linkProperties.getRoutes()) {
            if (!next.isDefaultRoute()) {
                IpPrefix destination = next.getDestination();
                InetAddress address = destination.getAddress();
                if (address != null && isIpv4(address.getHostAddress())) {
                    i = destination.getPrefixLength();
                }
            }
        }
        return i;
    }

    /**
     * Checks only the shape of four dot-separated digit groups. The 0–255 range is not checked.
     */
    public static boolean isIpv4(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String[] split = str.split("\\.");
        if (split.length != 4) {
            return false;
        }
        for (String isDigits : split) {
            if (!isDigits(isDigits)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty string returns true.
     */
    public static boolean isDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String intToIp(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + ((i >> 24) & 255);
    }

    public static int ipToInt(String str) {
        StringTokenizer stringTokenizer = new StringTokenizer(str, ".");
        return (Integer.parseInt(stringTokenizer.nextToken()) << 24) + (Integer.parseInt(stringTokenizer.nextToken()) << 16) + (Integer.parseInt(stringTokenizer.nextToken()) << 8) + Integer.parseInt(stringTokenizer.nextToken());
    }

    public static int getIpAddress(Context context) {
        // This is the raw WifiInfo value; format it with intToIp, which uses the same byte order.
        return ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getIpAddress();
    }
}
