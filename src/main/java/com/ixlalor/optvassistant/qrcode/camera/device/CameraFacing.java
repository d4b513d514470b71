package com.ixlalor.optvassistant.qrcode.camera.device;

/**
 * Side of the device a camera faces.
 */
public enum CameraFacing {
  /**
   * The order must match the Camera.CameraInfo facing codes, because CameraOpener indexes values()
   * with them.
   */
  BACK,
  FRONT,
}
