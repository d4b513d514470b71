/*
 * Receives the alarm set by AlarmManagerUtils and turns it into JobScheduler job 19, which runs
 * NotificationJobService once any network is available.
 */
package com.ixlalor.membership.sdk.notification;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.membership.sdk.utils.Logger2;

public class NotificationJobReceiver extends BroadcastReceiver {

    public static PendingIntent createPendingIntent(Context context) {
        // Request code 0 and the same explicit intent make every call return a matching
        // PendingIntent, which lets AlarmManagerUtils cancel the alarm it set before.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationJobReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logInfoWithTag("NotificationJobReceiver", "onReceive");
        // Schedule the job
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName serviceName = new ComponentName(context, NotificationJobService.class);
        // Id 19 is the one AlarmManagerUtils cancels; scheduling again with this id replaces any
        // pending job that has it.
        JobInfo jobInfo = new JobInfo.Builder(19, serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(jobInfo);
    }
}
