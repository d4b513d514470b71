/*
 * Arranges the next attempt to fetch and show the membership notification by setting one
 * AlarmManager alarm that fires NotificationJobReceiver, which then schedules job 19. Before
 * setting it, the method clears the stored retry counters, cancels any pending job 19 and cancels
 * the earlier alarm, so a new call replaces the previous schedule. NotificationTask calls it again
 * after a failed attempt.
 */
package com.ixlalor.membership.sdk.notification;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import com.ixlalor.membership.sdk.data.AppRepository;
import com.ixlalor.membership.sdk.utils.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public final class AlarmManagerUtils {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
            Locale.US);

    public static void scheduleNextWork(Context context) {

        Logger2.logInfoWithTag("AlarmManagerUtils", "updateNextWorkSchedule");
        // A bind status of 1 stops all scheduling and leaves the stored counters untouched.
        if (1 == AppRepository.getInstance().getDeviceBindStatus()) {
            Logger2.logInfoWithTag("AlarmManagerUtils", "The device is bind");
            return;
        }

        AppRepository.getInstance().cleanReloadAttemptCount();
        AppRepository.getInstance().cleanLatestAttemptTime();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(19);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches the earlier alarm because createPendingIntent always builds the same
        // request code and target.
        am.cancel(NotificationJobReceiver.createPendingIntent(context));
        Calendar wakeUpCalendar = Calendar.getInstance();

        // Example: fail count 1 and status 2 at 10:00 give a base of 11:00, and the random part of
        // 0 to 7,199,999 ms then puts the alarm between 11:00 and just before 13:00; a fail count
        // of 3 or more, or status 0, moves the base a day ahead instead.
        if (AppRepository.getInstance().getNotificationFailCount() > 2 || AppRepository.getInstance().getNotificationStatus() == 0) {
            // try again in one day.
            wakeUpCalendar.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            // try again in next 1 hour
            wakeUpCalendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        Random r = new Random(System.currentTimeMillis());

        // add a random delay of up to two hours
        long targetTime = wakeUpCalendar.getTime().getTime() + (r.nextInt(120 * 60 * 1000));
        Logger2.logInfoWithTag("AlarmManagerUtils", "current time " + System.currentTimeMillis() + " " + targetTime + " " + wakeUpCalendar.getTime().getTime());
        Date targetDate = new Date(targetTime);
        Logger2.logInfoWithTag("AlarmManagerUtils", "Set alarm to " + dateFormat.format(targetDate));
        // RTC counts wall-clock time, the same base as the currentTimeMillis-derived targetTime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            // from S an exact alarm needs the user's grant, without it the alarm may come a little later
            am.setAndAllowWhileIdle(AlarmManager.RTC,
                    targetTime, NotificationJobReceiver.createPendingIntent(context));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC,
                    targetTime, NotificationJobReceiver.createPendingIntent(context));
        } else {
            am.setExact(AlarmManager.RTC,
                    targetTime, NotificationJobReceiver.createPendingIntent(context));
        }
    }
}
