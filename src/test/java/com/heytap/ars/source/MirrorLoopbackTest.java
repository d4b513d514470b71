package com.heytap.ars.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.ixlalor.stubs.tv.MirrorSink;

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
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.config.MirrorConfig;

/**
 * A mirroring session from ARSSource to the stand-in TV (stubs' MirrorSink, this tree's sink role)
 * in its own JVM on this machine: connect, UKEY2 and challenge on both channels, the sink's start
 * message, screen frames decoded there, its touch injected here, a second phone turned down as one
 * too many, stop. Here the test plays the device's compositor: it puts frames (HEVC parameter sets
 * for 1080x2340, then a key frame and plain frames) into the encoder behind the virtual display.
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
        MirrorConfig.tracking = false;
        if (peer != null) {
            peer.destroy();
            if (!peer.waitFor(10, TimeUnit.SECONDS)) {
                peer.destroyForcibly();
            }
        }
    }

    @Test
    public void mirrorsToThePeerAndIsRefusedOneSessionTooMany() throws Exception {
        startPeer();
        String tv = MirrorSink.settingAddress().getHostAddress();
        ARSSource service = Robolectric.buildService(ARSSource.class).create().get();
        SourceControl source = (SourceControl) service.onBind(new Intent());
        source.setProjection(projection());
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        source.startMirror(tv, states::add);

        assertEquals(2, next(states));
        assertEquals(4, next(states));
        awaitPeer("asked for the screen");
        new Thread(this::feedScreen, "compositor").start();
        awaitPeer("frame 3 decoded");
        awaitPeer("touch sent at 160,235");
        MotionEvent touch = (MotionEvent) RecordingInputManager.injected.poll(20, TimeUnit.SECONDS);
        assertNotNull(touch);
        assertEquals(MotionEvent.ACTION_DOWN, touch.getAction());
        assertEquals(160f, touch.getX(), 1f);
        assertEquals(235f, touch.getY(), 1f);

        MirrorConfig.tracking = true;
        BlockingQueue<Integer> second = new LinkedBlockingQueue<>();
        source.startMirror(tv, second::add);
        assertEquals(2, next(second));
        assertEquals(-1, next(second));
        awaitPeer("refused: too many connections");

        source.stopMirror();
        assertEquals(8, next(states));
        awaitPeer("ended");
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
        awaitPeer("listening on");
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
     * The connection handler reports on the main looper, which the test runs.
     */
    private static int next(BlockingQueue<Integer> states) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Integer state = states.poll(50, TimeUnit.MILLISECONDS);
            if (state != null) {
                return state;
            }
        }
        throw new AssertionError("no state");
    }

    private static MediaProjection projection() {
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) {
                        return new Binder();
                    }
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        Context context = RuntimeEnvironment.getApplication();
        return new MediaProjection(context, impl);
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
