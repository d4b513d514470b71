/*
 * Replacement (written from its callers) of CameraX's MeteringPoint: a point of the preview to focus on (the
 * stand-in camera focuses everywhere at once).
 */
package androidx.camera.core;

public class MeteringPoint {
    MeteringPoint() {
    }
}
