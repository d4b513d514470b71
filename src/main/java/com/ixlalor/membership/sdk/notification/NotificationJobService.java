/*
 * Runs NotificationTask when job 19 starts and reports the job finished once the task delivers its
 * result on the main thread.
 */
package com.ixlalor.membership.sdk.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.text.TextUtils;

import com.ixlalor.membership.sdk.data.response.NotificationContentResult;
import com.ixlalor.membership.sdk.utils.Logger2;

public class NotificationJobService extends JobService {

    private NotificationTask notificationTask = null;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger2.logInfoWithTag("NotificationJobService", "onStartJob");
        notificationTask = new NotificationTask(this) {
            @Override
            protected void showResult(NotificationContentResult result) {
                super.showResult(result);
                // super.showResult runs first, so the notification or the failure bookkeeping is
                // done before the job ends; a null, "0" or empty result asks JobScheduler to
                // reschedule the job.
                if (result == null || ("0".equals(result.ret)) || TextUtils.isEmpty(result.data)) {
                    NotificationJobService.this.jobFinished(params, true);
                } else {
                    NotificationJobService.this.jobFinished(params, false);
                }
            }
        };
        notificationTask.execute(new Void[0]);
        // Returning true keeps the job open until jobFinished is called from the task's result.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {

        if (null != notificationTask) {
            notificationTask.cancel(true);
        }
        // Returning true asks JobScheduler to retry the stopped job later.
        return true;
    }
}
