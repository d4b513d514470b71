/*
 * Forwards one camera preview frame at a time to a Handler as a Message carrying the camera
 * resolution and the raw frame bytes. A caller registers the target with setHandler before each
 * one-shot request. After a delivery the handler is cleared, so later frames are only logged until
 * setHandler is called again.
 */
package com.ixlalor.optvassistant.qrcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Camera preview frame callback handler.
 */

final class PreviewFrameHandler implements Camera.PreviewCallback {
  private static final String TAG = PreviewFrameHandler.class.getSimpleName();
  private final CameraConfigManager cameraConfig;
  private Handler previewHandler;
  private int previewMessage;

  PreviewFrameHandler(CameraConfigManager cameraConfig) {
    this.cameraConfig = cameraConfig;
  }

  void setHandler(Handler previewHandler, int previewMessage) {
    this.previewHandler = previewHandler;
    this.previewMessage = previewMessage;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = cameraConfig.getCameraResolution();
    Handler handler = previewHandler;
    // A missing resolution or a missing handler drops the frame.
    if (cameraResolution != null && handler != null) {
      Message message = handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
      message.sendToTarget();
      previewHandler = null;
    } else {
      Log.d(TAG, "Got preview callback, but no handler or resolution available");
    }
  }
}
