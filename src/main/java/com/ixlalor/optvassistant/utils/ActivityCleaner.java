package com.ixlalor.optvassistant.utils;

import android.app.Activity;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets go of what a destroyed activity's window may still hold on to.
 */
public class ActivityCleaner {

    /**
     * Ends transitions still running on the window's views and drops the focus, so that neither a
     * transition nor the input method keeps the activity's views. Does nothing before the window
     * has a decor view.
     */
    public static void clean(Activity activity) {
        View decor = activity.getWindow().peekDecorView();
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        TransitionManager.endTransitions((ViewGroup) decor);
        View focused = decor.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }
}
