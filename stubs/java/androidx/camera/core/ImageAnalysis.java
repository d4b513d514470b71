/*
 * Replacement (written from its callers) of CameraX's ImageAnalysis: hands the camera's frames to an analyzer
 * on its executor, the next frame only after the last one was closed.
 */
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    private Executor executor;
    private Analyzer analyzer;
    private boolean busy;

    private ImageAnalysis() {
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /**
     * Called by the camera for each frame; a frame that finds the analyzer still busy is dropped.
     */
    public synchronized void deliver(ImageProxy frame) {
        if (analyzer == null || busy) {
            frame.close();
            return;
        }
        busy = true;
        Analyzer target = analyzer;
        ImageProxy tracked = new ImageProxy() {
            @Override
            public int getWidth() {
                return frame.getWidth();
            }

            @Override
            public int getHeight() {
                return frame.getHeight();
            }

            @Override
            public PlaneProxy[] getPlanes() {
                return frame.getPlanes();
            }

            @Override
            public void close() {
                frame.close();
                synchronized (ImageAnalysis.this) {
                    busy = false;
                }
            }
        };
        try {
            executor.execute(() -> target.analyze(tracked));
        } catch (RuntimeException rejected) {
            tracked.close();
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private final ImageAnalysis analysis = new ImageAnalysis();

        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return analysis;
        }
    }
}
