/*
 * Replacement (written from its callers) of CameraX's ImageProxy: one camera frame, planes of YUV_420_888
 * (the stand-in fills the luminance plane only); close() hands it back to the camera.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();
    }
}
