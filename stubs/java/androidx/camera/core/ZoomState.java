/*
 * Replacement (written from its callers) of CameraX's ZoomState.
 */
package androidx.camera.core;

public interface ZoomState {
    float getZoomRatio();
}
