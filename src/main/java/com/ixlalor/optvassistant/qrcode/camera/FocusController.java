package com.ixlalor.optvassistant.qrcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.ixlalor.tv.util.TvLog;

/**
 * Focuses the running preview again every two seconds while the camera is in a focus mode that
 * needs asking (auto or macro); continuous modes focus by themselves.
 */
final class FocusController implements Camera.AutoFocusCallback {
    private static final String TAG = "FocusController";
    private static final long INTERVAL_MS = 2000L;
    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable focus = this::focus;
    private final boolean useAutoFocus;
    private boolean stopped;

    FocusController(Context context, Camera camera) {
        this.camera = camera;
        String mode = camera.getParameters().getFocusMode();
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
        focus();
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        if (!stopped) {
            handler.postDelayed(focus, INTERVAL_MS);
        }
    }

    private synchronized void focus() {
        if (!useAutoFocus || stopped) {
            return;
        }
        try {
            camera.autoFocus(this);
        } catch (RuntimeException re) {
            // the camera may be busy or released: try again later
            TvLog.logWarn(TAG, "Unexpected exception while focusing: " + re);
            handler.postDelayed(focus, INTERVAL_MS);
        }
    }

    synchronized void stop() {
        stopped = true;
        handler.removeCallbacks(focus);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException re) {
                TvLog.logWarn(TAG, "Unexpected exception while cancelling focusing: " + re);
            }
        }
    }
}
