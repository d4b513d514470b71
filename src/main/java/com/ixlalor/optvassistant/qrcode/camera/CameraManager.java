package com.ixlalor.optvassistant.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.qrcode.camera.device.CameraOpener;
import com.ixlalor.optvassistant.qrcode.camera.device.OpenCamera;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;

/**
 * Wraps the camera and handles opening, configuring and previewing it
 * so that preview frames can be decoded.
 */
public final class CameraManager {
  /**
   * Wraps one camera: opening it, configuring parameters, running the preview with focus control,
   * and mapping the on-screen scan box into preview coordinates for decoding.
   */
  private final Context context;
  private final CameraConfigManager configManager;
  private OpenCamera cameraDevice;
  private final PreviewFrameHandler previewCallback;

  /**
   * Set once by the first openDriver and never reset. Camera parameters are read only once per
   * CameraManager, even across closeDriver and a later reopen.
   */
  private boolean initialized;
  private boolean previewing;
  // -1 means no specific camera was requested
  private int requestedCameraId = -1;
  /**
   * A manual framing size requested before initialization, kept until openDriver applies it. Zero
   * means nothing is pending.
   */
  private int requestedFramingWidth;
  private int requestedFramingHeight;
  /**
   * Preview frame is larger than screen in Android preview flow, this rect is what the Decoder should decode.
   */
  private Rect framingRectInPreview;
  /**
   * Framing rect in screen coordinates, i.e. the scan box shown in the UI.
   */
  private Rect framingRect;
  private FocusController framingHelper;

  public CameraManager(Context context) {
    this.context = context;
    this.configManager = new CameraConfigManager(context);
    previewCallback = new PreviewFrameHandler(configManager);
  }

  /**
   * Builds a LuminanceSource for the framing rect of a preview frame.
   *
   * @param data     A preview frame.
   * @param width    The width of the image.
   * @param height   The height of the image.
   * @return A PlanarYUVLuminanceSource instance, or null if there is no framing rect.
   */
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    // Null while the camera is closed or a resolution is unknown. In that case no source is built
    // and the caller gets null.
    Rect rect = getFramingRectInPreview();
    if (rect == null) {
      return null;
    }
    // Go ahead and assume it's YUV rather than die.
    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
            rect.width(), rect.height(), false);
  }

  /**
   * Call this when the camera is not used any more.
   */
  public synchronized void closeDriver() {
    OpenCamera theCamera = cameraDevice;
    if (theCamera != null) {
      theCamera.getCamera().release();
      cameraDevice = null;
      // Both cached rects are dropped so that the next open recomputes them from the current
      // resolutions.
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  /**
   * Only valid while isOpen() is true, because cameraDevice is null after closeDriver.
   */
  public Camera getCamera() {
    return cameraDevice.getCamera();
  }

  /**
   * Calculate the framing rect, centered on the screen.
   */
  public synchronized Rect getFramingRect() {
    if (framingRect == null) {
      if (cameraDevice == null) {
        return null;
      }
      Point screenResolution = configManager.getScreenResolution();
      if (screenResolution == null) {
        return null;
      }

      // Example: on a 1080x1920 screen with a target size of 600, the rect is (240, 660, 840,
      // 1260).
      int targetSize = context.getResources().getDimensionPixelOffset(R.dimen.target_size);
      int leftOffset = (screenResolution.x - targetSize) / 2;
      int topOffset = (screenResolution.y - targetSize) / 2;
      framingRect = new Rect(leftOffset, topOffset, leftOffset + targetSize, topOffset + targetSize);
      TvLog.logDebug("CameraManager", "Calculated framing rect: " + framingRect);
    }
    return framingRect;
  }

  public synchronized Rect getFramingRectInPreview() {
    if (framingRectInPreview == null) {
      Rect rect = getFramingRect();
      if (rect == null) {
        return null;
      }

      Rect adjustedRect = new Rect(rect);

      Point cameraResolution = configManager.getCameraResolution();
      Point screenResolution = configManager.getScreenResolution();

      if (cameraResolution == null || screenResolution == null) {
        return null;
      }

      // Map the screen rect into preview coordinates, with x and y swapped,
      // and add a 50px margin on each side, kept within the preview frame.
      adjustedRect.left = Math.max(0, adjustedRect.left * cameraResolution.y / screenResolution.x - 50);
      // Multiplying before dividing keeps integer precision. Example: screen 1080x1920, camera
      // 1280x720, rect (240, 660, 840, 1260) gives left 240*720/1080-50 = 110, right 610, top
      // 660*1280/1920-50 = 390, bottom 890.
      adjustedRect.right = Math.min(cameraResolution.y, adjustedRect.right * cameraResolution.y / screenResolution.x + 50);
      adjustedRect.top = Math.max(0, adjustedRect.top * cameraResolution.x / screenResolution.y - 50);
      adjustedRect.bottom = Math.min(cameraResolution.x, adjustedRect.bottom * cameraResolution.x / screenResolution.y + 50);
      // Cached until closeDriver or setManualFramingRect clears it.
      framingRectInPreview = adjustedRect;
      TvLog.logDebug("CameraManager", "Calculated framingRectInPreview rect: " + framingRectInPreview);
    }
    return framingRectInPreview;
  }

  /**
   * A value of true means that camera is opened and ready for decoding.
   */
  public synchronized boolean isOpen() {
    return cameraDevice != null;
  }

  /**
   * Open and configure the camera to start preview.
   * @param holder the surface to draw the preview on
   * @throws IOException if the camera could not be opened or attached to the surface
   */
  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    // An already open camera is reused; a new one is opened only when none is held.
    OpenCamera theCamera = cameraDevice;
    if (theCamera == null) {
      theCamera = CameraOpener.open(requestedCameraId);
      if (theCamera == null) {
        throw new IOException("Camera.open() failed to return object from driver");
      }
      cameraDevice = theCamera;
    }

    if (!initialized) {
      initialized = true;
      configManager.initFromCameraParameters(theCamera);
      // A size requested before initialization is applied now that the screen resolution is known.
      // It is then cleared so it is applied only once.
      if (requestedFramingWidth > 0 && requestedFramingHeight > 0) {
        setManualFramingRect(requestedFramingWidth, requestedFramingHeight);
        requestedFramingWidth = 0;
        requestedFramingHeight = 0;
      }
    }

    Camera cameraObject = theCamera.getCamera();
    Camera.Parameters parameters = cameraObject.getParameters();
    // This snapshot lets the camera be restored if it rejects the desired parameters.
    String parametersFlattened = parameters == null ? null : parameters.flatten(); // Save these, temporarily
    try {
      configManager.setDesiredCameraParameters(theCamera, false);
    } catch (RuntimeException re) {
      TvLog.logWarn("CameraManager", "Camera rejected parameters. Setting only minimal safe-mode parameters");
      TvLog.logError("CameraManager", "Resetting to saved camera params: " + parametersFlattened);
      // Reset:
      if (parametersFlattened != null) {
        // Restore the snapshot, then retry in safe mode (true). If that also throws, the camera
        // keeps whatever state it has and the preview display is still attached.
        parameters = cameraObject.getParameters();
        parameters.unflatten(parametersFlattened);
        try {
          cameraObject.setParameters(parameters);
          configManager.setDesiredCameraParameters(theCamera, true);
        } catch (RuntimeException re2) {
          // Give up
          TvLog.logWarn("CameraManager", "Camera rejected even safe-mode parameters! No configuration");
        }
      }
    }
    // Throws IOException if the surface cannot be attached. The camera stays open in that case.
    cameraObject.setPreviewDisplay(holder);
  }

  /**
   * Asks the camera hardware to deliver the next (ONE-SHOT) frame of preview as a Message.
   *
   * @param handler The preview handler to send the message to when preview frame buffer is available.
   * @param message The what field of the message to be sent.
   */
  public synchronized void requestPreviewFrame(Handler handler, int message) {
    OpenCamera theCamera = cameraDevice;
    // Ignored unless the preview is running. The callback fires once, so every frame needs a new
    // request.
    if (theCamera != null && previewing) {
      previewCallback.setHandler(handler, message);
      theCamera.getCamera().setOneShotPreviewCallback(previewCallback);
    }
  }

  /**
   * Sets the scanning rectangle dimensions explicitly, rather than from the screen resolution.
   *
   * @param width  The width in pixels to scan.
   * @param height The height in pixels to scan.
   */
  public synchronized void setManualFramingRect(int width, int height) {
    // Before openDriver the screen resolution is unknown, so the size is stored and applied during
    // initialization.
    if (!initialized) {
      requestedFramingWidth = width;
      requestedFramingHeight = height;
    } else {
      Point screenResolution = configManager.getScreenResolution();
      // Calculate offset, make framing rect at center of screen.
      int leftOffset = 0;
      // A size larger than the screen is clamped to the screen with a zero offset. Example: width
      // 2000 on a 1080 screen gives width 1080 and left 0, while width 600 gives left 240.
      if (width <= screenResolution.x) {
        leftOffset = (screenResolution.x - width) / 2;
      } else {
        width = screenResolution.x;
      }

      int topOffset = 0;
      if (height <= screenResolution.y) {
        topOffset = (screenResolution.y - height) / 2;
      } else {
        height = screenResolution.y;
      }
      framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
      TvLog.logDebug("CameraManager", "Calculated manual framing rect: " + framingRect);
      // Forces the preview rect to be remapped from the new screen rect.
      framingRectInPreview = null;
    }
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public synchronized void stopPreview() {
    // The focus controller is stopped even if the preview was not marked as running.
    if(framingHelper !=null){
      framingHelper.stop();
      framingHelper = null;
    }
    OpenCamera theCamera = cameraDevice;
    if (theCamera != null && previewing) {
      theCamera.getCamera().stopPreview();
      // The handler is cleared so a frame arriving late is not sent to the old handler.
      previewCallback.setHandler(null, 0);
      previewing = false;
    }
  }

  /**
   * Tells the camera to start drawing preview frames.
   */
  public synchronized void startPreview() {
    OpenCamera theCamera = cameraDevice;
    if (theCamera != null && !previewing) {
      theCamera.getCamera().startPreview();
      previewing = true;
      // Each preview start creates its own focus controller, and stopPreview stops and drops it.
      framingHelper = new FocusController(context,theCamera.getCamera());
    }
  }
}
