package com.ixlalor.optvassistant.presenter;

import android.os.Looper;

import com.ixlalor.optvassistant.dlna.entry.MediaEntry;
import com.ixlalor.optvassistant.dlna.writer.DidlWriter;
import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.optvassistant.media.util.DurationFormat;
import com.sun.net.httpserver.HttpServer;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.seamless.util.MimeType;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import standin.DlnaRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local video cast to the stand-in renderer on the loopback interface: the renderer fetches it
 * from the phone's server, plays, seeks, pauses; a stop on the TV ends the cast, and so does a
 * renderer that goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPointPresenterTest {
    private final byte[] video = new byte[200_000];
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final String name = "Renderer " + UUID.randomUUID();
    private HttpServer media;
    private UpnpService upnp;
    private DlnaRenderer renderer;
    private ControlPointPresenter presenter;

    private final ControlPointView view = new ControlPointView() {
        public void showLoading() { events.add("loading"); }
        public void setPlaying(boolean isPlaying) { events.add("playing " + isPlaying); }
        public void updateProgress(int position, int maxValue) { events.add("progress " + position + "/" + maxValue); }
        public void clearState() { events.add("cleared"); }
        public void onReset() { events.add("reset"); }
    };

    @Before
    public void setUp() throws Exception {
        media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        media.createContext("/video-42", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        media.start();
        renderer = new DlnaRenderer(name, "Oneplus", 1800).start(0);
        upnp = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
        upnp.getControlPoint().search();
        Device found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            Thread.sleep(50);
            found = upnp.getRegistry().getDevices().stream()
                    .filter(d -> d.getDetails().getFriendlyName().equals(name)).findFirst().orElse(null);
        }
        RenderDeviceManager.getInstance().setCurrentRenderer(found);

        // as OPVideoListActivity builds it: a 100 s video, its duration written "h:m:s"
        Res res = new Res(MimeType.valueOf("video/mp4"), (long) video.length, "video-42");
        res.setDuration("0:1:40");
        VideoItem item = new VideoItem("video-42", "1", "Holiday", "me", res);
        String metaData = new DidlWriter().write(new MediaEntry(item, found.findService(new UDAServiceType("AVTransport"))));
        assertEquals("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"video-42\" parentID=\"1\" restricted=\"1\">"
                + "<dc:title>Holiday</dc:title><dc:creator>me</dc:creator><upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:video/mp4:*\" size=\"200000\" duration=\"0:1:40\">video-42</res></item></DIDL-Lite>",
                metaData);

        presenter = new ControlPointPresenter();
        presenter.attachView(view);
        presenter.setUpnpService(new AndroidUpnpService() {
            public Registry getRegistry() { return upnp.getRegistry(); }
            public ControlPoint getControlPoint() { return upnp.getControlPoint(); }
        });
        presenter.load("Holiday", "http://127.0.0.1:" + media.getAddress().getPort() + "/video-42", "video/mp4", metaData);
        presenter.connect(true);
        await("loading");
        await("playing true");
        await("the video's length", e -> e.matches("progress [0-2]/100"));
        assertEquals(video.length, renderer.fetchedBytes());
    }

    @After
    public void tearDown() {
        if (presenter != null) {
            presenter.detachView();
        }
        if (renderer != null) {
            renderer.stop(true);
        }
        if (upnp != null) {
            upnp.shutdown();
        }
        media.stop(0);
    }

    private void await(String expected) throws InterruptedException {
        await(expected, expected::equals);
    }

    /** Runs the main looper (the poll's clock too) until the view was told what expected matches. */
    private void await(String what, Predicate<String> expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (String event; (event = events.poll(50, TimeUnit.MILLISECONDS)) != null; ) {
                if (expected.test(event)) {
                    return;
                }
            }
        }
        throw new AssertionError("view never got " + what);
    }

    @Test
    public void seeksPausesAndEndsWhenTheTvStops() throws Exception {
        presenter.seek(DurationFormat.formatSeconds(61));
        await("the position sought", e -> e.matches("progress 6[1-3]/100"));
        presenter.goNext();
        await("playing false");
        presenter.play();
        await("playing true");

        upnp.getControlPoint().execute(new Stop(RenderDeviceManager.getInstance().getCurrentRenderer()
                .findService(new UDAServiceType("AVTransport"))) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                events.add(defaultMsg);
            }
        }).get(10, TimeUnit.SECONDS);
        await("cleared");
    }

    @Test
    public void aRendererThatGoesAwayEndsTheCast() throws Exception {
        renderer.stop(false);
        renderer = null;
        await("reset");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("after the reset: " + events, events.stream().noneMatch(e -> e.equals("reset")));
    }
}
