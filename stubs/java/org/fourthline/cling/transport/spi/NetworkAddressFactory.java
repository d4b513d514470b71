/*
 * Replacement (written from its callers) of Cling's NetworkAddressFactory: the network interfaces
 * that join the SSDP multicast group and the addresses that searches are sent from.
 */
package org.fourthline.cling.transport.spi;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

public interface NetworkAddressFactory {

    List<NetworkInterface> getNetworkInterfaces();

    List<InetAddress> getBindAddresses();
}
