package com.ixlalor.optvassistant.qrcode.camera.device;

import android.hardware.Camera;

import com.ixlalor.tv.util.TvLog;

/**
 * Opens the camera with the given index.
 */
public final class CameraOpener {

  private static final String TAG = "com.ixlalor.optvassistant.qrcode.e.f.c";

  /**
   * Opens the requested camera with Camera.open(), if one exists.
   *
   * @param cameraId camera ID of the camera to use. A negative value
   *                 means "no preference"
   * @return handle to {@link OpenCamera} that was opened, or null
   */
  public static OpenCamera open(int cameraId) {
    // Returns null when there is no camera or the id is out of range. Negative ids mean
    // auto-selection.
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      TvLog.logWarn(TAG,"No cameras!");
      return null;
    }

    if (cameraId >= numCameras) {
      TvLog.logWarn(TAG,"Requested camera does not exist: " + cameraId);
      return null;
    }

    if (cameraId <= -1) {
      // Select a camera if no explicit camera requested
      int index;
      // Picks the first back-facing camera and falls back to camera 0 when none faces back.
      for (index = 0; index < numCameras; index++) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(index, cameraInfo);
        if (CameraFacing.values()[cameraInfo.facing] == CameraFacing.BACK) {
          break;
        }
      }
      if (index == numCameras) {
        TvLog.logInfo(TAG,"No camera facing " + CameraFacing.BACK + "; returning camera #0");
        index = 0;
      }
      cameraId = index;
    }

    TvLog.logInfo(TAG,"Opening camera #" + cameraId);

    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, cameraInfo);
    // Camera.open throws a RuntimeException when the camera is busy or unavailable, and that
    // propagates to the caller.
    Camera camera = Camera.open(cameraId);
    if (camera == null) {
      return null;
    }
    return new OpenCamera(cameraId, camera, CameraFacing.values()[cameraInfo.facing], cameraInfo.orientation);
  }
}
