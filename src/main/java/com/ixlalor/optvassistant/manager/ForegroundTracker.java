/*
 * Tracks app visibility from activity start and stop callbacks: when the started and stopped
 * counters are equal, no activity is visible. On the move into the foreground it calls
 * ControlModel.stopRemote and posts AppVisibilityEvent(false) on the default EventBus. On the move
 * into the background it calls pauseRemote and posts AppVisibilityEvent(true). All counters and
 * the flag are static, so the static queries reflect whichever tracker instance receives the
 * callbacks.
 */
package com.ixlalor.optvassistant.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.tv.util.TvLog;

import org.greenrobot.eventbus.EventBus;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ForegroundTracker.class.getSimpleName();
    /**
     * The constructor zeroes these counters, so the start and stop counts only balance if the
     * tracker is registered before any activity starts.
     */
    private static int resumedCount = 0;
    private static int pausedCount = 0;
    private static int startedCount = 0;
    private static int stoppedCount = 0;
    private static boolean inForeground = false;

    public ForegroundTracker() {
        resumedCount = 0;
        pausedCount = 0;
        startedCount = 0;
        stoppedCount = 0;
    }

    public static boolean isInBackground() {
        // Equal counts mean every started activity has stopped. Example: A starts (1,0), B starts
        // (2,0), A stops (2,1), B stops (2,2), which reads as background.
        return startedCount == stoppedCount;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    private static boolean checkInBackground() {
        return startedCount == stoppedCount;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {


        // The test runs before the increment, so it fires only on the move from no visible
        // activity to one. Example: counts 2/2 pass the test, then startedCount becomes 3.
        if (checkInBackground()) {
            inForeground = true;
            TvLog.logDebug(TAG, "isAppInForeground");
            ControlModel.getInstance().stopRemote();
            EventBus.getDefault().post(new ForegroundTracker.AppVisibilityEvent(false));
        }

        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Incremented before the test, so the stop that makes the counts equal is the one that
        // triggers the background branch.
        stoppedCount++;
        if (isInBackground()) {
            inForeground = false;
            TvLog.logDebug(TAG, "isAppInBackground");
            ControlModel.getInstance().pauseRemote();
            EventBus.getDefault().post(new ForegroundTracker.AppVisibilityEvent(true));
        }

    }

    public static class AppVisibilityEvent {
        /**
         * True when the app has just gone to the background, false when it has come to the
         * foreground.
         */
        public boolean background;

        public AppVisibilityEvent(boolean background) {
            this.background = background;
        }
    }
}
