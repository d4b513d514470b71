package com.ixlalor.membership.sdk.host;

import android.app.Activity;

/**
 * Pairs an activity with its callback; neither argument is checked for null.
 */
public final class ActivityHost {
    public Activity activity;
    public HostCallback callback;

    public ActivityHost(Activity activity, HostCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
