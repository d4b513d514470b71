/*
 * Stand-in TV (stubs/): the TV side of the protocol that com.ixlalor.tv.call.api speaks, on this
 * machine only. A plain stand-in for a device that cannot be had, not a TV.
 *
 * - Discovery: UDP on <tv.address>:7000, answers type 52 to the sender's port 7001 with its name,
 *   model, MACs and version (deviceId 56); announceOnline() sends type 62 ("TV online"). It also
 *   answers the multicast query on 224.0.0.1:9898 (bound to the group, queries from this machine's
 *   own addresses only), to the querying host's port 9899, from <tv.address>.
 * - HTTP API on <tv.address>:5001 (the CallService endpoints), answered from the TV state below;
 *   uploaded files are kept in it (state.files) for reading back.
 * - Control channel on <tv.address>:5000: decodes the packets into the state, sends a heartbeat
 *   (type 59) every 2 s, and pushes volume, mute, input requests, playback, busy and disconnect;
 *   a screen recording is streamed back (type 54) when the phone stops it.
 * - versionCode below 548: plain TCP and HTTP. From 548 on: TLS and HTTPS on the same ports with
 *   the key in stubs/tv/standin-tv.p12 (password standin-tv), and the connect permission step.
 * - Everything received is recorded: received() in-process, and printed one line each.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=com.ixlalor.stubs.tv.StandInTv [-Dtv.versionCode=547]
 * (versionCode 600 unless given). Its address is tv.address in
 * src/main/assets/servers.properties. Lines typed on stdin push to the phone: "volume 30",
 * "mute on|off", "input 1 some text", "busy on|off", "play <sub> <session> [ints]",
 * "disconnect", "online".
 *
 * The key pair and the app's trust store asset src/main/assets/tclient.bks (the stand-in's
 * certificate alone; its password is the one the app's code opens it with) were made with the
 * JDK's keytool, the BKS with the Bouncy Castle provider from Maven Central:
 *   keytool -genkeypair -alias tv -keyalg RSA -keysize 2048 -validity 36500 -dname CN=127.0.0.1 \
 *     -ext SAN=ip:127.0.0.1 -storetype PKCS12 -keystore stubs/tv/standin-tv.p12 -storepass standin-tv
 *   keytool -exportcert -rfc -alias tv -keystore stubs/tv/standin-tv.p12 -storepass standin-tv -file tv.crt
 *   keytool -importcert -noprompt -alias tv -file tv.crt -keystore src/main/assets/tclient.bks \
 *     -storetype BKS -storepass '<keystore-password>' \
 *     -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath bcprov-jdk18on-1.86.jar
 */
package com.ixlalor.stubs.tv;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInTv {
    public static final int DEVICE_ID = 56;
    public static final int CONTROL_PORT = 5000;
    public static final int HTTP_PORT = 5001;
    public static final int DISCOVERY_PORT = 7000;
    public static final int DISCOVERY_REPLY_PORT = 7001;
    private static final String KEY_STORE = "stubs/tv/standin-tv.p12";
    private static final String KEY_PASSWORD = "standin-tv";

    public final InetAddress address;
    public final int versionCode;
    public final State state = new State();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<java.io.Closeable> sockets = new ArrayList<>();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private volatile boolean running;

    /**
     * What the TV is and does, changed by what it receives. Read it back after a run.
     */
    public static class State {
        public volatile String name = "Stand-in TV";
        public volatile String model = "STANDIN-55";
        public volatile String mac = "02:00:00:00:00:56";
        public volatile String blueMac = "02:00:00:00:01:56";
        /** Its address in the Wi-Fi P2P group that the phone joined, "" without one. */
        public volatile String p2pIp = "";
        public volatile int volume = 20;
        public volatile boolean muted;
        public volatile boolean busy;
        /** The answer to connect permission requests: 101 go ahead, 100 blacklisted, 102 too many rejects. */
        public volatile int permissionCode = 101;
        /** The TV user's answer when the phone waits for it (waitUserOperatorResult): 101 allow, else refused. */
        public volatile int userAnswer = 101;
        public final List<Integer> keys = new CopyOnWriteArrayList<>();
        public final List<Integer> longPressKeys = new CopyOnWriteArrayList<>();
        public final List<String> touches = new CopyOnWriteArrayList<>();
        public volatile String inputText = "";
        public volatile int inputCursor;
        public volatile int inputEnters;
        /** Playback control codes received (134 to 137, 138 seek). */
        public final List<Integer> controls = new CopyOnWriteArrayList<>();
        public volatile int seekPosition;
        public volatile boolean recording;
        /** The last screen recording sent to the phone. */
        public volatile byte[] recorded;
        /** Its remote control (type 2, Bluetooth): state and battery percent. */
        public volatile int rcState = 1;
        public volatile int rcCapacity = 80;
        public volatile boolean gifPressed;
        public volatile int audioBytes;
        public volatile String topActivity = "com.standin.launcher";
        public final Map<String, Integer> appRuns = Collections.synchronizedMap(new LinkedHashMap<>());
        public final Map<String, Long> appForegroundMs = Collections.synchronizedMap(new LinkedHashMap<>());
        public final Map<String, Long> appNetworkBytes = Collections.synchronizedMap(new LinkedHashMap<>());
        public volatile long topSince = System.currentTimeMillis();
        /** Usage of earlier days per app, by days back (1 = yesterday): foreground ms and bytes. */
        public final Map<Integer, Map<String, Long>> earlierForegroundMs = Collections.synchronizedMap(new LinkedHashMap<>());
        public final Map<Integer, Map<String, Long>> earlierNetworkBytes = Collections.synchronizedMap(new LinkedHashMap<>());
        /** False: the timer setters answer false and change nothing. */
        public volatile boolean timersAccepted = true;
        public volatile int sleepTimer;
        public volatile int powerOffTimerType;
        public volatile String powerOffTimer = "";
        public volatile int pinCode;
        /** One line per uploaded file: its mime_type header, name and length. */
        public final List<String> uploads = new CopyOnWriteArrayList<>();
        /** The uploaded files by name, kept for reading back. */
        public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
        public final List<Integer> uploadFinishes = new CopyOnWriteArrayList<>();
        public final List<JsonObject> history = new CopyOnWriteArrayList<>();
        public final Map<String, byte[]> gifs = Collections.synchronizedMap(new LinkedHashMap<>());
        public volatile String phoneCall = "false";
        public volatile String hotspot;
        public volatile String deviceMacHeader;
        /** the TV's network: 1001 online (the films tab then hides its loading view) */
        public volatile int networkState = 1001;

        State() {
            for (String app : new String[]{"com.standin.launcher", "com.standin.livetv", "com.standin.player", "com.standin.settings"}) {
                appRuns.put(app, 0);
            }
        }
    }

    public StandInTv(InetAddress address, int versionCode) {
        this.address = address;
        this.versionCode = versionCode;
    }

    /**
     * tv.address from the settings file, or the loopback address when it has none.
     */
    public static InetAddress settingAddress(InputStream settings) throws IOException {
        Properties properties = new Properties();
        if (settings != null) {
            properties.load(settings);
        }
        String value = properties.getProperty("tv.address");
        return value == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(value.trim());
    }

    public static void main(String[] args) throws Exception {
        File file = new File("src/main/assets/servers.properties");
        InetAddress address = settingAddress(file.exists() ? new FileInputStream(file) : null);
        StandInTv tv = new StandInTv(address, Integer.getInteger("tv.versionCode", 600));
        tv.start();
        System.out.println("stand-in TV on " + address.getHostAddress() + ", versionCode " + tv.versionCode
                + (tv.isSecure() ? " (TLS)" : " (plain)"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            tv.command(line.trim().split("\\s+", 3));
        }
        // without stdin it runs until stopped
        Thread.currentThread().join();
    }

    public boolean isSecure() {
        return versionCode >= 548;
    }

    public List<String> received() {
        return received;
    }

    public synchronized void start() throws IOException {
        running = true;
        DatagramSocket discovery = new DatagramSocket(new InetSocketAddress(address, DISCOVERY_PORT));
        ServerSocket control = serverSocket(CONTROL_PORT);
        ServerSocket http = serverSocket(HTTP_PORT);
        Collections.addAll(sockets, discovery, control, http);
        thread("discovery", () -> discoveryLoop(discovery, false));
        try {
            MulticastSocket multicast = new MulticastSocket(new InetSocketAddress(InetAddress.getByName("224.0.0.1"), 9898));
            sockets.add(multicast);
            multicast.joinGroup(InetAddress.getByName("224.0.0.1"));
            thread("multicast", () -> discoveryLoop(multicast, true));
        } catch (IOException e) {
            System.out.println("stand-in TV: no multicast on this machine (" + e.getMessage() + ")");
        }
        thread("control", () -> acceptLoop(control, true));
        thread("http", () -> acceptLoop(http, false));
        thread("heartbeat", this::heartbeatLoop);
    }

    public synchronized void stop() {
        running = false;
        for (java.io.Closeable socket : sockets) {
            closeQuietly(socket);
        }
        sockets.clear();
        for (Connection connection : connections) {
            closeQuietly(connection.socket);
        }
        connections.clear();
    }

    private ServerSocket serverSocket(int port) throws IOException {
        ServerSocket socket;
        if (isSecure()) {
            try (InputStream keys = new FileInputStream(KEY_STORE)) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(keys, KEY_PASSWORD.toCharArray());
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(keyStore, KEY_PASSWORD.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(factory.getKeyManagers(), null, null);
                socket = context.getServerSocketFactory().createServerSocket();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("key store " + KEY_STORE, e);
            }
        } else {
            socket = new ServerSocket();
        }
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        return socket;
    }

    private void thread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in-tv-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    private void record(String line) {
        received.add(line);
        System.out.println("tv< " + line);
    }

    // ---- discovery ----

    private void discoveryLoop(DatagramSocket socket, boolean multicast) {
        byte[] buffer = new byte[1400];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (multicast && NetworkInterface.getByInetAddress(packet.getAddress()) == null) {
                    continue;
                }
                int type = (buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8;
                int length = (buffer[8] & 0xFF) | (buffer[9] & 0xFF) << 8;
                if (type != 52 || length < 10 || length > packet.getLength()) {
                    continue;
                }
                String product = new String(buffer, 10, length - 10, StandardCharsets.UTF_8);
                record((multicast ? "multicast" : "udp") + " discover from " + packet.getAddress().getHostAddress() + " " + product);
                int port = multicast ? 9899 : DISCOVERY_REPLY_PORT;
                sendDeviceInfo(52, packet.getAddress(), port);
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Type 62: this TV is on, to this machine's discovery listener.
     */
    public void announceOnline() throws IOException {
        sendDeviceInfo(62, address, DISCOVERY_REPLY_PORT);
    }

    private void sendDeviceInfo(int type, InetAddress to, int port) throws IOException {
        byte[] packet = packet(type, out -> {
            out.writeUTF(state.name);
            out.writeUTF(state.model);
            out.writeUTF(state.mac);
            out.writeUTF(state.blueMac);
            out.writeInt(versionCode);
            out.writeUTF(versionName());
        });
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0))) {
            socket.send(new DatagramPacket(packet, packet.length, to, port));
        }
    }

    private String versionName() {
        return (versionCode / 100) + "." + (versionCode / 10 % 10) + "." + (versionCode % 10);
    }

    // ---- packets ----

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Header (little-endian type, device id 56, argument 0, total length) and big-endian body.
     */
    static byte[] packet(int type, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[10]);
        if (body != null) {
            body.write(out);
        }
        byte[] packet = bytes.toByteArray();
        packet[0] = (byte) type;
        packet[1] = (byte) (type >> 8);
        packet[2] = (byte) DEVICE_ID;
        packet[8] = (byte) packet.length;
        packet[9] = (byte) (packet.length >> 8);
        return packet;
    }

    private class Connection {
        final Socket socket;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(byte[] packet) {
            try {
                socket.getOutputStream().write(packet);
                socket.getOutputStream().flush();
            } catch (IOException e) {
                closeQuietly(socket);
                connections.remove(this);
            }
        }
    }

    private void acceptLoop(ServerSocket server, boolean control) {
        while (running) {
            try {
                Socket socket = server.accept();
                thread(control ? "channel" : "request", () -> {
                    if (control) {
                        controlChannel(socket);
                    } else {
                        httpExchange(socket);
                    }
                });
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void controlChannel(Socket socket) {
        Connection connection = new Connection(socket);
        connections.add(connection);
        record("tcp connected " + socket.getInetAddress().getHostAddress());
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[10];
            while (running) {
                in.readFully(header);
                int type = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
                int length = (header[8] & 0xFF) | (header[9] & 0xFF) << 8;
                byte[] body = new byte[Math.max(0, length - 10)];
                in.readFully(body);
                onPacket(connection, type, body);
            }
        } catch (IOException e) {
            record("tcp closed");
        } finally {
            connections.remove(connection);
            closeQuietly(socket);
        }
    }

    private void onPacket(Connection connection, int type, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        switch (type) {
            case 59:
                return;
            case 51: {
                int kind = in.readInt();
                int code = in.readInt();
                record("tcp key " + kind + " " + code);
                // 1 a key, 0 a key the phone sends as a command (power from the remote's power button)
                if (kind == 1 || kind == 0) {
                    onKey(code);
                } else if (kind == 3) {
                    state.longPressKeys.add(code);
                }
                return;
            }
            case 53:
                state.inputText = in.readUTF();
                boolean enter = in.readBoolean();
                state.inputCursor = in.readInt();
                record("tcp text " + state.inputText + " enter=" + enter + " cursor=" + state.inputCursor);
                return;
            case 60:
                String command = in.readUTF();
                record("tcp " + command);
                if ("START_SCREEN_RECORD".equals(command)) {
                    state.recording = true;
                    connection.send(recordPacket(1, new byte[0]));
                } else if (state.recording) {
                    state.recording = false;
                    sendRecording(connection);
                }
                return;
            case 65: {
                int id = in.readInt();
                state.audioBytes += body.length - 4;
                record("tcp audio " + id + " " + (body.length - 4));
                if (id == 2) {
                    connection.send(packet(65, out -> out.writeInt(5)));
                }
                return;
            }
            case 80:
                state.volume = in.readInt();
                record("tcp volume " + state.volume);
                return;
            case 83:
                state.inputEnters++;
                record("tcp enter " + state.inputText);
                return;
            case 123: {
                int code = in.readInt();
                String touch = code == 124 ? code + " " + in.readInt() + " " + in.readInt()
                        : code + " " + in.readFloat() + " " + in.readFloat();
                state.touches.add(touch);
                record("tcp touch " + touch);
                return;
            }
            case 124: {
                int code = in.readInt();
                state.controls.add(code);
                if (code == 138) {
                    state.seekPosition = in.readInt();
                }
                record("tcp control " + code + (code == 138 ? " " + state.seekPosition : ""));
                return;
            }
            case 125: {
                int code = in.readInt();
                int token = in.readInt();
                record("tcp session " + code + " " + token);
                state.gifPressed = code == 139;
                if (code == 140) {
                    String zipName = "gif-" + state.gifs.size() + ".zip";
                    state.gifs.put(zipName, gifZip());
                    byte[] name = zipName.getBytes(StandardCharsets.UTF_8);
                    connection.send(packet(125, out -> {
                        out.writeInt(141);
                        out.writeInt(name.length);
                        out.write(name);
                    }));
                }
                return;
            }
            default:
                record("tcp type " + type + " " + body.length + " bytes");
        }
    }

    /**
     * Type 54, the recording as the TV streams it once stopped: the file in chunks (2) with its
     * start and end left blank, as a recorder leaves them until it is done, its start rewritten
     * (3), then its last 5000 bytes patched (4), which ends it.
     */
    private void sendRecording(Connection connection) throws IOException {
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        while (video.size() < 12000) {
            video.write(screen(false));
        }
        byte[] bytes = video.toByteArray();
        state.recorded = bytes;
        byte[] streamed = bytes.clone();
        Arrays.fill(streamed, 0, 32, (byte) 0);
        Arrays.fill(streamed, streamed.length - 5000, streamed.length, (byte) 0);
        for (int at = 0; at < streamed.length; at += 4000) {
            connection.send(recordPacket(2, Arrays.copyOfRange(streamed, at, Math.min(streamed.length, at + 4000))));
        }
        connection.send(recordPacket(3, Arrays.copyOf(bytes, 32)));
        connection.send(recordPacket(4, Arrays.copyOfRange(bytes, bytes.length - 5000, bytes.length)));
    }

    private static byte[] recordPacket(int action, byte[] data) throws IOException {
        return packet(54, out -> {
            out.writeInt(action);
            out.write(data);
        });
    }

    /**
     * Volume and mute keys act on the TV and are pushed back, as the TV's own remote would.
     */
    private void onKey(int code) {
        state.keys.add(code);
        if (code == 24 || code == 25) {
            state.volume = Math.max(0, Math.min(100, state.volume + (code == 24 ? 1 : -1)));
            pushVolume(state.volume);
        } else if (code == 164) {
            pushMute(!state.muted);
        }
    }

    private void heartbeatLoop() {
        while (running) {
            try {
                Thread.sleep(2000);
                push(59, null);
            } catch (Exception e) {
                return;
            }
        }
    }

    private void push(int type, Body body) {
        try {
            byte[] packet = packet(type, body);
            for (Connection connection : connections) {
                connection.send(packet);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void pushVolume(int volume) {
        state.volume = volume;
        push(80, out -> out.writeInt(volume));
    }

    /**
     * Types 75 (muted) and 76 (not muted); the phone reads no body but needs one.
     */
    public void pushMute(boolean muted) {
        state.muted = muted;
        push(muted ? 75 : 76, out -> out.writeInt(0));
    }

    /**
     * Type 73: the TV's input field took focus (event 1) or lost it, with its text.
     */
    public void requestInput(int event, String text) {
        push(73, out -> {
            out.writeInt(event);
            out.writeUTF(text);
        });
    }

    /**
     * Type 124: sub 127 stop, 128 play, 129 start, 130 pause, 131 position, 132 size and key, 133
     * visibility; values follow the session id.
     */
    public void pushPlayback(int sub, int session, int... values) {
        push(124, out -> {
            out.writeInt(sub);
            out.writeInt(session);
            for (int value : values) {
                out.writeInt(value);
            }
        });
    }

    public void pushBusy(boolean busy) {
        state.busy = busy;
        push(126, out -> out.writeInt(busy ? 1 : 0));
    }

    public void pushDisconnect() {
        push(74, null);
    }

    void command(String[] words) throws IOException {
        switch (words[0]) {
            case "volume":
                pushVolume(Integer.parseInt(words[1]));
                break;
            case "mute":
                pushMute("on".equals(words[1]));
                break;
            case "input":
                requestInput(Integer.parseInt(words[1]), words.length > 2 ? words[2] : "");
                break;
            case "busy":
                pushBusy("on".equals(words[1]));
                break;
            case "play": {
                String[] rest = words.length > 2 ? words[2].split("\\s+") : new String[0];
                int[] values = new int[Math.max(0, rest.length - 1)];
                for (int i = 1; i < rest.length; i++) {
                    values[i - 1] = Integer.parseInt(rest[i]);
                }
                pushPlayback(Integer.parseInt(words[1]), Integer.parseInt(rest[0]), values);
                break;
            }
            case "disconnect":
                pushDisconnect();
                break;
            case "online":
                announceOnline();
                break;
            default:
                System.out.println("volume N | mute on|off | input EVENT TEXT | busy on|off | play SUB SESSION [INTS] | disconnect | online");
        }
    }

    // ---- HTTP ----

    private void httpExchange(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            String[] parts = requestLine.split(" ");
            String target = parts[1];
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            Map<String, String> query = query(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
            if (headers.containsKey("devicemac")) {
                state.deviceMacHeader = headers.get("devicemac");
            }
            record("http " + parts[0] + " " + target);
            countNetwork(requestLine.length() + body.length);
            Object[] answer = answer(parts[0], path, query, headers, body);
            respond(s.getOutputStream(), (Integer) answer[0], (String) answer[1], (byte[]) answer[2]);
        } catch (IOException | RuntimeException e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    private Object[] json(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 0);
        result.put("data", data);
        return new Object[]{200, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8)};
    }

    private Object[] message(String message) {
        return json(Collections.singletonMap("message", message));
    }

    private Object[] bytes(String type, byte[] data) {
        return data == null ? new Object[]{404, "text/plain", new byte[0]} : new Object[]{200, type, data};
    }

    private Object[] answer(String method, String path, Map<String, String> q, Map<String, String> headers, byte[] body) throws IOException {
        switch (path) {
            case "/": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("ip", address.getHostAddress());
                info.put("p2pIp", state.p2pIp);
                info.put("mac", state.mac);
                info.put("blueMac", state.blueMac);
                info.put("device", state.name);
                info.put("type", DEVICE_ID);
                info.put("model", state.model);
                info.put("versionName", versionName());
                info.put("versionCode", versionCode);
                return json(info);
            }
            case "/requestConnectPermission": {
                int code = Boolean.parseBoolean(q.get("waitUserOperatorResult")) ? state.userAnswer : state.permissionCode;
                record("permission for " + q.get("deviceName") + " " + q.get("deviceMac") + ": " + code);
                return new Object[]{200, "application/json", gson.toJson(Collections.singletonMap("code", code)).getBytes(StandardCharsets.UTF_8)};
            }
            case "/obtainVolume":
                return json(state.volume);
            case "/getMuteMode":
                return json(state.muted ? 0 : 1);
            case "/apps": {
                List<Map<String, Object>> apps = new ArrayList<>();
                synchronized (state.appRuns) {
                    for (Map.Entry<String, Integer> app : state.appRuns.entrySet()) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("packageName", app.getKey());
                        item.put("lable", label(app.getKey()));
                        item.put("iconUrl", "/icon/" + app.getKey());
                        item.put("apkPath", "/system/app/" + label(app.getKey()) + ".apk");
                        item.put("isSysApp", app.getKey().endsWith("launcher") || app.getKey().endsWith("settings"));
                        item.put("times", app.getValue());
                        apps.add(item);
                    }
                }
                return json(apps);
            }
            case "/run":
            case "/openApp":
                return runApp(q.get("packageName")) ? message("ok") : new Object[]{404, "text/plain", new byte[0]};
            case "/obtainTVTopActivity":
                return message(state.topActivity);
            case "/startOneplusHome":
                runApp("com.standin.launcher");
                return message("ok");
            case "/startLiveTV":
                runApp("com.standin.livetv");
                return message("ok");
            case "/startPlayCp": {
                JsonObject item = JsonParser.parseString(q.getOrDefault("playJson", "{}")).getAsJsonObject();
                item.addProperty("time", System.currentTimeMillis());
                state.history.add(0, item);
                runApp("com.standin.player");
                return message("ok");
            }
            case "/obtainHistoryRecord":
                return json(state.history);
            case "/setDeviceName":
                state.name = q.get("deviceName");
                return message("ok");
            case "/uploadFile/pingcode":
                state.pinCode = 1000 + random.nextInt(9000);
                Map<String, Object> pin = new LinkedHashMap<>();
                pin.put("code", "200");
                pin.put("message", "ok");
                pin.put("pinCode", state.pinCode);
                return new Object[]{200, "application/json", gson.toJson(pin).getBytes(StandardCharsets.UTF_8)};
            case "/uploadFile": {
                byte[] file = filePart(body);
                state.files.put(fileName(body), file);
                state.uploads.add(headers.get("mime_type") + " " + fileName(body) + " " + file.length);
                return message("ok");
            }
            case "/uploadFile/finish":
                state.uploadFinishes.add(Integer.parseInt(q.get("type")));
                return message("ok");
            case "/getTimer": {
                Map<String, Object> timer = new LinkedHashMap<>();
                timer.put("sleepTimer", state.sleepTimer);
                timer.put("powerOffTimerType", state.powerOffTimerType);
                timer.put("powerOffTimer", state.powerOffTimer);
                return json(timer);
            }
            case "/setSleepTimer":
                if (state.timersAccepted) {
                    state.sleepTimer = Integer.parseInt(q.get("sleepTimer"));
                }
                return json(state.timersAccepted);
            case "/setPowerOffTimer":
                if (state.timersAccepted) {
                    state.powerOffTimer = String.format(Locale.ROOT, "%02d:%02d",
                            Integer.parseInt(q.get("hour")), Integer.parseInt(q.get("minute")));
                }
                return json(state.timersAccepted);
            case "/setPowerOffTimerType":
                if (state.timersAccepted) {
                    state.powerOffTimerType = Integer.parseInt(q.get("powerOffTimerType"));
                }
                return json(state.timersAccepted);
            case "/queryScreenUsageStats":
                return json(usageStats(0, q.get("usageInterval"), Integer.parseInt(q.getOrDefault("amount", "1")), state.appForegroundMs, state.earlierForegroundMs));
            case "/queryNetworkUsageStats":
                return json(usageStats(1, q.get("usageInterval"), Integer.parseInt(q.getOrDefault("amount", "1")), state.appNetworkBytes, state.earlierNetworkBytes));
            case "/screenshot":
                return bytes("image/png", screen(Boolean.parseBoolean(q.get("hasBorder"))));
            case "/getGifZip":
                return bytes("application/zip", state.gifs.get(q.get("zipName")));
            case "/getRecordVideo":
                return bytes("video/mp4", null);
            case "/text":
                state.inputText = q.getOrDefault("text", "");
                state.inputCursor = Integer.parseInt(q.getOrDefault("startCursor", "0"));
                return message("ok");
            case "/getRemoteControlBattery": {
                Map<String, Object> rc = new LinkedHashMap<>();
                rc.put("rcType", 2);
                rc.put("remainingCapacity", state.rcCapacity);
                rc.put("rcName", "Stand-in remote");
                rc.put("rcState", state.rcState);
                return json(rc);
            }
            case "/obtainVoiceState":
                // true while the TV's own voice input is in use, which never happens here
                return json(false);
            case "/shareHotSpot":
                state.hotspot = q.get("config");
                return json(true);
            case "/obtainFeatureList":
                return message("voice:screenshot:gif:record:timer:usage");
            case "/obtainSerialNum":
                return message("SN" + state.mac.replace(":", ""));
            case "/obtainUUID":
                return message(new java.util.UUID(state.mac.hashCode(), versionCode).toString());
            case "/obtainFeedbackInfo": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("sn", "SN" + state.mac.replace(":", ""));
                info.put("mode", state.model);
                info.put("brand", "Stand-in");
                info.put("romVersion", versionName());
                info.put("User-Agent", "StandInTv/" + versionName());
                info.put("finger-print", "standin/" + state.model + "/" + versionCode);
                info.put("sub-branch", "standin");
                info.put("tvName", state.name);
                info.put("deviceName", state.name);
                // the TV's own client of the report service (its oauth/token form)
                info.put("client_id", "standin-tv-report");
                info.put("client_secret", "standin-tv-report-secret");
                info.put("grant_type", "client_credentials");
                info.put("scope", "report");
                return json(info);
            }
            case "/obtainFeedbackLog":
                return bytes("text/plain", String.join("\n", received).getBytes(StandardCharsets.UTF_8));
            case "/obtainErosVipInfo":
                return json(Collections.emptyMap());
            case "/getTvNetWorkState":
                return json(state.networkState);
            case "/phone":
                state.phoneCall = q.get("come");
                return message("ok");
            case "/switchToIME":
            case "/switchIMEBack":
            case "/startCasting":
            case "/callGlobalAppList":
            case "/callGlobalMenu":
            case "/clearBackgroundProcess":
                return message("ok");
            default:
                if (path.startsWith("/icon/")) {
                    String app = path.substring("/icon/".length());
                    return bytes("image/png", state.appRuns.containsKey(app) ? icon(app) : null);
                }
                return new Object[]{404, "text/plain", new byte[0]};
        }
    }

    private boolean runApp(String app) {
        if (app == null || !state.appRuns.containsKey(app)) {
            return false;
        }
        long now = System.currentTimeMillis();
        state.appForegroundMs.merge(state.topActivity, now - state.topSince, Long::sum);
        state.topActivity = app;
        state.topSince = now;
        state.appRuns.merge(app, 1, Integer::sum);
        return true;
    }

    private void countNetwork(long bytes) {
        state.appNetworkBytes.merge(state.topActivity, bytes, Long::sum);
    }

    private static String label(String app) {
        String name = app.substring(app.lastIndexOf('.') + 1);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Usage per app and day (foreground time or bytes received: today's as counted, earlier days' as
     * set), over amount intervals back (the phone sends it negative).
     */
    private Map<String, Object> usageStats(int type, String interval, int amount, Map<String, Long> usage,
                                           Map<Integer, Map<String, Long>> earlier) {
        Map<String, Long> today = new LinkedHashMap<>(usage);
        if (type == 0) {
            today.merge(state.topActivity, System.currentTimeMillis() - state.topSince, Long::sum);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Calendar calendar = Calendar.getInstance();
        String end = day.format(calendar.getTime());
        int days = ("interval_month".equals(interval) ? 30 : 7) * Math.max(1, Math.abs(amount));
        List<Map<String, Object>> dates = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < days; i++) {
            Map<String, Object> date = new LinkedHashMap<>();
            date.put("date", day.format(calendar.getTime()));
            date.put("month", new SimpleDateFormat("MM", Locale.ROOT).format(calendar.getTime()));
            date.put("weekOfYear", calendar.get(Calendar.WEEK_OF_YEAR));
            List<Map<String, Object>> apps = new ArrayList<>();
            long sum = 0;
            for (Map.Entry<String, Long> app : (i == 0 ? today : earlier.getOrDefault(i, Collections.emptyMap())).entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("packageName", app.getKey());
                item.put("label", label(app.getKey()));
                item.put("iconUrl", "/icon/" + app.getKey());
                item.put("lastTimeUsed", System.currentTimeMillis());
                item.put("usage", app.getValue());
                apps.add(item);
                sum += app.getValue();
            }
            date.put("totalUsage", sum);
            date.put("appUsageStatsList", apps);
            dates.add(date);
            total += sum;
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("usageStatsType", type);
        stats.put("usageStatsIntervalType", interval);
        stats.put("amount", amount);
        stats.put("endDate", end);
        stats.put("startDate", day.format(calendar.getTime()));
        stats.put("totalUsage", total);
        stats.put("dateUsageStatsList", dates);
        return stats;
    }

    /**
     * The screen as a 320x180 PNG: the front app's colour with a bar for the volume.
     */
    public byte[] screen(boolean border) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(state.topActivity.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 320, 180);
        g.setColor(state.muted ? Color.RED : Color.WHITE);
        g.fillRect(10, 165, state.volume * 3, 8);
        if (border) {
            g.setColor(Color.BLACK);
            g.drawRect(0, 0, 319, 179);
        }
        g.dispose();
        return png(image);
    }

    private byte[] icon(String app) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(app.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private byte[] gifZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("0.png"));
            zip.write(screen(false));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String fileName(byte[] multipart) {
        String text = new String(multipart, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("filename=\"");
        return at < 0 ? "" : text.substring(at + 10, text.indexOf('"', at + 10));
    }

    /**
     * The content of the multipart body's file part: from the blank line after its headers to the
     * next boundary (the body's first line).
     */
    private static byte[] filePart(byte[] multipart) {
        String text = new String(multipart, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n" + text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=\"")) + 4;
        return java.util.Arrays.copyOfRange(multipart, start, text.indexOf(boundary, start));
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(readExactly(in, size));
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readExactly(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readExactly(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        new DataInputStream(in).readFully(data);
        return data;
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
