package com.ixlalor.optvassistant.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import com.ixlalor.optvassistant.qrcode.camera.device.OpenCamera;
import com.ixlalor.tv.util.TvLog;

import java.util.List;

/**
 * Picks the preview size for the screen and applies the preview parameters. The screen is taken in
 * portrait and the camera's resolution in its own landscape terms (x the long side), as
 * CameraManager maps the one into the other.
 */
final class CameraConfigManager {
    private static final String TAG = "CameraConfigManager";
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    CameraConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Reads the screen size and chooses, among the camera's preview sizes, the one whose aspect
     * ratio is nearest to the screen's (turned to landscape), the larger one on a tie.
     */
    void initFromCameraParameters(OpenCamera camera) {
        Point screen = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        screenResolution = screen;
        double screenRatio = (double) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        Camera.Parameters parameters = camera.getCamera().getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = parameters.getPreviewSize();
        double bestDiff = Double.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double diff = Math.abs((double) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
                if (diff < bestDiff - 1e-3 || (Math.abs(diff - bestDiff) <= 1e-3 && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        cameraResolution = new Point(Math.max(best.width, best.height), Math.min(best.width, best.height));
        TvLog.logDebug(TAG, "screen " + screenResolution + ", preview " + cameraResolution);
    }

    /**
     * Preview size, a portrait display and, unless in safe mode, continuous or automatic focus.
     */
    void setDesiredCameraParameters(OpenCamera camera, boolean safeMode) {
        Camera theCamera = camera.getCamera();
        Camera.Parameters parameters = theCamera.getParameters();
        if (parameters == null) {
            TvLog.logWarn(TAG, "Device error: no camera parameters are available. Proceeding without configuration.");
            return;
        }
        if (!safeMode) {
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(camera.getOrientation());
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    Point getScreenResolution() {
        return screenResolution;
    }
}
