/*
 * Stand-in TV for screen mirroring (stubs/): the sink role that this tree's mirroring code already
 * holds (ConnectionManager as server, ControlServer and MirrorVideoServer, ClientSession with
 * ServerHandshake, the challenge, VideoDecoder), run as the phone's peer on this machine. A plain
 * stand-in for the TV's mirroring service, not a TV.
 *
 * - Listens on <tv.address>:53291 (control) and :53292 (video), tv.address from
 *   src/main/assets/servers.properties (loopback when absent).
 * - Accepts up to mirror.maxSessions sessions at once (default 1); one more is turned down as too
 *   many connections: the sink stops it (kind 102) before it is accepted.
 * - Once a session is connected (handshake and challenge passed on both channels) it asks the phone
 *   for its screen with the device options (kind 103) and decodes what comes; after
 *   mirror.touchAfter decoded frames (default 3) it touches the middle of its screen once, which
 *   goes back to the phone as kind 2.
 * - Prints one line per event: "mirror-sink: ...".
 *
 * The code it runs needs the Android runtime, so it runs under Robolectric, in its own JVM (the
 * mirroring state is process-wide): main starts the JUnit host src/test/java/.../MirrorSinkHost,
 * which registers the TV's decoder (a pass-through codec that reports each frame here) and calls run.
 * Start (one command, from the repository root):
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.ixlalor.stubs.tv.MirrorSink
 * [-Dmirror.maxSessions=N] [-Dmirror.touchAfter=N]
 */
package com.ixlalor.stubs.tv;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.InputController;
import app.config.MirrorSession;
import app.config.Session;
import app.message.ChannelKey;
import app.message.ChannelType;
import app.message.ControlMessage;
import app.message.StreamOptions;
import app.net.conn.AppThreads;
import app.net.conn.ConnectionManager;
import app.net.conn.MirrorListeners;
import app.net.conn.MirrorManager;
import app.stream.transport.ControlServer;
import app.stream.transport.MirrorVideoServer;

public final class MirrorSink implements MirrorListeners.ConnectionListener {

    private static final String HOST_CLASS = "com.ixlalor.stubs.tv.MirrorSinkHost";

    // the proxy holds its target weakly
    private static MirrorSink instance;

    private final int maxSessions = Integer.getInteger("mirror.maxSessions", 1);
    private final int touchAfter = Integer.getInteger("mirror.touchAfter", 3);
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger decoded = new AtomicInteger();
    private volatile String streaming;

    private MirrorSink() {
    }

    public static void main(String[] args) throws Exception {
        // as the build's test runs set it (pom.xml, surefire)
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Class<?> junit = Class.forName("org.junit.runner.JUnitCore");
        Object result = junit.getMethod("runClasses", Class[].class)
                .invoke(null, (Object) new Class<?>[]{Class.forName(HOST_CLASS)});
        // run() only returns by failing
        System.err.println("mirror-sink: stopped: " + result.getClass().getMethod("getFailures").invoke(result));
        System.exit(1);
    }

    /**
     * Starts the sink and blocks; called inside the Robolectric runtime.
     */
    public static void run(Context context) throws IOException, InterruptedException {
        InetAddress address = settingAddress();
        AppThreads.init();
        MirrorManager.setContext(context);
        MirrorManager.setDisplayManager(context.getSystemService(android.hardware.display.DisplayManager.class));
        MirrorManager.registerRedirector(ChannelType.Control, new ControlServer());
        MirrorManager.registerRedirector(ChannelType.MirrorVideo, new MirrorVideoServer());
        instance = new MirrorSink();
        MirrorListeners.getInstance().setDefaultListener(instance);
        ConnectionManager.init(ConnectionManager.Role.SERVER);
        // as AbstractStreamServer.connect does, but on tv.address alone
        for (ChannelType type : MirrorManager.getRedirectorKeys()) {
            ServerSocketChannel server = ServerSocketChannel.open();
            server.bind(new InetSocketAddress(address, MirrorManager.getPortFor(type)));
            server.configureBlocking(false);
            ConnectionManager.getInstance().submit(server, new ChannelKey(type), SelectionKey.OP_ACCEPT);
        }
        print("listening on " + address.getHostAddress() + " ports " + MirrorManager.getPortFor(ChannelType.Control)
                + ", " + MirrorManager.getPortFor(ChannelType.MirrorVideo) + ", at most " + instance.maxSessions + " session(s)");
        new CountDownLatch(1).await();
    }

    /**
     * tv.address from the settings file, or the loopback address when it has none.
     */
    public static InetAddress settingAddress() throws IOException {
        File file = new File("src/main/assets/servers.properties");
        java.util.Properties properties = new java.util.Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        String value = properties.getProperty("tv.address");
        return value == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(value.trim());
    }

    private static void print(String line) {
        System.out.println("mirror-sink: " + line);
        System.out.flush();
    }

    /**
     * The TV's decoder reports each frame it decodes.
     */
    public static void onFrameDecoded(int size) {
        MirrorSink sink = instance;
        if (sink == null) {
            return;
        }
        int n = sink.decoded.incrementAndGet();
        print("frame " + n + " decoded, " + size + " bytes");
        if (n == sink.touchAfter && sink.streaming != null) {
            sink.touch(sink.streaming);
        }
    }

    private void touch(String id) {
        MirrorSession runner = MirrorManager.findRunnerById(id);
        if (runner == null) {
            return;
        }
        StreamOptions options = runner.getScreenInfo();
        android.util.DisplayMetrics metrics = MirrorManager.appContext.getResources().getDisplayMetrics();
        float x = metrics.widthPixels / 2f;
        float y = metrics.heightPixels / 2f;
        long now = SystemClock.uptimeMillis();
        Session control = runner.getControlSession();
        control.onTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0), options.getWidth(), options.getHeight());
        control.onTouch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0), options.getWidth(), options.getHeight());
        print("touch sent at " + (int) x + "," + (int) y);
    }

    @Override
    public boolean onConnectRequest(String id, MirrorListeners.Cancelable cancelable) {
        if (sessions.size() < maxSessions) {
            sessions.add(id);
            print("session " + id + " accepted");
            return true;
        }
        print("session " + id + " refused: too many connections");
        // in place of onAllConnected: runs on the connection's thread before it reads from the phone
        MirrorSession runner = MirrorManager.findRunnerById(id);
        runner.getRedirects().setListener(channels -> refuse(id, runner));
        return true;
    }

    /**
     * Stops the session (kind 102) before it is read from, then leaves the phone two seconds to hang
     * up before closing it.
     */
    private static void refuse(String id, MirrorSession runner) {
        runner.getControlSession().send(ControlMessage.createEmpty());
        new Thread(() -> {
            try {
                for (int i = 0; i < 80 && MirrorManager.findRunnerById(id) != null; i++) {
                    Thread.sleep(25);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            runner.release();
        }, "MirrorSinkRefusal").start();
    }

    @Override
    public void onConnectResult(String id, MirrorListeners.ConnectResult result) {
        print("session " + id + " " + result);
        if (result != MirrorListeners.ConnectResult.CONNECT_SUCCESS || !sessions.contains(id)) {
            return;
        }
        MirrorSession runner = MirrorManager.findRunnerById(id);
        StreamOptions options = MirrorManager.buildDeviceOptions();
        runner.setScreenInfo(options);
        runner.setInputController(new InputController(options));
        streaming = id;
        decoded.set(0);
        runner.startStreams();
        print("asked for the screen: " + options.toJson());
    }

    @Override
    public void onStateChanged(String id, boolean failed) {
        sessions.remove(id);
        if (id.equals(streaming)) {
            streaming = null;
        }
        print("session " + id + " ended" + (failed ? " (failed)" : ""));
    }
}
