/*
 * Runs an Android service that hosts the source side of screen mirroring. On creation it picks a
 * transport class for the control, video and audio channels from the direction and UDT flags, and
 * starts the server or client connection layer. It also registers a receiver for screen and
 * display events. Bound clients drive mirroring through SourceBinder, which stores the media
 * projection and creates a ConnectionHandler for each attempt; started intents can also start or
 * stop mirroring for an address on background threads. Each ConnectionHandler runs on the main
 * looper, turns listener callbacks into numbered messages, steps a small state machine, reports
 * states to the caller's StateCallback and retries with fresh handlers on timeout. A static list
 * of live handlers allows only one attempt at a time unless tracking is on.
 */
package com.heytap.ars.source;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.heytap.ars.jni.UDTClientJNI;

import app.config.MirrorConfig;
import app.config.MirrorSession;
import app.media.buffer.Logger2;
import app.media.buffer.NetUtils2;
import app.message.ChannelType;
import app.message.StreamOptions;
import app.net.conn.AppThreads;
import app.net.conn.ConnectionManager;
import app.net.conn.MirrorListeners;
import app.net.conn.MirrorManager;
import app.stream.transport.ControlConnector;
import app.stream.transport.ControlServer;
import app.stream.transport.ControlUdtClient;
import app.stream.transport.MirrorAudioConnector;
import app.stream.transport.MirrorAudioServer;
import app.stream.transport.MirrorVideoConnector;
import app.stream.transport.MirrorVideoQuicClient;
import app.stream.transport.MirrorVideoQuicServer;
import app.stream.transport.MirrorVideoServer;
import app.stream.transport.UdtMirrorVideoClient;
import app.stream.transport.UdtVideoClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Most of the state it drives lives in static fields of MirrorManager and MirrorConfig, so
 * MirrorManager.isMirroring, not this instance, decides whether transport setup runs again.
 */
public class ARSSource extends Service {

    private DisplayManager displayManager;

    /**
     * Tracks whether startForeground is in effect, so start and stop are not repeated; it stays
     * false below Android O.
     */
    private boolean isForeground = false;

    private NotificationManager notificationManager;

    private NotificationChannel notificationChannel;

    private Notification notification;

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    SystemMessageReceiver messageReceiver;
    
    /**
     * Only the change from zero matters, because onUnbind resets this to zero instead of
     * decrementing it.
     */
    private int bindCount = 0;

    /**
     * One binder is handed to every client, so all bound clients share its projection callback and
     * timestamp.
     */
    private final SourceBinder binder = new SourceBinder();

    /**
     * Undoes initNotification: it leaves the foreground, cancels id 2 (the id given to
     * startForeground) and deletes the channel by the same id string. Below O nothing was created,
     * so it returns at once.
     */
    private void releaseNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        stopForegroundNotification();
        notificationManager.cancel(2);
        notificationManager.deleteNotificationChannel("ARSSource_Notification_Identity");
    }

    /**
     * Below O the notification stays null, which causes no harm because
     * startForegroundNotification returns early there too.
     */
    private void initNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationChannel = new NotificationChannel("ARSSource_Notification_Identity", "ars_server", NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
        //创建通知
        notification = new NotificationCompat.Builder(getApplicationContext(),"ARSSource_Notification_Identity").setSmallIcon(android.R.drawable.stat_sys_upload).build();
    }

    /**
     * Installs one redirector per channel type in MirrorManager. Control and video always get one;
     * audio gets one only when audio is enabled.
     */
    private void registerMessageHandlers() {
        // In the forward direction this side accepts connections, so server classes are used;
        // useUdt switches the video server to the QUIC variant.
        if (MirrorConfig.direction == MirrorConfig.Direction.Forward) {
            MirrorManager.registerRedirector(ChannelType.Control, new ControlServer());
            if (MirrorConfig.useUdt) {
                MirrorManager.registerRedirector(ChannelType.MirrorVideo, new MirrorVideoQuicServer());
            } else {
                MirrorManager.registerRedirector(ChannelType.MirrorVideo, new MirrorVideoServer());
            }
            if (MirrorConfig.audioEnabled) {
                MirrorManager.registerRedirector(ChannelType.MirrorAudio, new MirrorAudioServer());
            }
        } else {
            // In the other direction this side connects out. Control looks at udt only, while
            // video checks useUdt before udt, so with both flags set the QUIC client handles
            // video.
            if (MirrorConfig.udt) {
                MirrorManager.registerRedirector(ChannelType.Control, new ControlUdtClient());
            } else {
                MirrorManager.registerRedirector(ChannelType.Control, new ControlConnector());
            }
            if (MirrorConfig.useUdt) {
                MirrorManager.registerRedirector(ChannelType.MirrorVideo, new MirrorVideoQuicClient());
            } else {
                if (MirrorConfig.udt) {
                    MirrorManager.registerRedirector(ChannelType.MirrorVideo, new UdtMirrorVideoClient());
                } else {
                    MirrorManager.registerRedirector(ChannelType.MirrorVideo, new MirrorVideoConnector());
                }
            }
            // The audio class is chosen by useUdt alone.
            if (MirrorConfig.audioEnabled) {
                if (MirrorConfig.useUdt) {
                    MirrorManager.registerRedirector(ChannelType.MirrorAudio, new UdtVideoClient());
                } else {
                    MirrorManager.registerRedirector(ChannelType.MirrorAudio, new MirrorAudioConnector());
                }
            }
        }

        // Under UDT the native client is set up and given a listener whose callbacks do nothing,
        // so its remote errors and keyframe requests are ignored here.
        if (MirrorConfig.udt) {
            MirrorManager.initUdt();
            UDTClientJNI.getInstance().setSocketListener(new UDTClientJNI.SocketListener() {
                @Override
                public void onRemoteError() {
                }

                @Override
                public void onKeyframeRequest() {
                }
            });

        }

        // This depends on onCreate having fetched displayManager first; otherwise null would be
        // passed on.
        MirrorManager.setContext(this);
        MirrorManager.setDisplayManager(displayManager);
    }

    private void registerScreenReceiver() {
        messageReceiver = new SystemMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("com.oppo.ars.activitystack.removed");
        // RECEIVER_NOT_EXPORTED keeps the receiver from being reached by broadcasts from other
        // apps.
        ContextCompat.registerReceiver(this, messageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Guarded so that repeated calls after a bind do not call stopForeground again.
        if (isForeground) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
            isForeground = false;
        }
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Every start command and every unbind lands here, so the flag keeps startForeground from
        // being called again while already in the foreground.
        if (!isForeground) {
            startForeground(2, notification);
            isForeground = true;
        }
    }

    /**
     * Returns false on IOException, so a forward-direction caller can leave isMirroring false and
     * try again later. Under UDT the ConnectionManager step is skipped and only the source
     * connections are started.
     */
    private boolean startServer() {
        try {
            if (!MirrorConfig.udt) {
                ConnectionManager.init(ConnectionManager.Role.SERVER);
            }
            MirrorManager.startSourceConnections();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The first bind drops foreground status; later binds skip this until onUnbind resets the
        // count.
        if (bindCount == 0) {
            stopForegroundNotification();
        }
        bindCount++;
        return binder;
    }

    /**
     * Transport setup runs only if no earlier instance has marked mirroring as running. The
     * notification and the receiver are set up either way, because they belong to this instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

        if (!MirrorManager.isMirroring) {
            AppThreads.init();
            MirrorManager.applyPcConfig();
            registerMessageHandlers();
            // Version floors are set before any connection starts; the source minimum differs by
            // direction.
            MirrorConfig.minSinkVersion = 20;
            if (MirrorConfig.direction == MirrorConfig.Direction.Forward) {
                MirrorConfig.minSourceVersion = 16777216;
                // Forward mode marks mirroring only on success, so SourceBinder.startMirror calls
                // startServer again on its first request.
                if (startServer()) {
                    MirrorManager.isMirroring = true;
                }
            } else {
                MirrorConfig.minSourceVersion = 11;
                // In the reverse direction a failed client init is only logged and isMirroring is
                // still set, so this path is never retried.
                try {
                    if (!MirrorConfig.udt) {
                        ConnectionManager.init(ConnectionManager.Role.CLIENT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MirrorManager.isMirroring = true;
            }
        } else {
            Logger2.logError("ars", "duplicate initialized");
        }

        // This runs even on the duplicate path, so the foreground notification and the screen
        // receiver exist for each service instance.
        initNotification();
        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseNotification();

        // Skips unregistering when no receiver was created.
        if (messageReceiver!=null){
            unregisterReceiver(messageReceiver);
        }
    }

    /**
     * Each start command puts the service in the foreground before the action is handled, even
     * when the intent is null or has no action; the default Service result is returned on every
     * path.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {

            String ip;
            // ip may be null when the extra is absent; it is passed on unchanged to MirrorManager.
            try {
                ip = intent.getStringExtra("IP");
            } catch (ClassCastException e) {
                Logger2.logDefaultError("intent not have IP string extra...");
                return super.onStartCommand(intent, flags, startId);
            }
            String action = intent.getAction();

            switch (action) {
                case "com.heytap.ars.server.startMirror":
                    // Each action runs on a new thread so the MirrorManager call does not block
                    // the main thread.
                    new Thread(() -> MirrorManager.startMirror(StreamOptions.MirrorLevel.Device, "", ip), this.getClass().getSimpleName()).start();
                    break;
                case "com.heytap.ars.server.stopMirror":
                    new Thread(() -> MirrorManager.stopMirror(ip)).start();
                    break;
                case "com.heytap.ars.server.startOrStopMirror":
                    // Works as a toggle: a status of 0 starts mirroring for this address, and any
                    // other status stops it.
                    if (MirrorManager.getMirrorStatus(ip) == 0) {
                        new Thread(() -> MirrorManager.startMirror(StreamOptions.MirrorLevel.Device, "", ip), this.getClass().getSimpleName()).start();
                    } else {
                        new Thread(() -> MirrorManager.stopMirror(ip)).start();
                    }
                    break;
                case "com.heytap.ars.server.stopMirrorWithAnimation":
                    new Thread(() -> MirrorManager.stopMirrorDelayed(ip)).start();
                    break;

            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount = 0;
        startForegroundNotification();
        return super.onUnbind(intent);
    }

    /**
     * Handles one connection attempt to one address, under its own generated session id. Listener
     * callbacks may arrive on other threads and are posted as messages, so state changes happen on
     * the main looper.
     */
    private static class ConnectionHandler
            extends Handler
            implements MirrorListeners.ConnectionListener, Runnable {

        /**
         * These values are what StateCallback.onState receives; negative ones are failures.
         * HIGH_REFRESH_RATE is only reported and is never stored in state.
         */
        enum ConnectState {
            FAILED(-5),
            FAILED_NOT_SUPPORT_CODEC(-6),
            FAILED_BIND_EXCEPTION(-4),
            FAILED_NO_MEDIA_PROJECTION(-3),
            FAILED_TIMEOUT(-2),
            FAILED_EXCEED(-1),
            IDLE(1),
            CONNECTING(2),
            CONNECTED(4),
            CLOSED(8),
            HIGH_REFRESH_RATE(3);

            private int value_;

            ConnectState(int value) {
                value_ = value;
            }

            int getValue() {
                return value_;
            }
        }

        private final StateCallback callback;
        private volatile ConnectState state = ConnectState.IDLE;
        private final String sessionId = NetUtils2.generateId();
        /**
         * Written by onConnectRequest on the listener's thread and read by cleanup on the main
         * looper.
         */
        private volatile MirrorListeners.Cancelable connection = null;
        private final String address;
        /**
         * Retries still allowed after a timeout; a first attempt starts with 15.
         */
        private final int retryCount;

        /**
         * Handlers from construction until cleanup, guarded by locking the list itself.
         */
        private static final ArrayList<ConnectionHandler> instances = new ArrayList<>();

        /**
         * With tracking on, any number of attempts may run; otherwise a new one is allowed only
         * when no handler is live. A handler counts as live from its constructor, not from start.
         */
        public static boolean canAccept(boolean tracking) {
            if (tracking) {
                return true;
            }
            synchronized (instances) {
                return instances.size() == 0;
            }
        }

        /**
         * Undoes everything the attempt set up: it stops listener callbacks, releases the
         * MirrorSession found by the session id, cancels the stored connection and drops this
         * handler from instances, so canAccept and getActive stop seeing it.
         */
        private void cleanup() {
            MirrorListeners.getInstance().removeListener(sessionId);
            Logger2.logError("ars", "clean:" + sessionId);
            MirrorSession session = MirrorManager.findRunnerById(sessionId);
            if (session != null) {
                session.release();
            }
            if (connection != null) {
                connection.cancel();
                connection = null;
            }
            synchronized (instances) {
                instances.remove(this);
            }
        }

        /**
         * Returns the oldest live handler; when tracking allows several, only this first one is
         * reachable through stopMirror.
         */
        public static ConnectionHandler getActive() {
            synchronized (instances) {
                if (instances.size() > 0) {
                    return instances.get(0);
                }
            }
            return null;
        }


        /**
         * 15 is also the value handleMessage uses to recognise a first attempt.
         */
        ConnectionHandler(StateCallback callback, String address) {
            this(callback, address, 15);
        }

        private void logMismatch(String id) {
            Logger2.logWarn("zzzz", "mId[" + sessionId + "]");
            Logger2.logWarn("zzzz", "id[" + id + "]");
        }

        /**
         * Maps each result to message codes 3 to 7 or 9; results for other session ids are logged
         * and dropped.
         */
        @Override
        public void onConnectResult(String id, MirrorListeners.ConnectResult result) {
            if (sessionId.equals(id)) {
                switch (result) {
                    case CONNECT_SUCCESS:
                        sendEmptyMessage(3);
                        break;
                    case CONNECT_FAILED:
                        sendEmptyMessage(4);
                        break;
                    case CONNECT_FAILED_EXCEED:
                        sendEmptyMessage(5);
                        break;
                    case CONNECT_FAILED_TIMEOUT:
                        sendEmptyMessage(6);
                        break;
                    case CONNECT_ERROR_NOT_SUPPORT_CODEC:
                        sendEmptyMessage(7);
                        break;
                    case DISPALY_HIGH_REFRESH_RATE:
                        sendEmptyMessage(9);
                        break;
                }
            } else {
                logMismatch(id);
            }
        }

        /**
         * Any state change for this session is handled as a close (message 8), whatever
         * isTerminated says.
         */
        @Override
        public void onStateChanged(String id, boolean isTerminated) {
            if (sessionId.equals(id)) {
                sendEmptyMessage(8);
            } else {
                logMismatch(id);
            }
        }

        /**
         * Accepts only its own session and keeps the connection so cleanup can cancel it; a
         * connection for another session is cancelled at once and refused with false.
         */
        @Override
        public boolean onConnectRequest(String id, MirrorListeners.Cancelable c) {
            Logger2.logInfo("zzzz", "onConnect " + id);
            if (sessionId.equals(id)) {
                sendEmptyMessage(2);
                connection = c;
                return true;
            } else {
                logMismatch(id);
                if (c != null) {
                    c.cancel();
                }
            }
            return false;
        }

        /**
         * Message codes: 1 start, 2 connection request, 3 success, 4 failure, 5 exceeded, 6
         * timeout, 7 unsupported codec, 8 close, 9 high refresh rate. Terminal cases remove the
         * pending timeout, report, then clean up.
         */
        @Override
        public void handleMessage(Message msg) {
            Logger2.logError("zzzz", "handleMessage " + msg.what);
            switch (msg.what) {
                case 1:
                    // Only an idle handler starts, so a second start is ignored. CONNECTING is
                    // reported only on the first attempt, which keeps retries silent.
                    if (state == ConnectState.IDLE) {
                        MirrorListeners.getInstance().addListener(sessionId, this);
                        state = ConnectState.CONNECTING;
                        if (retryCount == 15) {
                            callback.onState(state.getValue());
                        }
                        // A 2.5-second deadline; a connection request (2) or any terminal result
                        // cancels it.
                        sendEmptyMessageAtTime(6, SystemClock.uptimeMillis() + 2500);

                        // The actual connect runs in run on an executor thread, off the main
                        // looper.
                        AppThreads.getExecutor().execute(this);
                    }
                    break;
                // A request for an attempt that has already left CONNECTING, for example after it
                // timed out, triggers cleanup, which cancels the stored connection.
                case 2:
                    if (state == ConnectState.CONNECTING) {
                        removeMessages(6);
                    } else {
                        cleanup();
                    }
                    break;
                // Success counts only from CONNECTING, so a late success after a failure or
                // timeout is ignored.
                case 3:
                    if (state == ConnectState.CONNECTING) {
                        removeMessages(6);
                        state = ConnectState.CONNECTED;
                        callback.onState(state.getValue());
                    }
                    break;
                case 4:
                    if (state == ConnectState.CONNECTING || state == ConnectState.CONNECTED) {
                        removeMessages(6);
                        state = ConnectState.FAILED;
                        callback.onState(state.getValue());
                        cleanup();
                    }
                    break;

                case 5:
                    if (state == ConnectState.CONNECTING || state == ConnectState.CONNECTED) {
                        removeMessages(6);
                        state = ConnectState.FAILED_EXCEED;
                        callback.onState(state.getValue());
                        cleanup();
                    }
                    break;
                // No removeMessages is needed because this is the timeout itself. A first handler
                // has 15 retries, so up to 16 handlers each wait 2.5 s, about 40 s in all, before
                // FAILED_TIMEOUT (-2) reaches the callback; earlier timeouts stay silent.
                case 6:
                    if (state == ConnectState.CONNECTING || state == ConnectState.CONNECTED) {
                        state = ConnectState.FAILED_TIMEOUT;
                        cleanup();
                        // retry with a fresh handler until the retries are used up
                        if (retryCount>0) {
                            // The new handler joins instances right after cleanup removed this
                            // one, so getActive and stopMirror still find the attempt.
                            ConnectionHandler newHandler = new ConnectionHandler(callback, address, retryCount - 1);
                            newHandler.start();
                        } else {
                            callback.onState(state.getValue());
                        }
                    }
                    break;
                case 7:
                    if (state == ConnectState.CONNECTING || state == ConnectState.CONNECTED) {
                        removeMessages(6);
                        state = ConnectState.FAILED_NOT_SUPPORT_CODEC;
                        callback.onState(state.getValue());
                        cleanup();
                    }
                    break;
                case 8:
                    if (state == ConnectState.CONNECTING || state == ConnectState.CONNECTED) {
                        removeMessages(6);
                        state = ConnectState.CLOSED;
                        callback.onState(state.getValue());
                        cleanup();
                    }
                    break;
                // Reports the high refresh rate without changing state or ending the attempt.
                case 9:
                    if (state == ConnectState.CONNECTING || state == ConnectState.CONNECTED) {
                        callback.onState(ConnectState.HIGH_REFRESH_RATE.getValue());
                    }
                    break;
            }
        }

        /**
         * The handler is always bound to the main looper, whatever the caller's thread. It
         * registers itself here, so canAccept turns false before start.
         */
        private ConnectionHandler(StateCallback callback, String address, int retry) {
            super(Looper.getMainLooper());
            this.callback = callback;
            this.address = address;
            this.retryCount = retry;
            synchronized (instances) {
                instances.add(this);
            }
        }

        /**
         * Posts message 1, so the start takes effect later on the main looper and not inside this
         * call.
         */
        public void start() {
            sendEmptyMessage(1);
        }

        /**
         * Runs on an executor thread. An IOException is only printed, and the attempt then ends
         * through the timeout and retry path.
         */
        @Override
        public void run() {
            try {
                MirrorManager.startConnections(address, sessionId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes the same path as a remote close, so CLOSED (8) is reported only while connecting
         * or connected.
         */
        public void stop() {
            sendEmptyMessage(8);
        }
    }

    /**
     * The object bound clients receive; it checks preconditions and creates ConnectionHandlers.
     */
    private final class SourceBinder
            extends Binder
            implements SourceControl {

        /**
         * Stops the active attempt when the projection ends, unless the stop comes within 3
         * seconds of setProjection. For example, a stop 1200 ms after setProjection is ignored,
         * and the callback stays registered.
         */
        MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                if (System.currentTimeMillis() - lastProjectionTime < 3000) {
                    Logger2.logError("ars", "stop to fast...");
                    return;
                }
                Logger2.logError("ars", "MediaProjection stop......");
                stopMirror();
                MediaProjection projection = MirrorManager.getMediaProjection();
                if (projection != null) {
                    projection.unregisterCallback(projectionCallback);
                }
            }
        };
        /**
         * Wall-clock time of the last non-null setProjection call.
         */
        private long lastProjectionTime = 0;

        @Override
        public void startMirror(String address, StateCallback callback) {
            Logger2.logInfo("zzzz", "remoteAddress " + address);
            // Only in the forward direction, and only if the server is not yet running, does this
            // start it lazily; a failure reports FAILED_BIND_EXCEPTION (-4) and ends the call.
            if (!MirrorManager.isMirroring
                    && MirrorConfig.direction == MirrorConfig.Direction.Forward) {
                if (!startServer()) {
                    synchronized (this) {
                        callback.onState(ConnectionHandler.ConnectState.FAILED_BIND_EXCEPTION.getValue());
                        return;
                    }
                }
                MirrorManager.isMirroring = true;
            }
            // Without a projection the request is refused with FAILED_NO_MEDIA_PROJECTION (-3)
            // unless audio is enabled.
            synchronized (this) {
                if (MirrorManager.getMediaProjection() == null
                        && !MirrorConfig.audioEnabled) {
                    callback.onState(ConnectionHandler.ConnectState.FAILED_NO_MEDIA_PROJECTION.getValue());
                    return;
                }
                // When another attempt is live and tracking is off, the request is dropped without
                // any callback.
                if (!ConnectionHandler.canAccept(MirrorConfig.tracking)) {
                    return;
                }
                // The constructor adds the handler to instances while this lock is held, so two
                // concurrent calls cannot both pass canAccept.
                final ConnectionHandler session = new ConnectionHandler(callback, address);
                session.start();
            }
        }

        @Override
        public void stopMirror() {
            ConnectionHandler instance = ConnectionHandler.getActive();
            if (instance != null) {
                instance.stop();
            }
        }

        /**
         * A null projection is still passed to MirrorManager; only a non-null one gets a timestamp
         * and the stop callback.
         */
        @Override
        public void setProjection(MediaProjection projection) {
            MirrorManager.setMediaProjection(projection);
            if (projection != null) {
                lastProjectionTime = System.currentTimeMillis();
                projection.registerCallback(projectionCallback, null);
            }
        }
    }

    public class SystemMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on and off are sent to the peer as a control flag on the executor, off the
            // main thread.
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    Logger2.logInfo("ars", "亮屏");
                    AppThreads.getExecutor().submit(() -> MirrorManager.sendControlFlag(true));
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    Logger2.logInfo("ars", "息屏");
                    AppThreads.getExecutor().submit(() -> MirrorManager.sendControlFlag(false));
                    break;

                case "com.oppo.ars.activitystack.removed":
                    int display = intent.getIntExtra("displayId", -1);
                    // Only display ids above 0 are acted on; a missing extra gives -1, and 0 is
                    // the default display.
                    if (display > 0) {
                        Logger2.logInfo("ars", "app exit from display:" + display);
                        MirrorManager.stopByDisplayId(display);
                    }
                    break;
            }

        }
    }
}
