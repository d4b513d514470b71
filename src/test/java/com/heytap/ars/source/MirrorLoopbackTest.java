package com.heytap.ars.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlalor.lib.design.widget.BottomNavigationView;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.manager.MirrorManager;
import com.ixlalor.optvassistant.service.MediaProjectService;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.stubs.tv.MirrorSink;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.http.ApiConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.config.MirrorConfig;
import standin.TestNetwork;

/**
 * Mirroring as the app reaches it: the home screen's toolbox entry, MirrorManager (the capture
 * prompt answered here as the system would, ARSSource bound), ARSSource, and the stand-in TV
 * (stubs' MirrorSink, this tree's sink role) in its own JVM on this machine. First the TV, whose one
 * session another phone holds, turns the phone down as one too many: the toolbox shows it. Then a
 * session: connect, UKEY2 and challenge on both channels, the sink's start message, screen frames
 * decoded there, its touch injected here, stop from the notification of MediaProjectService. Here
 * the test plays the device's compositor: it puts frames (HEVC parameter sets for 1080x2340, then a
 * key frame and plain frames) into the encoder behind the virtual display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MirrorLoopbackTest.ScreenCodec.class, MirrorLoopbackTest.RecordingInputManager.class})
public class MirrorLoopbackTest {

    private static final byte[] HEVC_CONFIG = hex("0000000140010c01ffff037000000300900000030000030096959409"
            + "00000001420101037000000300900000030000030096a00220800931cb3e595952930b80400000fa00001d4c02"
            + "000000014401c073c189");

    private Process peer;
    private final BlockingQueue<String> peerLines = new LinkedBlockingQueue<>();
    private volatile boolean screenOn = true;

    @After
    public void tearDown() throws InterruptedException {
        screenOn = false;
        if (peer != null) {
            peer.destroy();
            if (!peer.waitFor(10, TimeUnit.SECONDS)) {
                peer.destroyForcibly();
            }
        }
    }

    @Test
    public void mirrorsFromTheToolboxAfterARefusal() throws Exception {
        startPeer();
        Application app = RuntimeEnvironment.getApplication();
        InetAddress tv = TestNetwork.showWifi(app);
        // the system: it runs the service that the home screen starts and binds
        ARSSource service = Robolectric.buildService(ARSSource.class).create().get();
        Intent bind = new Intent(app, ARSSource.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), OPHomeActivity.class.getName());
        OPHomeActivity home = Robolectric.buildActivity(OPHomeActivity.class, launcher).setup().get();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.findViewById(R.id.got_it).performClick();
        settle();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_toolbox);
        settle();
        TextView entry = home.findViewById(R.id.mulicast_screen);
        assertTrue(entry.isShown());
        WifiDeviceInfo info = WifiDeviceInfo.newBuilder().ip(tv.getHostAddress()).versionCode(600).build();
        // connected, as the device screens leave the TV and its API's address
        OPTVDevice device = new OPTVDevice(info, false);
        device.setSuccess();
        ApiConfig.host = tv.getHostAddress();
        ControlModel.getInstance().bindDevice(device);
        awaitPeer("listening on");

        SocketChannel[] otherPhone = holdTheTv(tv);
        awaitPeer("session another-phone accepted");
        entry.performClick();
        grantCapture(home);
        awaitMain(() -> app.getString(R.string.op_hint_connected_too_many).equals(ShadowToast.getTextOfLatestToast()));
        awaitPeer("refused: too many connections");
        assertEquals(app.getString(R.string.toolbox_mirror), entry.getText().toString());
        assertFalse(MirrorManager.getInstance().isMirroring());
        for (SocketChannel channel : otherPhone) {
            channel.close();
        }
        awaitPeer("session another-phone ended");

        // the refusal stopped the projection: the entry asks for the screen again
        entry.performClick();
        grantCapture(home);
        awaitMain(() -> MirrorManager.getInstance().isMirroring());
        assertEquals(app.getString(R.string.toolbox_mirror_stop), entry.getText().toString());
        awaitPeer("asked for the screen");
        new Thread(this::feedScreen, "compositor").start();
        awaitPeer("frame 3 decoded");
        awaitPeer("touch sent at 160,235");
        MotionEvent touch = (MotionEvent) RecordingInputManager.injected.poll(20, TimeUnit.SECONDS);
        assertNotNull(touch);
        assertEquals(MotionEvent.ACTION_DOWN, touch.getAction());
        assertEquals(160f, touch.getX(), 1f);
        assertEquals(235f, touch.getY(), 1f);

        // the stop action on the notification of the MediaProjectService that the entry started
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(MediaProjectService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        MediaProjectService notifier = Robolectric.buildService(MediaProjectService.class, started).create().startCommand(0, 1).get();
        shadowOf(notifier).getLastForegroundNotification().contentIntent.send();
        awaitMain(() -> app.getString(R.string.op_hint_cast_end).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MirrorManager.getInstance().isMirroring());
        assertEquals(app.getString(R.string.toolbox_mirror), entry.getText().toString());
        awaitPeer("ended");
    }

    /**
     * Another phone that holds the TV's one session: connected on both channels, not yet through
     * its handshake.
     */
    private static SocketChannel[] holdTheTv(InetAddress tv) throws IOException {
        byte[] id = "another-phone".getBytes();
        int[] ports = {MirrorConfig.portControl, MirrorConfig.portVideo};
        SocketChannel[] channels = new SocketChannel[ports.length];
        for (int i = 0; i < ports.length; i++) {
            channels[i] = SocketChannel.open(new InetSocketAddress(tv, ports[i]));
            ByteBuffer hello = ByteBuffer.allocate(4 + id.length).order(ByteOrder.nativeOrder()).putInt(id.length).put(id);
            hello.flip();
            channels[i].write(hello);
            channels[i].read(ByteBuffer.allocate(1));
        }
        return channels;
    }

    /**
     * The system's capture prompt, accepted: its result carries the projection's token.
     */
    private static void grantCapture(Activity home) {
        Intent prompt = shadowOf(home).getNextStartedActivityForResult().intent;
        Bundle token = new Bundle();
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projectionToken());
        shadowOf(home).receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtras(token));
    }

    /**
     * The system's side of a projection: stopping it calls back its onStop.
     */
    private static Binder projectionToken() {
        Binder token = new Binder();
        IMediaProjectionCallback[] started = new IMediaProjectionCallback[1];
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "start":
                            started[0] = (IMediaProjectionCallback) args[0];
                            return null;
                        case "stop":
                            started[0].onStop();
                            return null;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    }
                });
        token.attachInterface(impl, IMediaProjection.class.getName());
        return token;
    }

    /**
     * Lets the home screen start and the main thread take what it posts, for a second of its clock.
     */
    private static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    /**
     * Runs the main looper (not its clock: the connection's 2.5 s timeouts stay pending) until the
     * condition holds.
     */
    private static void awaitMain(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("not reached");
    }

    private void startPeer() throws Exception {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        peer = new ProcessBuilder(java, "-Dmirror.maxSessions=1", "-Dmirror.touchAfter=3", "-cp", classPath,
                MirrorSink.class.getName()).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("mirror-sink: ")) {
                        System.out.println(line);
                        peerLines.add(line);
                    }
                }
            } catch (java.io.IOException e) {
                // the peer is gone
            }
        }, "peer-output");
        reader.setDaemon(true);
        reader.start();
    }

    private void awaitPeer(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            String line = peerLines.poll(100, TimeUnit.MILLISECONDS);
            if (line != null && line.contains(text)) {
                return;
            }
            if (line != null && line.contains("stopped:")) {
                throw new AssertionError(line);
            }
        }
        throw new AssertionError("the peer never said: " + text);
    }

    /**
     * Parameter sets, one key frame, then a plain frame every 30 ms until the test ends.
     */
    private void feedScreen() {
        try {
            MediaCodec encoder;
            while ((encoder = ScreenCodec.encoder) == null) {
                Thread.sleep(10);
            }
            queue(encoder, HEVC_CONFIG, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0);
            queue(encoder, hex("0000000126010a0b0c0d"), MediaCodec.BUFFER_FLAG_KEY_FRAME, 0);
            for (long pts = 33_000; screenOn; pts += 33_000) {
                queue(encoder, hex("00000001020110111213"), 0, pts);
                Thread.sleep(30);
            }
        } catch (InterruptedException | IllegalStateException e) {
            // the encoder is gone
        }
    }

    private static void queue(MediaCodec encoder, byte[] data, int flags, long pts) {
        int index = encoder.dequeueInputBuffer(1_000_000);
        ByteBuffer input = encoder.getInputBuffer(index);
        input.clear();
        input.put(data);
        encoder.queueInputBuffer(index, 0, data.length, pts, flags);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * The encoder behind the virtual display: Robolectric's pass-through codec, whose input the test
     * fills in place of the display compositor.
     */
    @Implements(MediaCodec.class)
    public static class ScreenCodec extends ShadowMediaCodec {
        static volatile MediaCodec encoder;
        @RealObject
        private MediaCodec real;

        @Implementation
        protected Surface createInputSurface() {
            encoder = real;
            return null;
        }
    }

    @Implements(InputManager.class)
    public static class RecordingInputManager extends ShadowInputManager {
        static final BlockingQueue<InputEvent> injected = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            injected.add(event);
            return true;
        }
    }
}
