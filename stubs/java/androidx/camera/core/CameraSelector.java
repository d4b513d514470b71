/*
 * Replacement (written from its callers) of CameraX's CameraSelector: which camera to bind (the stand-in has one, facing back).
 */
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
