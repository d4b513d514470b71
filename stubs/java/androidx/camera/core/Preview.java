/*
 * Replacement (written from its callers) of CameraX's Preview: the preview use case and where it
 * would draw (the stand-in camera draws nothing).
 */
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {
    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    /** Where the preview is shown (a PreviewView). */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        private final Preview preview = new Preview();

        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return preview;
        }
    }
}
