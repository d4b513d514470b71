/*
 * Replacement (written from its callers) of CameraX's UseCase: what is bound to a camera (preview, analysis).
 */
package androidx.camera.core;

public abstract class UseCase {
}
