package com.ixlalor.tv.call.api.network;

import android.os.Build;
import android.util.Log;

import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.bean.DataPacketWrapper;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.processor.PacketReader;
import com.ixlalor.tv.call.api.transport.PacketHeaderCodec;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

public class MulticastManager {
    private static final MulticastManager instance = new MulticastManager();
    private MulticastListener listener;
    private MulticastSecondListener secondListener;
    private MulticastSendRunnable sendRunnable = null;
    private MulticastReceiveRunnable receiveRunnable;
    private DatagramSocket socket = null;

    private MulticastManager() {
        sendRunnable = new MulticastSendRunnable();
        receiveRunnable = new MulticastReceiveRunnable();
    }

    public static MulticastManager getInstance() {
        return instance;
    }


    public void startMulticast() {
        // compareAndSet keeps a single receive loop, and the loop clears the flag when it ends.
        // Each call sends one probe, while the receive loop keeps running.
        if (receiveRunnable.started.compareAndSet(false, true)) {
            ThreadPools.executeCached(receiveRunnable);
        }
        ThreadPools.executeCached(sendRunnable);
    }


    public void setListener(MulticastListener listener) {
        this.listener = listener;
    }

    public void setSecondListener(MulticastSecondListener secondListener) {
        this.secondListener = secondListener;
    }

    public interface MulticastListener {
        void onDeviceFound(WifiDeviceInfo wifiDeviceInfo);
    }

    public class MulticastReceiveRunnable implements Runnable {
        /**
         * Nothing shown sets running to false, so the loop ends only when an exception escapes it.
         */
        private volatile boolean running = true;
        private MulticastSocket socket;
        private InetAddress group;
        /**
         * Replies arrive on 9899, while probes go out on 9898.
         */
        private int port = 9899;
        private final AtomicBoolean started = new AtomicBoolean(false);

        @Override
        public synchronized void run() {
            try {
                int buf_size = 1400;
                byte[] recv_byte = new byte[buf_size];
                DatagramPacket packet = new DatagramPacket(recv_byte, recv_byte.length);
                // Binding and joining happen together, so the group is joined once per socket; a
                // closed socket is reopened and rejoined on the next run.
                if (this.socket == null || this.socket.isClosed()) {
                    this.socket = new MulticastSocket(port);
                    group = InetAddress.getByName("224.0.0.2");
                    this.socket.joinGroup(group);
                }
                while (running) {
                    TvLog.logIfDebug("client", "------------>client enter loop and wait receive data<----------");
                    // Resets the length shrunk by the previous receive so the full 1400-byte
                    // buffer is available.
                    packet.setLength(recv_byte.length);
                    this.socket.receive(packet);
                    TvLog.logIfDebug("client", "client receive from: " + packet.getAddress().getHostAddress());
                    DataPacketWrapper dataPacketWrapper = new DataPacketWrapper(packet.getLength(), packet.getAddress().getHostAddress());
                    DataHeader dataHeader = PacketHeaderCodec.parseHeader(packet.getData());
                    int load_type = dataHeader.getLoad_type();
                    int deviceId = dataHeader.getDeviceId();
                    TvLog.logIfDebug("client", "load_type = " + load_type);
                    TvLog.logIfDebug("client", "deviceId = " + deviceId);
                    if ((load_type == 52 || load_type == 62) && deviceId == 56) {
                        // Body follows the 10-byte header
                        int bodyLength = dataHeader.getPacketLength() - 10;
                        // Drops a packet whose header length is shorter than the header or longer
                        // than what arrived; for example, 1400 bytes received with a claimed
                        // length of 1500 is skipped.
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
                        int versionCode = reader.readInt();
                        String versionName = reader.readString();
                        TvLog.logIfDebug("client", "deviceName = " + deviceName);
                        TvLog.logIfDebug("client", "mac = " + mac);
                        reader.close();
                        // The device IP is the datagram's source address.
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
                        // 52 goes to listener and 62 to secondListener; a packet is dropped if its
                        // listener is unset.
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
                Log.e("client", this.getClass() + ":" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("client", this.getClass() + ":" + e.toString());
                e.printStackTrace();
            } finally {
                // Closing here, with started cleared below, lets startMulticast open a new socket
                // and loop.
                if (null != this.socket && !this.socket.isClosed()) {
                    this.socket.close();
                    this.socket = null;
                }
                started.set(false);
            }
        }
    }

    public class MulticastSendRunnable implements Runnable {

        private volatile boolean running = true;
        /**
         * This runnable's own socket, separate from the outer socket field.
         */
        private MulticastSocket socket;
        private InetAddress group;
        private int port = 9898;

        @Override
        public synchronized void run() {
            try {
                if (socket == null || socket.isClosed()) {
                    socket = new MulticastSocket(port);
                    group = InetAddress.getByName("224.0.0.1");
                    socket.joinGroup(group);
                }
                // Header for load type 52 with the product name copied in from offset 10.
                byte[] payloadBytes = PacketHeaderCodec.buildPacket(52, 0, 0);
                ByteArrayInputStream input = null;
                String name = Build.PRODUCT;
                int nameLength = name.getBytes().length;
                input = new ByteArrayInputStream(name.getBytes());
                input.read(payloadBytes, 10, nameLength);
                input.close();
                // Total packet length, little-endian, in header bytes 8 and 9
                byte length = Integer.valueOf(nameLength + 10 & 0XFF).byteValue();
                // Example: a 10-byte name gives 20, so byte 8 is 20 and byte 9 is 0; a 300-byte
                // name gives 310, stored as 54 and 1.
                payloadBytes[8] = length;
                length = Integer.valueOf(nameLength + 10 >> 8 & 0XFF).byteValue();
                payloadBytes[9] = length;
                // Only the header and name are sent, to the same group and port the socket joined.
                DatagramPacket packet = new DatagramPacket(payloadBytes, nameLength + 10, InetAddress.getByName("224.0.0.1"), port);
                socket.send(packet);
            } catch (IOException e) {
                Log.e("client", this.getClass() + ":" + e.toString());
                e.printStackTrace();
            } finally {
                Log.w("client", "close InitGetClient socket");
                // Closed after each probe, so the next startMulticast binds port 9898 again.
                if (null != socket && !socket.isClosed()) {
                    socket.close();
                    socket = null;
                }
            }
        }
    }

    public interface MulticastSecondListener {
        void onDeviceFound(WifiDeviceInfo info);
    }
}
