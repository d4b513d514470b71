package com.ixlalor.membership.sdk.host;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Pairs an activity with its callback; neither argument is checked for null. It asks for the
 * callback's permissions and tells the callback the outcome: onBind when all are granted, onUnbind
 * when one is denied, onDestroy2 when one is denied for good.
 */
public final class ActivityHost {
    private static final int REQUEST_PERMISSIONS = 0x4d42;
    public Activity activity;
    public HostCallback callback;

    public ActivityHost(Activity activity, HostCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void requestPermission() {
        String[] permissions = callback.getRequiredPermissions();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        callback.onBind();
    }

    /**
     * False when the result is not of this host's request.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return false;
        }
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    callback.onDestroy2();
                    return true;
                }
                granted = false;
            }
        }
        if (granted) {
            callback.onBind();
        } else {
            callback.onUnbind();
        }
        return true;
    }
}
