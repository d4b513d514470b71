/*
 * Android service that starts the mirroring server once per process and stays in foreground mode
 * only while no client is bound. onCreate registers the control, video and audio handlers with
 * ConnectionRegistry, starts ServerManager and its connections, then prepares the notification and
 * a screen on/off receiver. Binding leaves foreground mode; unbinding or a start command enters it
 * again, with foregroundActive guarding against repeated start or stop calls. Screen changes are
 * forwarded to ConnectionRegistry as display-state messages.
 */
package com.vellania.ars.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.server.ConnectionRegistry;
import app.server.ServerManager;
import app.server.ServiceLocator;
import app.mirror.core.model.ChannelType;
import app.mirror.core.handler.AudioMirrorHandler;
import app.mirror.core.handler.ControlChannelHandler;
import app.mirror.core.handler.HardwareVideoHandler;
import app.mirror.core.handler.SoftwareVideoHandler;
import app.mirror.core.log.Logger2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ARSServer extends Service {

    /**
     * Resets the count to zero whatever its value and returns true so the system calls onRebind,
     * not onBind, when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bindCount = 0;//unbind = 0
        startForegroundMode();
        super.onUnbind(intent);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Same rule as onBind: only the first client after an unbind takes the service out of
        // foreground mode.
        if (bindCount == 0) {
            stopForegroundMode();
        }
        bindCount++;
    }

    private boolean foregroundActive = false;
    /**
     * Number of binds since the last unbind; zero means the next bind must leave foreground mode.
     */
    private int bindCount = 0;
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Binder handed to clients; its wrapper holds a reference back to this binder.
     */
    final class ServerBinder extends Binder {
        private final ServerHandle handler;
        private final Map<?, ?> attributes = new HashMap();

        private ServerBinder() {
            this.handler = new ServerBinderWrapper(this);
        }
    }

    private final ServerBinder binder = new ServerBinder();

    @Override
    public IBinder onBind(Intent intent) {
        if (bindCount == 0) {
            stopForegroundMode();//bind = 0 取消前台服务
        }
        bindCount++;
        return binder;
    }

    private void stopForegroundMode() {
        // The flag makes repeated calls harmless; STOP_FOREGROUND_REMOVE also removes the
        // notification.
        if (foregroundActive) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            foregroundActive = false;
        }
    }

    private void startForegroundMode() {
        if (!foregroundActive) {
            // Notification ID 1 matches the cancel in releaseNotification; the notification is
            // built in onCreate, which runs before any onStartCommand or unbind.
            startForeground(1, notification);
            foregroundActive = true;
        }
    }

    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each event sends the new state on its own thread so onReceive returns without
            // waiting on the connection; other actions fall through unhandled.
            switch (action) {
                case Intent.ACTION_SCREEN_ON://屏幕可见
                    Logger2.e("ars", "亮屏");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ConnectionRegistry.sendDisplayState(true);
                        }
                    }).start();

                    break;

                case Intent.ACTION_SCREEN_OFF://屏幕不可见
                    Logger2.e("ars", "息屏");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ConnectionRegistry.sendDisplayState(false);
                        }
                    }).start();
                    break;
            }
        }
    }

    ScreenStatusReceiver screenReceiver;
    private DisplayManager displayManager;

    /**
     * Screen on/off broadcasts only reach receivers registered at runtime, which is why this is
     * done in code.
     */
    private void registerScreenReceiver() {
        screenReceiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }


    private Notification notification;
    private NotificationChannel notificationChannel;
    private NotificationManager notificationManager;

    private void createNotification() {
        notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = "ars_server";
        // The channel ID string must match the one given to the builder and to
        // deleteNotificationChannel.
        notificationChannel = new NotificationChannel(
                "ARSService_Notification_Identity",
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "ARSService_Notification_Identity");
        notification = notificationBuilder.build();
    }

    private void releaseNotification() {
        stopForegroundMode();
        notificationManager.cancel(1);
        notificationManager.deleteNotificationChannel("ARSService_Notification_Identity");
    }
    private void registerStreams() {
        ConnectionRegistry.registerRedirector(ChannelType.Control, new ControlChannelHandler());
        // QUIC mode picks the hardware video handler, otherwise the software one; audio is
        // registered only when enabled.
        if (ConnectionRegistry.quicEnabled) {
            ConnectionRegistry.registerRedirector(ChannelType.MirrorVideo, new HardwareVideoHandler());
        } else {
            ConnectionRegistry.registerRedirector(ChannelType.MirrorVideo, new SoftwareVideoHandler());
        }
        if (ConnectionRegistry.audioEnabled) {
            ConnectionRegistry.registerRedirector(ChannelType.MirrorAudio, new AudioMirrorHandler());
        }
        // displayManager must already be fetched, which onCreate does before calling this.
        ConnectionRegistry.setContext(this);
        ConnectionRegistry.setDisplayManager(displayManager);
    }

    private boolean initialized = false;

    /**
     * Returns false on an IOException from either step; connections start only after ServerManager
     * has started.
     */
    private boolean startServer() {
        try {
            ServerManager.getInstance().start();
            ConnectionRegistry.startServerConnections();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }
    @Override
    public void onCreate() {
        super.onCreate();
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // useQuic acts as a once-per-process flag here: it is set only after a successful start,
        // so a failed start is retried on the next create.
        if (!ConnectionRegistry.useQuic) {
            ServiceLocator.init();
            registerStreams();
            if (startServer()) {
                ConnectionRegistry.useQuic = true;
            }
        } else {
            Logger2.warn("ars", "duplicate initialized");
        }
        // Notification and receiver are set up on every create, even when server setup was
        // skipped.
        createNotification();//这里创建通知
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command forces foreground mode, even while clients are bound.
        startForegroundMode();
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseNotification();
        // Skips unregistering when no receiver was created.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }
}
