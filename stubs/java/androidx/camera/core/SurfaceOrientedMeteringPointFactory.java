/*
 * Replacement (written from its callers) of CameraX's SurfaceOrientedMeteringPointFactory: metering points from
 * coordinates on a surface of the given size.
 */
package androidx.camera.core;

public class SurfaceOrientedMeteringPointFactory {
    public SurfaceOrientedMeteringPointFactory(float width, float height) {
    }

    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
