/*
 * Replacement (written from its callers) of CameraX's Camera: a bound camera's control and information.
 */
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
