/*
 * Static helpers for Wi-Fi and IPv4 details: comparing MAC strings, testing whether two addresses
 * share the current subnet, and reading the BSSID, gateway, prefix length and IP address from
 * system services. IP values move between dotted text and int in two byte orders. intToIp reads
 * the lowest byte as the first octet, the order DhcpInfo and WifiInfo use. ipToInt puts the first
 * octet in the highest byte, which the shift in isSameSubnet relies on.
 */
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
     * Case-insensitive; null or empty input never matches, even against itself.
     */
    public static boolean isSameMac(String mac, String otherMac) {
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(otherMac)) {
            return false;
        }
        return mac.toUpperCase().equals(otherMac.toUpperCase());
    }

    // Same prefix up to the last octet, and the last octet matches either in its
    // high nibble or in bits 7, 6, 1 and 0.
    public static boolean isSameMacPrefix(String mac, String otherMac) {
        if (!TextUtils.isEmpty(mac)) {
            if (!TextUtils.isEmpty(otherMac)) {
                String upperMac = mac.toUpperCase();
                String otherUpperMac = otherMac.toUpperCase();
                if (upperMac.equals(otherUpperMac)) {
                    return true;
                }
                // Both strings must contain a colon; with none, lastIndexOf gives -1 and
                // substring(0, -1) throws.
                int lastColon = upperMac.lastIndexOf(":");
                int otherLastColon = otherUpperMac.lastIndexOf(":");
                if (!upperMac.substring(0, lastColon).equals(otherUpperMac.substring(0, otherLastColon))) {
                    return false;
                }
                String lastOctet = upperMac.substring(lastColon + 1);
                String otherLastOctet = otherUpperMac.substring(otherLastColon + 1);
                // Last octets must be valid hex or parseInt throws. Example: 3A (0011 1010) and 3F
                // (0011 1111) share the high nibble 3, so they match.
                int octet = Integer.parseInt(lastOctet, 16);
                int otherOctet = Integer.parseInt(otherLastOctet, 16);
                boolean highNibbleEqual = true;
                int i = 7;
                while (true) {
                    // Checks bits 7 down to 4, the high nibble, and stops at the first difference.
                    if (i <= 3) {
                        break;
                    } else if (((octet >> i) & 1) != ((otherOctet >> i) & 1)) {
                        highNibbleEqual = false;
                        break;
                    } else {
                        i--;
                    }
                }
                if (highNibbleEqual) {
                    return true;
                }
                // Example: 1A (0001 1010) and 2A (0010 1010) differ in the high nibble, but bits
                // 7, 6, 1 and 0 are 0, 0, 1, 0 in both, so they match.
                return ((octet >> 7) & 1) == ((otherOctet >> 7) & 1)
                        && ((octet >> 6) & 1) == ((otherOctet >> 6) & 1)
                        && ((octet >> 1) & 1) == ((otherOctet >> 1) & 1)
                        && (octet & 1) == (otherOctet & 1);
            }
        }
        return false;
    }

    public static boolean isSameSubnet(Context context, String hostIp, String localIp) {
        int subnetPrefixLength = getSubnetPrefixLength(context);
        // 0 means no link properties or no IPv4 route was found, and the addresses are then
        // treated as on the same subnet.
        if (subnetPrefixLength == 0) {
            return true;
        }
        int hostBits = 32 - subnetPrefixLength;
        return (ipToInt(localIp) >> hostBits) == (ipToInt(hostIp) >> hostBits);
    }

    public static String getBssid(Context context) {
        String bssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
        // A null BSSID becomes the empty string.
        return bssid == null ? "" : bssid;
    }

    public static String getGatewayIp(Context context) {
        DhcpInfo dhcpInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        // The gateway int is read lowest byte first, e.g. 0x0101A8C0 becomes 192.168.1.1.
        return dhcpInfo == null ? "" : intToIp(dhcpInfo.gateway);
    }

    /**
     * Returns the prefix length of the last non-default route with an IPv4 destination address, or
     * 0 when there is none.
     */
    public static int getSubnetPrefixLength(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
        if (linkProperties == null) {
            return 0;
        }
        int prefixLength = 0;
        for (RouteInfo route : linkProperties.getRoutes()) {
            if (!route.isDefaultRoute()) {
                IpPrefix destination = route.getDestination();
                InetAddress address = destination.getAddress();
                if (address != null && isIpv4(address.getHostAddress())) {
                    prefixLength = destination.getPrefixLength();
                }
            }
        }
        return prefixLength;
    }

    public static boolean isIpv4(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        String[] split = ip.split("\\.");
        if (split.length != 4) {
            return false;
        }
        for (String group : split) {
            if (!isDigits(group)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDigits(String text) {
        // Returns true for the empty string, and Character.isDigit also accepts non-ASCII digits.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String intToIp(int ip) {
        return (ip & 255) + "." + ((ip >> 8) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 24) & 255);
    }

    public static int ipToInt(String ip) {
        StringTokenizer stringTokenizer = new StringTokenizer(ip, ".");
        return (Integer.parseInt(stringTokenizer.nextToken()) << 24) + (Integer.parseInt(stringTokenizer.nextToken()) << 16) + (Integer.parseInt(stringTokenizer.nextToken()) << 8) + Integer.parseInt(stringTokenizer.nextToken());
    }

    public static int getIpAddress(Context context) {
        // The int is in the low-byte-first order that intToIp expects, not the order ipToInt
        // produces.
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
    }
}
