/*
 * Runs as a foreground service while casting is in progress. On API 26 and later, each start
 * registers a receiver for a package-private stop broadcast and makes sure the notification
 * channel exists. It then posts an ongoing notification whose tap sends that broadcast. When the
 * broadcast arrives, MirrorManager is told that casting has ended. onDestroy removes the
 * notification and the receiver.
 */
package com.ixlalor.optvassistant.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixlalor.optvassistant.bean.CastingChangeEvent;
import com.ixlalor.optvassistant.manager.MirrorManager;
import com.ixlalor.tv.util.TvLog;

public class MediaProjectService extends Service {

    private StopCastReceiver stopReceiver;
    private Intent stopIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createChannel() {
            // NotificationChannel exists only from API 26, so this is called only inside
            // onStartCommand's version check. Creating a channel with an id that already exists is
            // allowed.
            NotificationChannel channel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Foreground Service Channel",
                    android.app.NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

    }

    private void registerStopReceiver() {
        // onStartCommand can run several times, and this guard keeps a second receiver from being
        // registered.
        if (stopReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.ixlalor.optv.stopmulticast");
        stopReceiver = new StopCastReceiver();
        registerReceiver(stopReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerStopReceiver();
            createChannel();
            stopIntent = new Intent("com.ixlalor.optv.stopmulticast");
            // Setting the package limits delivery of the stop broadcast to receivers inside this
            // app.
            stopIntent.setPackage(this.getPackageName());
            PendingIntent broadcastIntent;
            // From API 31, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
            // there and FLAG_UPDATE_CURRENT on older releases.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                broadcastIntent = PendingIntent.getBroadcast(this, 0, stopIntent,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                broadcastIntent = PendingIntent.getBroadcast(this, 0, stopIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Notification.Builder builder = new Notification.Builder(this,
                    "ForegroundServiceChannel");
            Notification notification = builder.setSmallIcon(com.ixlalor.optvassistant.R.drawable.ic_launcher)
                    .setAutoCancel(false)
                    .setContentTitle("Multicast")
                    .setContentText("Click to stop casting")
                    .setContentIntent(broadcastIntent)
                    .build();
            // Repeated starts reuse id 100, so the existing notification is replaced rather than
            // stacked.
            startForeground(100, notification);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;

    }

    private class StopCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TvLog.logDebug("OpMediaProjection", "####received ACTION_STOP_MULTI_CAST");
            // A CastingChangeEvent(false) reports to MirrorManager that casting has stopped.
            MirrorManager.getInstance().onCastingChanged(new CastingChangeEvent(false));
        }
    }
}
