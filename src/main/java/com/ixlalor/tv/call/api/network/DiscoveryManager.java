/*
 * Finds devices on the local network over UDP. startDiscovery starts one long-running receive loop
 * on port 7001 (skipped if one is already running) and, on a pooled thread, sends three probes one
 * second apart to port 7000 at the subnet broadcast address, or at a fixed address when this
 * device runs a hotspot. Replies with load type 52 or 62 and device id 56 are parsed into
 * WifiDeviceInfo, using the sender's IP, and go to listener for 52 or secondListener for 62.
 * setContext must be called before startDiscovery, since address lookup and the connectivity check
 * read the context.
 */
package com.ixlalor.tv.call.api.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.bean.DataPacketWrapper;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.processor.PacketReader;
import com.ixlalor.tv.call.api.transport.PacketHeaderCodec;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;
import com.ixlalor.tv.util.WifiUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

public class DiscoveryManager {
    private static final DiscoveryManager instance = new DiscoveryManager();
    private Context context;
    private DiscoveryListener listener;
    private DiscoverySecondListener secondListener;
    private SendRunnable sendRunnable = null;
    private ReceiveRunnable receiveRunnable;
    /**
     * Send socket only: created by SendRunnable when absent or closed, and closed again by
     * closeSocket after each probe.
     */
    private DatagramSocket socket = null;

    private DiscoveryManager() {
        sendRunnable = new SendRunnable();
        receiveRunnable = new ReceiveRunnable();
    }

    public static DiscoveryManager getInstance() {
        return instance;
    }

    /**
     * Calls WifiManager's isWifiApEnabled through reflection; when the method cannot be found or
     * invoked, the error is logged and false is returned.
     */
    private Boolean isWifiApEnabled(Context mContext) {
        try {
            WifiManager localWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            Method m = localWifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) m.invoke(localWifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Chooses where probes go: a fixed address when the hotspot is on, a fixed address from
     * WifiUtils.intToIp when DHCP info is missing, otherwise the broadcast address of the current
     * subnet.
     */
    private InetAddress getLocalAddress() throws IOException {
        if (isWifiApEnabled(context)) {
            String apHostAddresss = WifiUtils.intToIp(-13915968);
            return InetAddress.getByName(apHostAddresss);
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null)
            return InetAddress.getByName(WifiUtils.intToIp(-1));
        // Subnet broadcast address: network part plus all host bits set
        int address = dhcpInfo.ipAddress & dhcpInfo.netmask | ~dhcpInfo.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo stores the first octet in the lowest byte, so byte k of the int, shifted down
        // by k times 8 bits, becomes octet k.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) (address >> k * 8 & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    public void startDiscovery() {
        // compareAndSet lets only one receive loop run; the loop clears started when it ends, so a
        // later call can start a new one.
        if (receiveRunnable.started.compareAndSet(false, true)) {
            ThreadPools.executeCached(receiveRunnable);
        }
        // Three probes one second apart on a pooled thread; sendRunnable.run is synchronized, so
        // probes from overlapping startDiscovery calls take turns.
        ThreadPools.executeCached(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                do {
                    sendRunnable.run();
                    index++;
                    SystemClock.sleep(1000);
                } while (index < 3);
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(DiscoveryListener listener) {
        this.listener = listener;
    }

    public void setSecondListener(DiscoverySecondListener secondListener) {
        this.secondListener = secondListener;
    }

    public void closeSocket() {
        if (null != socket && !socket.isClosed()) {
            // Nulls the field after closing so SendRunnable creates a new socket for the next
            // probe.
            socket.close();
            socket = null;
        }
    }

    public interface DiscoveryListener {
        void onDeviceFound(WifiDeviceInfo wifiDeviceInfo);
    }

    public class ReceiveRunnable implements Runnable {
        /**
         * Nothing shown clears running, so the loop ends only when an exception escapes it.
         */
        private volatile boolean running = true;
        /**
         * Receive socket bound to port 7001, separate from the outer send socket, so closing that
         * one after a probe leaves this one listening.
         */
        private DatagramSocket socket;
        private final AtomicBoolean started = new AtomicBoolean(false);

        @Override
        public synchronized void run() {
            try {
                int RECEIVE_PORT = 7001;
                int buf_size = 1400;
                byte[] recv_byte = new byte[buf_size];
                DatagramPacket packet = new DatagramPacket(recv_byte, recv_byte.length);
                // Reuses the bound socket if still open; otherwise binds port 7001, which throws a
                // SocketException if another socket already holds the port.
                if (this.socket == null || this.socket.isClosed()) {
                    this.socket = new DatagramSocket(RECEIVE_PORT);
                }
                while (running) {
                    TvLog.logIfDebug("client", "------------>client enter loop and wait receive data<----------");
                    // receive shrinks the packet length to the last datagram's size; resetting it
                    // lets the next datagram use the full 1400-byte buffer.
                    packet.setLength(recv_byte.length);
                    this.socket.receive(packet);
                    TvLog.logIfDebug("client", "client receive from: " + packet.getAddress().getHostAddress());
                    TvLog.logIfDebug("DiscoveryClientManager", "client receive from: " + packet.getAddress().getHostAddress());
                    DataPacketWrapper dataPacketWrapper = new DataPacketWrapper(packet.getLength(), packet.getAddress().getHostAddress());
                    DataHeader dataHeader = PacketHeaderCodec.parseHeader(packet.getData());
                    int load_type = dataHeader.getLoad_type();
                    int deviceId = dataHeader.getDeviceId();
                    TvLog.logIfDebug("client", "load_type = " + load_type + "deviceId = " + deviceId);
                    if ((load_type == 52 || load_type == 62) && deviceId == 56) {
                        // Body follows the 10-byte header
                        int bodyLength = dataHeader.getPacketLength() - 10;
                        // Rejects a header length shorter than the header or longer than what
                        // arrived. Example: a 60-byte datagram claiming 60 gives a 50-byte body
                        // copied from offset 10; one claiming 2000 is skipped.
                        if (bodyLength < 0 || bodyLength > packet.getLength() - 10) {
                            TvLog.logIfDebug("client", "invalid packet length = " + dataHeader.getPacketLength());
                            continue;
                        }
                        byte[] body = new byte[bodyLength];
                        System.arraycopy(packet.getData(), 10, body, 0, bodyLength);
                        // Fields must be read in this order: name, model, MAC, Bluetooth MAC,
                        // version code, version name.
                        PacketReader reader = new PacketReader(body);
                        String deviceName = reader.readString();
                        String model = reader.readString();
                        String mac = reader.readString();
                        String blueMac = reader.readString();
                        TvLog.logIfDebug("client", "model : " + model);
                        int versionCode = reader.readInt();
                        String versionName = reader.readString();
                        TvLog.logIfDebug("client", "deviceName = " + deviceName + "mac = " + mac);
                        reader.close();
                        // The IP comes from the datagram's source address, not from the body.
                        WifiDeviceInfo deviceInfo = WifiDeviceInfo.newBuilder()
                                .ip(dataPacketWrapper.getIp())
                                .name(deviceName)
                                .mac(mac)
                                .blueMac(blueMac)
                                .model(model)
                                .type(deviceId)
                                .versionCode(versionCode)
                                .versionName(versionName)
                                .isActivated(true)
                                .build();
                        // Load type 52 goes to the first listener and 62 to the second; with the
                        // matching listener unset, the device is dropped.
                        if (listener != null && load_type == 52) {
                            listener.onDeviceFound(deviceInfo);
                        }
                        if (secondListener != null && load_type == 62) {
                            secondListener.onDeviceFound(deviceInfo);
                        }
                        TvLog.logIfDebug("client", "deviceInfo = " + deviceInfo);
                    }
                    TvLog.logIfDebug("client", "client receive from: ParseRunnable");
                }
            } catch (SocketException e) {
                TvLog.logError("client", this.getClass() + ":" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                TvLog.logError("client", this.getClass() + ":" + e.toString());
                e.printStackTrace();
            } finally {
                // Runs however the loop ended; clearing started here lets startDiscovery launch a
                // fresh receive loop.
                if (null != this.socket && !this.socket.isClosed()) {
                    TvLog.logWarn("client", "close ReceiveRunnale socket");
                    this.socket.close();
                    this.socket = null;
                }
                started.set(false);
            }
        }
    }

    public class SendRunnable implements Runnable {

        private volatile boolean running = true;

        @Override
        public synchronized void run() {
            try {
                // Computed on every probe, so a change of network or hotspot state is picked up
                // between probes.
                InetAddress inetAddress = getLocalAddress();

                String localAddress = inetAddress.getHostAddress();
                TvLog.logIfDebug("client", "client receive from: ParseRunnable = " + localAddress);
                if (socket == null || socket.isClosed()) {
                    socket = new DatagramSocket();
                }

                // Header for load type 52 from PacketHeaderCodec; the product name is copied into
                // the body from offset 10.
                byte[] payloadBytes = PacketHeaderCodec.buildPacket(52, 0, 0);
                ByteArrayInputStream input = null;
                String name = Build.PRODUCT;
                // getBytes uses the platform default charset, and its byte count, not the
                // character count, sizes the packet.
                int nameLength = name.getBytes().length;
                input = new ByteArrayInputStream(name.getBytes());
                input.read(payloadBytes, 10, nameLength);
                input.close();
                // Total packet length, little-endian, in header bytes 8 and 9
                byte length = Integer.valueOf(nameLength + 10 & 0XFF).byteValue();
                // Example: a 7-byte name gives 17, so byte 8 is 17 and byte 9 is 0.
                payloadBytes[8] = length;
                length = Integer.valueOf((nameLength + 10 >> 8) & 0XFF).byteValue();
                payloadBytes[9] = length;
                // Only the header plus the name is sent, even if the buffer is longer.
                DatagramPacket packet = new DatagramPacket(payloadBytes, nameLength + 10, InetAddress.getByName(localAddress), 7000);
                // Broadcast must be enabled for the socket to send to a broadcast address.
                socket.setBroadcast(true);
                socket.setReuseAddress(true);
                // The probe is skipped when neither Wi-Fi nor hotspot is connected; the socket is
                // still closed in finally.
                if (WifiUtils.isWifiOrApConnected(context)) {
                    socket.send(packet);
                }
                TvLog.logDebug("DiscoveryClientManager", "send normal broadcast");
            } catch (IOException e) {
                TvLog.logError("client", this.getClass() + ":" + e.toString());
                e.printStackTrace();
            } finally {
                TvLog.logWarn("client", "close InitGetClient socket");
                // Closes the shared send socket after every probe, so each of the three probes
                // from startDiscovery uses a new socket.
                DiscoveryManager.this.closeSocket();
            }
        }
    }

    public interface DiscoverySecondListener {
        void onDeviceFound(WifiDeviceInfo info);
    }
}
