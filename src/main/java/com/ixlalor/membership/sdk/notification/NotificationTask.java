/*
 * Fetches notification content off the main thread and, back on the main thread, either posts one
 * notification that opens MemberActivity or records a failed attempt. The stored notification
 * status drives it: 1 after a post blocks later posts, and 2 marks the last failure. Failures
 * raise a stored counter that decides whether AlarmManagerUtils sets another alarm and how long it
 * waits. Subclasses may override showResult to learn the outcome, as NotificationJobService does.
 */
package com.ixlalor.membership.sdk.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.membership.sdk.data.AppRepository;
import com.ixlalor.membership.sdk.data.response.NotificationContentResult;
import com.ixlalor.membership.sdk.module.member.view.MemberActivity;
import com.ixlalor.membership.sdk.utils.DateUtils;
import com.ixlalor.membership.sdk.utils.Logger2;
import com.ixlalor.membership.sdk.utils.NetWorkUtils;

import java.util.Random;

public class NotificationTask extends AsyncTask {

    private final Context context;

    public NotificationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        NotificationContentResult result = null;

        // This check only logs; the fetch below still runs when status is 1, and showResult then
        // skips posting.
        if (NotificationStatus.isNotificationFinished()) {
            Logger2.logInfoWithTag("NotificationTask", "Notification already finished, no need do again.");
        }

        if (NetWorkUtils.isNetworkConnected(context)) {
            // Without a connection the result stays null, which showResult counts as a failure.
            result = AppRepository.getInstance().getNotificationContent();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((NotificationContentResult) o);
    }
    
    protected void showResult(NotificationContentResult result) {
        if (result != null) {
            Logger2.logInfoWithTag("NotificationTask", result.toString());
        }
        // Success needs a non-null result whose ret is not "0" and whose data is non-empty, and
        // then a parsed title and content that are both non-empty; every other case goes to
        // handleFailure.
        if (null != result && !("0".equals(result.ret)) && !TextUtils.isEmpty(result.data)) {
            NotificationContentResult.Data data = NotificationContentResult.parseNotificationData(result.data);
            if (!TextUtils.isEmpty(data.getTitle()) && !TextUtils.isEmpty(data.getContent())) {
                // When status is already 1 nothing is posted, yet the run is still logged as a
                // success and no failure is counted.
                if (!NotificationStatus.isNotificationFinished()) {
                    String title = data.getTitle();
                    String content = data.getContent();
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel is silent, with vibration off and no sound, but lights on.
                        NotificationChannel channel = new NotificationChannel("default",
                                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableLights(true);
                        channel.enableVibration(false);
                        channel.setVibrationPattern(new long[]{0L});
                        channel.setSound(null, null);
                        notificationManager.createNotificationChannel(channel);
                    }
                    Intent intent = new Intent(context, MemberActivity.class);
                    intent.putExtra("start_member_ship_channel", "1");
                    intent.putExtra("packageName", context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A random request code gives each notification its own PendingIntent instead
                    // of updating an earlier one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            new Random(System.nanoTime()).nextInt(Integer.MAX_VALUE), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
                    builder.setSmallIcon(R.drawable.ic_membership_notification)
                            .setColor(Color.parseColor("#EB0028"))
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    builder.setContentTitle(title);
                    builder.setContentText(content);
                    builder.setContentIntent(pendingIntent);
                    // The fixed id 8193 means a new post replaces any earlier one still shown.
                    notificationManager.notify(8193, builder.build());
                    // Setting status 1 stops later runs from posting again.
                    AppRepository.getInstance().setNotificationStatus(1);
                }
                Logger2.logInfoWithTag("NotificationTask", "NotificationTask complete success");
            } else {
                handleFailure();
            }
        } else {
            handleFailure();
        }
    }

    private void handleFailure() {
        AppRepository.getInstance().setNotificationFailCount(AppRepository.getInstance().getNotificationFailCount() + 1);
        AppRepository.getInstance().setLatestAttemptTime(System.currentTimeMillis());
        AppRepository.getInstance().setNotificationStatus(2);
        if (!DateUtils.isSameDay(System.currentTimeMillis(), AppRepository.getInstance().getLatestAttemptTime())) {
            AppRepository.getInstance().cleanReloadAttemptCount();
        }
        // Another alarm is set only while the count is below 2: a first failure moves 0 to 1 and
        // reschedules, while a second moves 1 to 2 and sets no alarm here; AlarmManagerUtils waits
        // a day when the count is above 2 or the status is 0.
        final boolean reLaunch = AppRepository.getInstance().getNotificationFailCount() < 2;
        if (reLaunch) {
            AlarmManagerUtils.scheduleNextWork(context);
        }
        Logger2.logInfoWithTag("NotificationTask", "NotificationTask complete fail");
    }
}
