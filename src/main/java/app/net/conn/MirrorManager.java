/*
 * A process-wide static registry and controller for mirroring sessions. It keeps one
 * ConnectionHandler per channel type, the live MirrorSession objects keyed by device id, and the
 * Android context, display and projection handles. The findRunner lookups search by device id,
 * control-channel host address, display id, channel address or channel identity, each under lock.
 * Start, stop, transfer and flag commands build a ControlMessage and send it through the found
 * session's control session; display size and rotation come from the default display. setContext
 * must run before anything that calls fillDisplayInfo or startMirror, since appContext is used
 * without a check.
 */
package app.net.conn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.heytap.ars.jni.UDTClientJNI;

import app.channel.Channel2;
import app.channel.ChannelManager2;
import app.config.MirrorConfig;
import app.config.MirrorSession;
import app.intent.IntentRegistry;
import app.media.buffer.Logger2;
import app.message.ChannelType;
import app.message.ControlMessage;
import app.message.SessionConfig;
import app.message.StreamOptions;
import app.message.StreamOptions.ControlSource;
import app.message.StreamOptions.MirrorLevel;
import app.message.StreamOptions.ResolutionLevel;
import app.stream.transport.ConnectionHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MirrorManager {

    private static final String TAG = "ars";

    /**
     * Holds one ConnectionHandler per ChannelType; registerRedirector keeps the first handler
     * registered for each type.
     */
    private static HashMap<ChannelType, ConnectionHandler> redirectors = new HashMap<>();

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static DisplayManager displayManager;

    public static boolean isMirroring = false;

    /**
     * Declared volatile so that a projection set on one thread is seen by readers on other
     * threads.
     */
    private static volatile MediaProjection mediaProjection;

    /**
     * Sessions keyed by device id; each lookup below holds lock while it iterates.
     */
    private static ConcurrentHashMap<String, MirrorSession> runners = new ConcurrentHashMap<>();

    public static View rootView;

    public static Map<Integer, String> ipByDisplay = new ConcurrentHashMap<>();

    public static Map<Integer, Integer> portByDisplay = new ConcurrentHashMap<>();

    /**
     * An address pair remembered by testTransfer and swapped after every transfer, so repeated
     * calls move the mirror back and forth.
     */
    private static InetSocketAddress firstAddress;
    private static InetSocketAddress secondAddress;

    private static final Object lock = new Object();

    public static ConnectMode connectMode = ConnectMode.Passive;

    public static void initUdt() {
        // Registers the single UdtCallback instance as the UDT status listener.
        UDTClientJNI.getInstance().setStatusListener(UdtCallback.INSTANCE);
    }

    private static Map<Integer, Channel2> channelsById = new ConcurrentHashMap<>();

    public static void setContext(Context c) {
        appContext = c;
    }

    public static void setDisplayManager(DisplayManager dm) {
        displayManager = dm;
    }

    public static void setMediaProjection(MediaProjection mediaProjection) {
        MirrorManager.mediaProjection = mediaProjection;
    }

    public static MirrorSession findRunnerByChannel(Channel2 channel) {
        synchronized (lock) {
            for (MirrorSession runner : runners.values()) {
                ChannelManager2 channelManager = runner.getRedirects();
                // The channel's own type selects the slot it is compared against: Video goes to
                // MirrorVideo, Audio to MicAudio and Control to Control. Matching is by identity,
                // and other types never match.
                switch (channel.getType()) {
                    case Video:
                        if (channelManager.getChannel(ChannelType.MirrorVideo) == channel) {
                            return runner;
                        }
                        break;
                    case Audio:
                        if (channelManager.getChannel(ChannelType.MicAudio) == channel) {
                            return runner;
                        }
                        break;
                    case Control:
                        if (channelManager.getChannel(ChannelType.Control) == channel) {
                            return runner;
                        }
                        break;
                }
            }
            return null;
        }
    }

    public static void startConnections(String ip, String sourceId) throws IOException {
        Logger2.logError(TAG, ">>start Connection...");
        // The class monitor is held while each handler connects, so concurrent calls connect one
        // after another.
        synchronized (MirrorManager.class) {
            for (ConnectionHandler connectionHandler : redirectors.values()) {
                    connectionHandler.connect(ip, sourceId);
            }
        }
    }

    public static void startMirror(StreamOptions.MirrorLevel mirrorLevel, String extra, String ip) {
        StreamOptions so;
        if (mirrorLevel == StreamOptions.MirrorLevel.Device) {
            so = buildDeviceOptions();
            // A non-empty extra is Base64 text of a session config; a launch intent built from
            // that config is started before the stream options are sent.
            if (!extra.equals("")) {
                SessionConfig config = SessionConfig.parse(new String(Base64.decode(extra, Base64.DEFAULT)));

                Intent intent = IntentRegistry.getHandler(config).buildIntent(appContext, config);

                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                appContext.startActivity(intent);
            }
        } else {
            // For app-level mirroring, extra is passed as the package name.
            so = buildAppOptions(extra);
        }

        int[] displayParams = new int[3];
        fillDisplayInfo(displayParams);
        int screenWidth = displayParams[0];
        int screenHeight = displayParams[1];

        so.setRotation(displayParams[2]);

        int longSidePx = MirrorConfig.defaultHeight;
        // A width at or above the configured long side is scaled down to it, keeping the aspect
        // ratio. For example, 1440x3200 with a long side of 1080 gives 1080x2400; narrower screens
        // keep their size.
        if (screenWidth >= longSidePx) {
            int scaledWidth = screenWidth * longSidePx / screenWidth;
            screenHeight = screenHeight * longSidePx / screenWidth;
            screenWidth = scaledWidth;
        }

        // Bit rate and frame rate follow the long side: 1440 gives 8388608 and 45 fps, 1080 and
        // 720 give 6291456 and 60 fps, and any other value leaves MirrorConfig unchanged. These
        // assignments do not reach so, which read the bit rate when it was built.
        if (longSidePx == 1440) {
            MirrorConfig.bitRate = 8388608;
            MirrorConfig.maxFps = 45;
        } else if (longSidePx == 1080) {
            MirrorConfig.bitRate = 6291456;
            MirrorConfig.maxFps = 60;
        } else if (longSidePx == 720) {
            MirrorConfig.bitRate = 6291456;
            MirrorConfig.maxFps = 60;
        }

        so.setWidth(screenWidth);
        so.setHeight(screenHeight);
        so.setRotation(displayParams[2]);

        Logger2.logError(TAG, ">>startMirrorFromSource options=" + so.toJson());
        ControlMessage msg = ControlMessage.createStart(so);

        // The session is looked up only after the options are built and any activity is launched,
        // so a missing session still leaves that activity started.
        MirrorSession runner = findRunnerByIp(ip);
        if (runner == null) {
            Logger2.logError(TAG, "startMirrorFromSource failed, runner is null");
            return;
        }
        runner.getControlSession().send(msg);
    }

    public static void startSourceConnections() throws IOException {
        for (ConnectionHandler connectionHandler : redirectors.values()) {
            Logger2.logInfo(TAG, "startSourceConnection: " + connectionHandler.getType());
            // Source-side connections pass an empty ip and source id.
            connectionHandler.connect("", "");
        }
    }

    public static void stopByDisplayId(int displayId) {
        MirrorSession runner = findRunnerByDisplayId(displayId);
        if (runner != null) {
            runner.release();
        }
    }

    public static void fillDisplayInfo(int[] configs) {
        // The service is read from the system, not from the displayManager field. If the service
        // or the display is missing, the caller's array is left as is, which is all zeros for the
        // arrays created in this class.
        DisplayManager displayManager = (DisplayManager)appContext.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            Logger2.logError(TAG, "configDisplayInfo failed, displayManager is null");
            return;
        }

        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display == null) {
            Logger2.logError(TAG, "configDisplayInfo failed, display is null");
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int width;
        int height;
        int rotation = display.getRotation();
        // Rotation values 1 and 3 are the 90 and 270 degree turns, so width and height are swapped
        // to match the current orientation.
        if ((rotation & 0x1) == 1) {
            width = metrics.heightPixels;
            height = metrics.widthPixels;
        } else {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        Logger2.logError(TAG, "width:" + width + " " + height);

        // A width of exactly 720 becomes 736, and the height is scaled by the same ratio; for
        // example, 720x1600 gives 736x1635 after integer division.
        if (width == 720) {
            configs[0] = 736;
            configs[1] = 736 * height / width;
        } else {
            configs[0] = width;
            configs[1] = height;
        }

        // configs ends up holding width, height and rotation, in that order.
        configs[2] = rotation;
    }

    public static void sendControlFlag(boolean flag) {
        ControlMessage msg;
        if (flag) {
            // The kind is 11 when flag is true and 12 when it is false. Either way, mirroring is
            // disabled on whichever session getAnyRunner returns.
            msg = ControlMessage.createKind(11);
        } else {
            msg = ControlMessage.createKind(12);
        }

        MirrorSession runner = getAnyRunner();
        if (runner != null) {
            runner.setMirrorEnabled(false);
            runner.getControlSession().send(msg);
        }
    }

    public static void stopMirror(String ip) {
        MirrorSession runner = findRunnerByIp(ip);
        if (runner == null) {
            Logger2.logError(TAG, "stopMirror failed, runner is null");
            return;
        }
        // The source is stopped before the hide message is sent.
        runner.stopSource();
        ControlMessage msg = ControlMessage.createHide();
        runner.getControlSession().send(msg);
    }

    public static void stopMirrorDelayed(String ip) {
        MirrorSession runner = findRunnerByIp(ip);
        if (runner == null) {
            Logger2.logError(TAG, "stopMirror failed, runner is null");
            return;
        }
        // Sends kind 13, then blocks the calling thread for 5 seconds before calling stopMirror,
        // which looks the session up again.
        ControlMessage quitMsg = ControlMessage.createKind(13);
        runner.getControlSession().send(quitMsg);
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // An interrupt cuts the wait short, but the stop still runs.
            e.printStackTrace();
        }
        stopMirror(ip);
    }

    public static int getMirrorStatus(String deviceId) {
        MirrorSession runner = findRunnerByIp(deviceId);
        if (runner == null) {
            Logger2.logError(TAG, "startMirrorFromSource failed, runner is null");
            return -1;
        }
        // Returns -1 when no session matches, 1 when its audio is running and 0 otherwise.
        return runner.isAudioRunning() ? 1 : 0;
    }

    public static void testTransfer() {
        Logger2.logError(TAG, "test transfer");

        synchronized (lock) {
            // On first use, at least two sessions must be registered. The one with a screen stream
            // becomes the source and the other the destination.
            if (firstAddress == null) {
                Object[] objects = runners.values().toArray();
                if (((MirrorSession) objects[0]).getScreenStream() != null) {
                    firstAddress = ((MirrorSession) objects[0]).getRedirects().getControlChannel().getLocalAddress();
                    secondAddress = ((MirrorSession) objects[1]).getRedirects().getControlChannel().getLocalAddress();
                } else {
                    firstAddress = ((MirrorSession) objects[1]).getRedirects().getControlChannel().getLocalAddress();
                    secondAddress = ((MirrorSession) objects[0]).getRedirects().getControlChannel().getLocalAddress();
                }
            }
        }
        // The pair is swapped after each transfer, outside lock, so the next call moves the mirror
        // back.
        transferMirror(firstAddress, secondAddress);
        InetSocketAddress tmp = firstAddress;
        firstAddress = secondAddress;
        secondAddress = tmp;
    }

    public static void transferMirror(InetSocketAddress firstAddress, InetSocketAddress secondAddress) {
        MirrorSession from = findRunnerByAddress(firstAddress);
        MirrorSession to = findRunnerByAddress(secondAddress);
        if (from == null || to == null) {
            Logger2.logError(TAG, "fromRunner or toRunner is null" + from + ", " + to);
            return;
        }

        // The source's stream options are reused with size and rotation replaced by the current
        // default display, and sent as a start message to the destination after the source is
        // stopped and hidden.
        StreamOptions so = from.getScreenInfo();
        from.stopSource();
        from.getControlSession().send(ControlMessage.createHide());

        int[] screenInfo = new int[3];
        fillDisplayInfo(screenInfo);
        so.setWidth(screenInfo[0]);
        so.setHeight(screenInfo[1]);
        so.setRotation(screenInfo[2]);

        ControlMessage createStart = ControlMessage.createStart(so);
        to.getControlSession().send(createStart);

        Logger2.logError(TAG, "transfer mirror successfully");
    }

    public static MirrorSession findRunnerByDisplayId(int displayId) {
        synchronized (MirrorManager.lock) {
            for (MirrorSession runner : runners.values()) {
                // The first session whose control session reports this display id is returned.
                if (runner.getControlSession().getDisplayId() == displayId) {
                    return runner;
                }
            }
            Logger2.logError(TAG, "can not find this connection by displayId: " + displayId);
            return null;
        }
    }

    public static MirrorSession findRunnerByIp(String ip) {
        synchronized (lock) {
            for (MirrorSession runner : runners.values()) {
                // Sessions without a control channel are skipped; ip is compared with the host
                // address of the control channel's local address.
                if (runner.getRedirects().getControlChannel() != null
                        && runner.getRedirects().getControlChannel().getLocalAddress().getAddress().getHostAddress().equals(ip)) {
                    return runner;
                }
            }
            Logger2.logError(TAG, "can not find this connection by ip: " + ip);
            return null;
        }
    }

    public static ConnectionHandler getRedirector(ChannelType type) {
        ConnectionHandler redirector = redirectors.get(type);
        if (redirector == null) {
            Logger2.logError(TAG, "redirector is not found: " + type);
        }
        return redirector;
    }

    public static Set<ChannelType> getRedirectorKeys() {
        // Returns the map's live key set, not a copy.
        return redirectors.keySet();
    }

    public static MirrorSession findRunnerByAddress(InetSocketAddress sinkAddress) {
        synchronized (lock) {
            if (sinkAddress == null) {
                Logger2.logError(TAG, "sinkAddress is null");
                return null;
            }
            for (MirrorSession runner : runners.values()) {
                ChannelManager2 channelManager = runner.getRedirects();
                // A session matches when any of its channels is found for the address.
                if (channelManager.findChannel(sinkAddress) != null) {
                    return runner;
                }
            }
            Logger2.logError(TAG, "can not find this connection by address: " + sinkAddress.toString());
            return null;
        }
    }

    public static MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public static StreamOptions buildDeviceOptions() {
        return new StreamOptions(
                ControlSource.Android,
                MirrorLevel.Device,
                ResolutionLevel.LEVEL0,
                MirrorConfig.maxWidth,
                MirrorConfig.maxHeight,
                0,
                MirrorConfig.defaultWidth,
                MirrorConfig.bitRate,
                "");
    }

    public static StreamOptions buildAppOptions(String packageName) {
        return new StreamOptions(
                ControlSource.Android,
                MirrorLevel.App,
                ResolutionLevel.LEVEL0,
                MirrorConfig.maxWidth,
                MirrorConfig.maxHeight,
                0,
                MirrorConfig.defaultWidth,
                MirrorConfig.bitRate,
                packageName);
    }

    public static MirrorSession getAnyRunner() {
        synchronized (lock) {
            if (runners.size() > 0) {
                // ConcurrentHashMap has no defined iteration order, so which session comes back
                // when several are registered is not fixed.
                return (MirrorSession) runners.values().toArray()[0];
            } else {
                Logger2.logError(TAG, "runners pool is empty");
                return null;
            }
        }
    }

    public static MirrorSession findRunnerById(String deviceId) {
        synchronized (lock) {
            MirrorSession runner = runners.get(deviceId);
            if (runner == null) {
                Logger2.logError(TAG, "this runner not found" + deviceId);
                return null;
            }
            return runner;
        }
    }

    public static void addRunner(MirrorSession runner) {
        synchronized (lock) {
            // A second session with an existing device id is rejected, and the first one is kept.
            if (!runners.containsKey(runner.getDeviceId()))
                runners.put(runner.getDeviceId(), runner);
            else
                Logger2.logError(TAG, "this runner id already exists: " + runner.getDeviceId());
        }
    }

    public static void removeRunner(MirrorSession runner) {
        synchronized (lock) {
            // Removal is by identity, not by device id, so a different session registered under
            // the same id stays in place.
            for (String rid : runners.keySet()) {
                if (runners.get(rid) == runner) {
                    runners.remove(rid);
                    break;
                }
            }
        }
    }

    public static void registerRedirector(ChannelType type, ConnectionHandler redirector) {
        if (!redirectors.containsKey(type)) {
            redirectors.put(type, redirector);
        } else {
            Logger2.logError(TAG, "already register this kind of redirector: " + type);
        }
    }

    public static void applyPcConfig() {

        // The fixed ports, codec, direction and flags are applied only for PC devices; other
        // device types keep their configuration.
        if (MirrorConfig.deviceType == MirrorConfig.DeviceType.PC) {
            MirrorConfig.portControl = 8000;
            MirrorConfig.portVideo = 8088;
            MirrorConfig.portAudio = 8888;

            MirrorConfig.codec = MirrorConfig.VideoCodec.AVC;
            MirrorConfig.direction = MirrorConfig.Direction.Forward;
            MirrorConfig.audioEnabled = true;
            MirrorConfig.verbose = false;
        }
    }

    public static int getPortFor(final ChannelType type) {
        // Types without a case return -1.
        int port = -1;
        switch (type) {
            case Control:
                port = MirrorConfig.portControl;
                break;
            case MirrorVideo:
                port = MirrorConfig.portVideo;
                break;
            case MirrorAudio:
                port = MirrorConfig.portAudio;
                break;
            case CameraVideo:
                port = MirrorConfig.portKeys;
                break;
            case MicAudio:
                port = MirrorConfig.portClipboard;
                break;
        }
        return port;
    }

    public enum ConnectMode {
        Active,
        Passive
    }
}
