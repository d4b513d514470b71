/*
 * Keeps process-wide static state for a screen-mirroring server: stream settings, redirectors by
 * channel type, server channels waiting to be claimed by key, and stream runners by server name.
 * Accepted channels are registered here first. createServerConnection then claims them by client
 * IP and port to build a ServerConnection, which createRunner wraps in a StreamRunner and
 * registers. Lookups find a runner by channel identity, by any channel address or by control IP,
 * and control messages go to a runner's sink to start, stop, move or refresh the mirror.
 * setContext must run before display reads, runner creation or activity launches, since all of
 * them use the stored Context.
 */
package app.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import core.net.ServerChannel;
import core.net.ServerConnection;
import core.proto.ConnectInfo;
import core.proto.ControlMessage;
import core.proto.StreamOptions;
import core.intent.IntentFactory;
import core.util.ChannelKeys;

import com.vellania.ars.jni.QuicServerJNI;

import d.e.a.runner.StreamRunner;
import d.e.a.channel.VideoChannel;
import app.channel.ChannelType;
import app.redirect.Redirector;
import app.log.Logger2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionRegistry {

    /**
     * Keyed by ChannelType in a plain HashMap; registerRedirector keeps only the first redirector
     * for each type.
     */
    public static HashMap redirectors = new HashMap();
    /**
     * Keyed by each runner's server name. ConcurrentHashMap keeps no insertion order, so
     * firstRunner and testTransfer pick runners by iteration order.
     */
    public static Map runners = new ConcurrentHashMap();

    public static boolean initialized = false;

    /**
     * Default stream size read by createOptions and createDeviceOptions. startMirror and
     * transferMirror replace the width and height in the built options with the measured display
     * size.
     */
    public static int screenWidth = 1080;
    public static int screenHeight = 2340;
    /**
     * Passed into every new StreamOptions. startMirror overwrites it, and frameRate, when
     * scaledSize is 1440, 1080 or 720.
     */
    public static int bitrate = 4194304;
    public static int frameRate = 60;
    public static int iFrameInterval = 3;
    public static int rotationMode = 1;
    public static int defaultSize = 480;
    /**
     * Width cap used by startMirror: a display at least this wide is scaled so that its width
     * equals this value.
     */
    public static int scaledSize = 720;
    public static boolean useQuic = false;
    /**
     * When true, createServerConnection fills the mirror video slot from the QUIC server instead
     * of a TCP channel claimed on ports[1].
     */
    public static boolean quicEnabled = false;
    public static boolean audioEnabled = false;

    public static DeviceType deviceType = DeviceType.TV;
    public static VideoCodec codec = VideoCodec.HEVC;

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static DisplayManager displayManager;

    /**
     * Control-channel addresses used by testTransfer. They are filled on its first call and
     * swapped after each transfer, so successive calls alternate direction.
     */
    public static InetSocketAddress primaryAddress;
    public static InetSocketAddress secondaryAddress;

    // server channels keyed by channel address
    public static Map serverChannels = new ConcurrentHashMap();

    // server initiates connection to client or not
    public static ConnectionMode connectionMode = ConnectionMode.Passive;

    public static Map clients = new ConcurrentHashMap();

    /**
     * Volatile so that a projection set on one thread is seen by getProjection on another.
     */
    public static volatile MediaProjection Projection;

    public enum DeviceType {
        Phone, TV, PC
    }

    public enum VideoCodec {
        AVC, HEVC
    }

    public enum ConnectionMode {
        Active, Passive
    }

    public enum FailureReason {
        FAILED, FAILED_TIMEOUT, FAILED_EXCEED, FAILED_NOT_SUPPORT_CODEC
    }

    public interface ResultCallback {
        void onStart();

        void onFailure(FailureReason reason);

        void onSuccess();
    }

    public static void setContext(Context context) {
        ConnectionRegistry.context = context;
    }

    public static void setDisplayManager(DisplayManager displayManager) {
        ConnectionRegistry.displayManager = displayManager;
    }

    /**
     * Writes width, height and rotation into result[0..2], so result needs at least three slots.
     * If the display service is missing it returns without writing, which leaves callers that pass
     * a fresh int[3] with zeros. Rotation constants run 0 to 3, and odd values (90 and 270
     * degrees) swap the real metrics: a 1080x2340 panel reported as 2340x1080 while turned comes
     * back as 1080x2340.
     */
    public static void readDisplayInfo(int[] result) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (dm == null) {
            Logger2.debug("ars", "configDisplayInfo failed, displayManager is null");
            return;
        }
        Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
        DisplayMetrics rm = new DisplayMetrics();
        display.getRealMetrics(rm);

        int rotation = display.getRotation();

        int width;
        int height;
        if ((rotation & 0x01) == 1) {
            width = rm.heightPixels;
            height = rm.widthPixels;
        } else {
            width = rm.widthPixels;
            height = rm.heightPixels;
        }

        result[0] = width;
        result[1] = height;
        result[2] = rotation;
    }

    /**
     * Keyed by server name. A second runner with the same name is logged and not stored, so the
     * first one stays.
     */
    public static void registerRunner(StreamRunner runner) {
        if (!runners.containsKey(runner.getServerName())) {
            runners.put(runner.getServerName(), runner);
        } else {
            Logger2.debug("ars", "this runner id already exists: " + runner.getServerName());
        }
    }

    /**
     * Matches by object identity rather than by name, and removes only the first entry that holds
     * this runner.
     */
    public static void removeRunner(StreamRunner runner) {
        Set ids = runners.keySet();
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            if (runners.get(id) == runner) {
                runners.remove(id);
                break;
            }
        }
    }

    /**
     * Sends a control message to the client to trigger sending a key frame.
     *
     * @param session
     */
    public static void requestKeyFrame(VideoChannel session) {
        // Any channel address of a runner's connection matches. The key-frame code goes out on
        // that runner's sink, and nothing is sent when no runner owns the address.
        StreamRunner runner = ConnectionRegistry.findRunnerByAddress(session.getAddress());
        if (runner != null) {
            runner.getSink().send(ControlMessage.ofCode(115));
        } else {
            Logger2.debug("ars", "request key frame failed, connection is null");
        }
    }

    /**
     * Calls connect with two empty strings on every registered redirector, in HashMap iteration
     * order, which is unspecified.
     */
    public static void startServerConnections() throws IOException {
        // start redirector for each channel type
        Collection all = redirectors.values();
        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            Redirector redirector = (Redirector) iterator.next();
            Logger2.info("ars", "startServerConnection: " + redirector.describe());
            redirector.connect("", "");
        }
    }

    /**
     * Never returns null.
     */
    public static ServerConnection createServerConnection(String clientIp, int[] ports) {
        // ports needs at least five entries: 0 control, 1 mirror video, 2 mirror audio, 3 camera
        // video, 4 mic audio. A zero in entries 2 to 4 leaves that channel out, while entry 0 is
        // claimed on every call and entry 1 whenever QUIC is off. Each claim waits up to about 100
        // ms, and a slot may hold null if its channel never arrived.
        ServerConnection highSpeed = new ServerConnection();

        Logger2.debug("ars", ">>createServerConnection starts: " + Arrays.toString(ports));

        highSpeed.put(ChannelType.Control, getServerChannel(ChannelKeys.makeKey(clientIp, ports[0])));

        if (quicEnabled) {
            try {
                // Waits 300 ms before reading the QUIC server's config. An interrupt only prints
                // the trace, and the config is read anyway.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            highSpeed.put(ChannelType.MirrorVideo, QuicServerJNI.getInstance().config);
        } else {
            highSpeed.put(ChannelType.MirrorVideo, getServerChannel(ChannelKeys.makeKey(clientIp, ports[1])));
        }

        if (ports[3] != 0) {
            highSpeed.put(ChannelType.CameraVideo, getServerChannel(ChannelKeys.makeKey(clientIp, ports[3])));
        }

        if (ports[2] != 0) {
            highSpeed.put(ChannelType.MirrorAudio, getServerChannel(ChannelKeys.makeKey(clientIp, ports[2])));
        }
        if (ports[4] != 0) {
            highSpeed.put(ChannelType.MicAudio, getServerChannel(ChannelKeys.makeKey(clientIp, ports[4])));
        }

        Logger2.debug("ars", "createServerConnection completed..");

        return highSpeed;
    }

    /**
     * The connection is built before the runner, so its channels must already be registered
     * through registerServerChannel. If the server name is a duplicate, the older runner stays in
     * the map while this new one is still returned.
     */
    public static StreamRunner createRunner(String appName, String clientIp, int[] servicePorts) {
        ServerConnection session = createServerConnection(clientIp, servicePorts);
        StreamRunner runner = new StreamRunner(appName, session, context);
        ConnectionRegistry.registerRunner(runner);
        return runner;
    }

    /**
     * Compares by identity against one slot of each runner's connection: ordinal 0 checks Control,
     * 1 MirrorVideo and 2 MicAudio. Any other ordinal matches nothing, so the result is null.
     */
    public static StreamRunner findRunnerByChannel(ServerChannel sc) {
        Collection all = runners.values();
        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            StreamRunner runner = (StreamRunner) iterator.next();
            ServerConnection conn = runner.getSession();
            boolean matched = false;
            // the channel's type ordinal selects which slot of the connection to compare
            switch (sc.getType().ordinal()) {
                case 0:
                    matched = conn.get(ChannelType.Control) == sc;
                    break;
                case 1:
                    matched = conn.get(ChannelType.MirrorVideo) == sc;
                    break;
                case 2:
                    matched = conn.get(ChannelType.MicAudio) == sc;
                    break;
            }

            if (matched) {
                return runner;
            }
        }

        return null;
    }

    /**
     * Finds the runner whose connection owns the given address.
     *
     * @param address
     * @return
     */
    public static StreamRunner findRunnerByAddress(InetSocketAddress address) {
        if (address == null) {
            Logger2.debug("ars", "clientAddress is null");
            return null;
        }

        Collection all = runners.values();
        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            StreamRunner runner = (StreamRunner) iterator.next();

            ServerConnection conn = runner.getSession();
            // Any channel of the connection can match, not only the control channel. The first
            // runner in map order whose connection knows the address wins.
            ServerChannel sc = conn.findByAddress(address);
            if (sc != null) {
                return runner;
            }
        }

        Logger2.debug("ars", "can not find this connection by address: " + address.toString());
        return null;
    }

    public static StreamRunner findRunnerByIp(String deviceIp) {
        Collection all = runners.values();
        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            StreamRunner runner = (StreamRunner) iterator.next();
            // Only the host of the control channel is compared, as text. Runners without a control
            // channel are skipped.
            if (runner.getSession().getControlChannel() != null
                    && runner.getSession().getControlChannel().getAddress().getAddress().getHostAddress().equals(deviceIp)) {
                return runner;
            }
        }

        Logger2.debug("ars", "can not find this connection by ip: " + deviceIp);
        return null;
    }

    /**
     * Both builders use the current static width, height, defaultSize and bitrate, with 0 in the
     * slot before defaultSize. They differ only in Source and in whether the client name is
     * carried.
     */
    public static StreamOptions createOptions(String clientName) {
        return new StreamOptions(
                StreamOptions.OsType.Android,
                StreamOptions.Source.App,
                StreamOptions.Level.LEVEL0,
                screenWidth, screenHeight,
                0, defaultSize, bitrate, clientName, "");
    }

    public static StreamOptions createDeviceOptions() {
        return new StreamOptions(
                StreamOptions.OsType.Android,
                StreamOptions.Source.Device,
                StreamOptions.Level.LEVEL0,
                screenWidth, screenHeight,
                0, defaultSize, bitrate, "", "");
    }

    /**
     * "First" is whatever the ConcurrentHashMap iterator yields first, not the earliest registered
     * runner. toArray copies every value just to read that one.
     */
    public static StreamRunner firstRunner() {
        if (runners.size() > 0) {
            StreamRunner runner = (StreamRunner) runners.values().toArray()[0];
            return runner;
        }

        Logger2.debug("ars", "runners pool is empty");
        return null;
    }


    public static MediaProjection getProjection() {
        return Projection;
    }

    /**
     * Ordinals 0 to 4 map to consecutive ports 53291 to 53295, so ordinal 2 gives 53293. Any other
     * ordinal gives -1.
     */
    public static int getPort(ChannelType type) {
        switch (type.ordinal()) {
            case 0:
                return 53291;
            case 1:
                return 53292;
            case 2:
                return 53293;
            case 3:
                return 53294;
            case 4:
                return 53295;
            default:
                return -1;
        }
    }

    public static Redirector getRedirector(ChannelType type) {
        Redirector redirector = (Redirector) redirectors.get(type);
        if (redirector == null) {
            Logger2.debug("ars", "redirector is not found: " + type);
        }
        return redirector;
    }

    /**
     * The first redirector registered for a type wins; later ones are only logged.
     */
    public static void registerRedirector(ChannelType type, Redirector redirector) {
        if (!redirectors.containsKey(type)) {
            redirectors.put(type, redirector);
        } else {
            Logger2.debug("ars", "already register this kind of redirector: " + type);
        }
    }

    /**
     * Stored under ChannelKeys.addressKey of the channel's address, which getServerChannel later
     * looks up as a key string. A channel at an address that is already waiting is logged and not
     * stored.
     */
    public static void registerServerChannel(ServerChannel sc) {
        String key = ChannelKeys.addressKey(sc.getAddress());
        if (!serverChannels.containsKey(key)) {
            serverChannels.put(key, sc);
        } else {
            Logger2.debug("ars", "this channel address already exists: " + key);
        }
    }

    /**
     * Polls up to ten times, 10 ms apart, so a channel accepted slightly after the request is
     * still found. A hit is removed from the map, so each channel is claimed once. After about 100
     * ms without a hit it returns null.
     */
    public static ServerChannel getServerChannel(String key) {
        for (int i = 0; i < 10; i++) {
            ServerChannel sc = (ServerChannel) serverChannels.get(key);
            if (sc != null) {
                serverChannels.remove(key);
                return sc;
            }

            Logger2.debug("ars", ">>getServerChannel is null: " + key + ", retry=" + i);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Logger2.debug("ars", "getServerChannel failed");
        return null;
    }

    /**
     * Only the first runner receives the on or off code. With no runners, nothing is sent.
     */
    public static void sendDisplayState(boolean isOn) {
        ControlMessage msg;
        if (isOn) {
            msg = ControlMessage.ofCode(11);
        } else {
            msg = ControlMessage.ofCode(12);
        }
        StreamRunner runner = ConnectionRegistry.firstRunner();
        if (runner != null) {
            runner.getSink().send(msg);
        }
    }

    public static void startMirror(StreamOptions.Source source, String clientName) {
        StreamOptions config;

        if (source == StreamOptions.Source.Device) {
            config = ConnectionRegistry.createDeviceOptions();

            if (!clientName.equals("")) {
                // For a Device source, a non-empty clientName carries Base64 connect details. They
                // are decoded to text, parsed into a ConnectInfo and launched as an activity in a
                // new, separate task before the mirror is requested.
                byte[] data = Base64.decode(clientName, Base64.DEFAULT);
                ConnectInfo info = ConnectInfo.parse(new String(data));
                Intent intent = IntentFactory.forInfo(info).build(context, info);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
            }

        } else {
            config = ConnectionRegistry.createOptions(clientName);
        }

        int[] info = new int[3];
        ConnectionRegistry.readDisplayInfo(info);

        int newWidth = info[0];
        int newHeight = info[1];
        config.setRotation(info[2]);
        // scale down to the configured size
        int maxDimension = ConnectionRegistry.scaledSize;
        // With scaledSize 720 and a 1080x2340 display, width becomes 720*1080/1080 = 720 and
        // height 720*2340/1080 = 1560, which keeps the aspect ratio. A display narrower than the
        // cap keeps its size.
        if (newWidth >= maxDimension) {
            int oldWidth = newWidth;
            newWidth = maxDimension * newWidth / oldWidth;
            newHeight = maxDimension * newHeight / oldWidth;
        }

        // These assignments change only the static fields. config was built earlier from the old
        // bitrate, so the new value applies to options created later. Any other cap leaves both
        // fields as they were.
        if (maxDimension == 1440) {
            bitrate = 8388608;
            frameRate = 45;
        } else if (maxDimension == 1080) {
            bitrate = 6291456;
            frameRate = 60;
        } else if (maxDimension == 720) {
            bitrate = 6291456;
            frameRate = 60;
        }
        config.setWidth(newWidth);
        config.setHeight(newHeight);
        config.setRotation(info[2]);

        Logger2.debug("ars", ">>startMirrorFromServer options=" + config.describe());
        ControlMessage msg = ControlMessage.startMirror(config);

        // The start message goes only to the first runner. With no runner, the options are built
        // and then dropped.
        StreamRunner runner = ConnectionRegistry.firstRunner();
        if (runner == null) {
            Logger2.debug("ars", "startMirrorFromServer failed, runner is null");
            return;
        }
        runner.getSink().send(msg);
    }

    /**
     * only keep one runner, the others will be closed
     */
    public static void keepOnlyRunner(StreamRunner runner) {
        // Every other runner stops redirecting, is sent a stop message and has its connection
        // closed. The map is then cleared and refilled with the kept runner alone, so that runner
        // ends up registered even if it was not before.
        Collection all = runners.values();
        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            StreamRunner member = (StreamRunner) iterator.next();
            if (member != runner) {
                member.stopServerRedirect();
                member.getSink().send(ControlMessage.stopMirror());

                ServerConnection session = member.getSession();
                if (session != null) {
                    session.close();
                }
            }

        }

        runners.clear();

        runners.put(runner.getServerName(), runner);
    }

    public static void testTransfer() {
        Logger2.debug("ars", "test transfer");

        // The first call reads the first two runners in map order, so at least two must be
        // registered.
        if (primaryAddress == null) {
            Object[] all = runners.values().toArray();
            StreamRunner r1 = (StreamRunner) all[0];
            // the runner that is encoding becomes the source
            if (r1.getEncoder() != null) {
                primaryAddress = r1.getSession().getControlChannel().getAddress();
                StreamRunner r2 = (StreamRunner) all[1];
                secondaryAddress = r2.getSession().getControlChannel().getAddress();
            } else {
                StreamRunner r2 = (StreamRunner) all[1];
                primaryAddress = r2.getSession().getControlChannel().getAddress();
                secondaryAddress = r1.getSession().getControlChannel().getAddress();
            }
        }

        transferMirror(primaryAddress, secondaryAddress);

        // swap for the next transfer
        InetSocketAddress temp = primaryAddress;
        primaryAddress = secondaryAddress;
        secondaryAddress = temp;
    }

    /**
     * addresses are control connection
     *
     * @param from
     * @param to
     */
    public static void transferMirror(InetSocketAddress from, InetSocketAddress to) {
        // Both addresses go through findRunnerByAddress, so any channel address of a runner
        // resolves, even though control addresses are expected.
        StreamRunner fromRunner = findRunnerByAddress(from);
        StreamRunner toRunner = findRunnerByAddress(to);
        if (fromRunner == null || toRunner == null) {
            Logger2.debug("ars", "fromRunner or toRunner is null" + fromRunner + ", " + toRunner);
            return;
        }

        // The target starts with the source runner's options, changing only size and rotation to
        // the current display values.
        StreamOptions config = fromRunner.getConfig();

        // stop source encode
        fromRunner.stopServerRedirect();
        fromRunner.getSink().send(ControlMessage.stopMirror());

        // reuse the source options with the current display size to start target encode
        int[] info = new int[3];
        ConnectionRegistry.readDisplayInfo(info);
        config.setWidth(info[0]);
        config.setHeight(info[1]);
        config.setRotation(info[2]);

        ControlMessage msg = ControlMessage.startMirror(config);
        toRunner.getSink().send(msg);

        Logger2.debug("ars", "transfer mirror successfully");
    }

}
