/*
 * Holds, in final fields, an opened Camera together with the index it was opened at, the side it
 * faces and its mounting orientation. toString gives a short debug line such as "Camera #0 :
 * BACK,90".
 */
package com.ixlalor.optvassistant.qrcode.camera.device;

import android.hardware.Camera;

/**
 * Represents an opened camera with its index, facing and orientation.
 */

public final class OpenCamera {
  private final int index;
  private final Camera camera;
  private final CameraFacing facing;
  private final int orientation;

  public OpenCamera(int index, Camera camera, CameraFacing facing, int orientation) {
    this.index = index;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  public Camera getCamera() {
    return camera;
  }

  public CameraFacing getFacing() {
    return facing;
  }

  public int getOrientation() {
    return orientation;
  }

  @Override
  public String toString() {
    return "Camera #" + index + " : " + facing + ',' + orientation;
  }
}
