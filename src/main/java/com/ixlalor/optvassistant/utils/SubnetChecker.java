package com.ixlalor.optvassistant.utils;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Tells whether a peer's IPv4 address lies in the subnet of one of this phone's addresses.
 */
public class SubnetChecker {

    /**
     * The prefix comes from the interface that holds localIp; /24 when no interface holds it.
     * False when either address is not a dotted IPv4 address.
     */
    public boolean isSameSubnet(String peerIp, String localIp) {
        int peer = toInt(peerIp);
        int local = toInt(localIp);
        if (peerIp == null || localIp == null || peer == 0 || local == 0) {
            return false;
        }
        int prefix = prefixLength(localIp);
        int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
        return (peer & mask) == (local & mask);
    }

    private static int prefixLength(String localIp) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    InetAddress inet = address.getAddress();
                    if (inet != null && localIp.equals(inet.getHostAddress())) {
                        return address.getNetworkPrefixLength();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface list: the common home network prefix below
        }
        return 24;
    }

    private static int toInt(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return 0;
                }
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }
}
