package com.ixlalor.tv.call.api.transport;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixlalor.tv.AppContextHolder;
import com.ixlalor.tv.util.WifiUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's own IPv4 addresses on the networks a TV can share with it, and IPv4 addresses as
 * ints. Ints are little-endian like WifiUtils.intToIp: the first octet is the lowest byte, so the
 * top byte is the host part of a /24 network.
 */
public class NetworkUtils {

    /**
     * The address of the Wi-Fi network as WifiManager reports it, then those of the Wi-Fi, Wi-Fi
     * Direct and hotspot interfaces, each once. Empty when the phone is on none of them.
     */
    public static List<String> getLocalIpv4Addresses() {
        List<String> addresses = new ArrayList<>();
        Context context = AppContextHolder.getAppContext();
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getIpAddress() != 0) {
                addresses.add(intToIp(info.getIpAddress()));
            }
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (!networkInterface.isUp() || !(name.startsWith("wlan") || name.startsWith("p2p")
                        || name.startsWith("ap") || name.startsWith("swlan"))) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    String ip = address.getHostAddress();
                    if (address instanceof Inet4Address && !addresses.contains(ip)) {
                        addresses.add(ip);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return addresses;
    }

    /**
     * The first of getLocalIpv4Addresses, or null.
     */
    public static String getLocalIpv4Address() {
        List<String> addresses = getLocalIpv4Addresses();
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /**
     * "192.168.1.20" gives 0x1401A8C0.
     */
    public static int ipToInt(String ip) {
        String[] parts = ip.split("\\.");
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (Integer.parseInt(parts[i]) & 0xFF) << (i * 8);
        }
        return value;
    }

    public static String intToIp(int ip) {
        return WifiUtils.intToIp(ip);
    }

    /**
     * The address with its last octet replaced: withTopByte(ipToInt("192.168.1.20"), 7) is
     * 192.168.1.7.
     */
    public static int withTopByte(int ip, int value) {
        return (ip & 0x00FFFFFF) | (value & 0xFF) << 24;
    }
}
