/*
 * Replacement (written from its callers) of Cling's RouterImpl: the SSDP transport. Enabled, it
 * joins the multicast group 239.255.255.250:1900 on each usable interface (announcements), opens a
 * socket on each usable address (searches go out there, answers come back there) and hands every
 * datagram received to the protocol factory. Enable and disable take a lock, waited for at most
 * getLockTimeoutMillis().
 */
package org.fourthline.cling.transport;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.transport.spi.InitializationException;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

public class RouterImpl {
    public static final String SSDP_GROUP = "239.255.255.250";
    public static final int SSDP_PORT = 1900;
    private static final Logger log = Logger.getLogger(RouterImpl.class.getName());

    protected final UpnpServiceConfiguration configuration;
    protected final ProtocolFactory protocolFactory;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    private final List<MulticastSocket> receivers = new ArrayList<>();
    private final List<MulticastSocket> senders = new ArrayList<>();
    private boolean enabled;

    public RouterImpl(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) throws InitializationException {
        this.configuration = configuration;
        this.protocolFactory = protocolFactory;
        try {
            enable();
        } catch (RouterException e) {
            throw new InitializationException("could not enable the router", e);
        }
    }

    protected int getLockTimeoutMillis() {
        return 6000;
    }

    public boolean enable() throws RouterException {
        lock(lock.writeLock());
        try {
            if (enabled) {
                return false;
            }
            NetworkAddressFactory addresses = configuration.createNetworkAddressFactory();
            InetSocketAddress group = new InetSocketAddress(SSDP_GROUP, SSDP_PORT);
            for (NetworkInterface iface : addresses.getNetworkInterfaces()) {
                MulticastSocket socket = new MulticastSocket(group);
                socket.joinGroup(group, iface);
                receivers.add(socket);
                listen(socket);
            }
            for (InetAddress address : addresses.getBindAddresses()) {
                MulticastSocket socket = new MulticastSocket(new InetSocketAddress(address, 0));
                socket.setNetworkInterface(NetworkInterface.getByInetAddress(address));
                senders.add(socket);
                listen(socket);
            }
            if (receivers.isEmpty() || senders.isEmpty()) {
                log.warning("no usable network interface or address, nothing is sent or received");
            }
            enabled = true;
            return true;
        } catch (IOException e) {
            closeAll();
            throw new RouterException("could not open the SSDP sockets", e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean disable() throws RouterException {
        lock(lock.writeLock());
        try {
            if (!enabled) {
                return false;
            }
            closeAll();
            enabled = false;
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void shutdown() throws RouterException {
        disable();
    }

    /**
     * Sends the datagram to the SSDP group from every bind address.
     */
    public void broadcast(String datagram) throws RouterException {
        byte[] bytes = datagram.getBytes(StandardCharsets.UTF_8);
        lock(lock.readLock());
        try {
            for (MulticastSocket socket : senders) {
                socket.send(new DatagramPacket(bytes, bytes.length, new InetSocketAddress(SSDP_GROUP, SSDP_PORT)));
            }
        } catch (IOException e) {
            throw new RouterException("could not send to the SSDP group", e);
        } finally {
            lock.readLock().unlock();
        }
    }

    private void lock(Lock l) throws RouterException {
        try {
            if (!l.tryLock(getLockTimeoutMillis(), TimeUnit.MILLISECONDS)) {
                throw new RouterException("router lock not had in " + getLockTimeoutMillis() + " ms", null);
            }
        } catch (InterruptedException e) {
            throw new RouterException("interrupted while waiting for the router lock", e);
        }
    }

    private void listen(MulticastSocket socket) {
        configuration.getAsyncProtocolExecutor().execute(() -> {
            byte[] buffer = new byte[8192];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    protocolFactory.received(packet.getAddress(),
                            new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        log.warning("SSDP receive failed: " + e);
                    }
                    return;
                } catch (RuntimeException e) {
                    log.warning("SSDP datagram not handled: " + e);
                }
            }
        });
    }

    private void closeAll() {
        for (MulticastSocket socket : receivers) {
            socket.close();
        }
        for (MulticastSocket socket : senders) {
            socket.close();
        }
        receivers.clear();
        senders.clear();
    }
}
