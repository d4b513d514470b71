package org.fourthline.cling;

import com.sun.net.httpserver.HttpServer;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.model.item.VideoItem;
import org.junit.After;
import org.junit.Test;
import org.seamless.util.MimeType;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.DlnaRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The control point against the stand-in renderer, all on the loopback interface: found by SSDP,
 * driven over SOAP, dropped on byebye or when its announcement runs out.
 */
public class ControlPointTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private UpnpService upnp;
    private HttpServer media;

    @After
    public void tearDown() {
        if (upnp != null) {
            upnp.shutdown();
        }
        if (media != null) {
            media.stop(0);
        }
    }

    private void startControlPoint() {
        upnp = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration() {
            @Override
            public ServiceType[] getExclusiveServiceTypes() {
                return new ServiceType[]{new UDAServiceType("AVTransport"), new UDAServiceType("RenderingControl")};
            }

            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return 200;
            }
        });
        upnp.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                events.add("added " + device.getDetails().getFriendlyName());
            }

            @Override
            public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
                events.add("removed " + device.getDetails().getFriendlyName());
            }
        });
    }

    /** Other renderers on this machine may come and go meanwhile; their events are skipped. */
    private boolean awaitEvent(String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (String event; (event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (event.equals(expected)) {
                return true;
            }
        }
        return false;
    }

    private RemoteDevice device(String friendlyName) {
        return (RemoteDevice) upnp.getRegistry().getDevices().stream()
                .filter(d -> d.getDetails().getFriendlyName().equals(friendlyName)).findFirst().orElse(null);
    }

    private void call(org.fourthline.cling.controlpoint.ActionCallback callback) throws Exception {
        upnp.getControlPoint().execute(callback).get(10, TimeUnit.SECONDS);
    }

    private PositionInfo position(Service avTransport) throws Exception {
        AtomicReference<PositionInfo> position = new AtomicReference<>();
        call(new GetPositionInfo(avTransport) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                position.set(positionInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failures.add(defaultMsg);
            }
        });
        return position.get();
    }

    @Test
    public void searchFindsTheRendererWhichFetchesPlaysAndSeeks() throws Exception {
        byte[] video = new byte[300_000];
        new Random(1).nextBytes(video);
        media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        media.createContext("/42", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        media.start();
        String uri = "http://127.0.0.1:" + media.getAddress().getPort() + "/42";
        DlnaRenderer renderer = new DlnaRenderer("Living room", "Maker", 1800).start(0);
        try {
            startControlPoint();
            upnp.getControlPoint().search();
            assertTrue(awaitEvent("added Living room"));
            RemoteDevice tv = device("Living room");
            assertEquals("MediaRenderer", tv.getType().getType());
            assertEquals("Maker", tv.getDetails().getManufacturerDetails().getManufacturer());
            assertEquals(null, tv.findService(new UDAServiceType("ConnectionManager")));
            Service avTransport = tv.findService(new UDAServiceType("AVTransport"));
            assertNotNull(avTransport);

            Res res = new Res(MimeType.valueOf("video/mp4"), (long) video.length, uri);
            res.setDuration("0:01:40");
            VideoItem item = new VideoItem("42", "1", "Holiday & <friends>", "me", res);
            String metadata = new DIDLParser().generate(new DIDLContent().addItem(item));
            call(new SetAVTransportURI(avTransport, uri, metadata) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    failures.add(defaultMsg);
                }
            });
            for (int i = 0; i < 100 && renderer.fetchedBytes() < video.length; i++) {
                Thread.sleep(50);
            }
            assertEquals(video.length, renderer.fetchedBytes());

            call(new Play(avTransport) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    failures.add(defaultMsg);
                }
            });
            AtomicReference<TransportInfo> transport = new AtomicReference<>();
            call(new GetTransportInfo(avTransport) {
                @Override
                public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                    transport.set(transportInfo);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    failures.add(defaultMsg);
                }
            });
            assertEquals(TransportState.PLAYING, transport.get().getCurrentTransportState());
            PositionInfo playing = position(avTransport);
            assertEquals(uri, playing.getTrackURI());
            assertEquals(metadata, playing.getTrackMetaData());
            assertEquals(100, playing.getTrackDurationSeconds());

            for (String target : new String[]{"0:01:00", "0:02:00"}) {
                call(new Seek(avTransport, target) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        failures.add(operation.getStatusCode() + " " + defaultMsg);
                    }
                });
            }
            Thread.sleep(1100);
            long elapsed = position(avTransport).getTrackElapsedSeconds();
            assertTrue("elapsed " + elapsed, elapsed >= 61 && elapsed <= 62);
            assertEquals(1, failures.size());
            assertTrue(failures.get(0), failures.get(0).startsWith("500 ") && failures.get(0).endsWith("(711)"));
        } finally {
            renderer.stop(true);
        }
    }

    @Test
    public void aRendererIsDroppedOnByebyeAndWhenItsAnnouncementRunsOut() throws Exception {
        startControlPoint();
        DlnaRenderer leaving = new DlnaRenderer("Leaving", "Maker", 1800).start(0);
        DlnaRenderer vanishing = new DlnaRenderer("Vanishing", "Maker", 2).start(0);
        for (int i = 0; i < 100 && (device("Leaving") == null || device("Vanishing") == null); i++) {
            Thread.sleep(50);
        }
        assertNotNull(device("Leaving"));
        assertNotNull(device("Vanishing"));

        leaving.stop(true);
        assertTrue(awaitEvent("removed Leaving"));
        assertNotNull(device("Vanishing"));

        vanishing.stop(false);
        assertTrue(awaitEvent("removed Vanishing"));
        assertEquals(null, device("Vanishing"));
    }
}
