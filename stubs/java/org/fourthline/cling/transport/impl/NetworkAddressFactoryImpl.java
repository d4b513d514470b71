/*
 * Replacement (written from its callers) of Cling's NetworkAddressFactoryImpl. This replacement
 * works on this machine only: by default the usable interfaces are the loopback interfaces that are
 * up, and the usable addresses their IPv4 addresses. Subclasses narrow or widen both checks.
 */
package org.fourthline.cling.transport.impl;

import org.fourthline.cling.transport.spi.InitializationException;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkAddressFactoryImpl implements NetworkAddressFactory {
    protected final int streamListenPort;
    private final List<NetworkInterface> interfaces = new ArrayList<>();
    private final List<InetAddress> addresses = new ArrayList<>();

    public NetworkAddressFactoryImpl(int streamListenPort) throws InitializationException {
        this.streamListenPort = streamListenPort;
        try {
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!isUsableNetworkInterface(iface)) {
                    continue;
                }
                interfaces.add(iface);
                for (InetAddress address : Collections.list(iface.getInetAddresses())) {
                    if (isUsableAddress(iface, address)) {
                        addresses.add(address);
                    }
                }
            }
        } catch (Exception e) {
            throw new InitializationException("could not list the network interfaces", e);
        }
    }

    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
        return iface.isUp() && iface.isLoopback();
    }

    protected boolean isUsableAddress(NetworkInterface networkInterface, InetAddress address) {
        return address instanceof Inet4Address;
    }

    @Override
    public List<NetworkInterface> getNetworkInterfaces() {
        return interfaces;
    }

    @Override
    public List<InetAddress> getBindAddresses() {
        return addresses;
    }
}
