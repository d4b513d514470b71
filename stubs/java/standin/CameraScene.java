/*
 * Stand-in of what the phone's camera sees, for the stand-in camera of CameraX
 * (androidx.camera.lifecycle.ProcessCameraProvider in stubs): a grey wall until show() gives it a
 * picture (its luminance, one byte per pixel, row by row).
 */
package standin;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class CameraScene {
    private static int width = 640;
    private static int height = 480;
    private static byte[] luminance = grey(width, height);

    private CameraScene() {
    }

    public static synchronized void show(byte[] picture, int pictureWidth, int pictureHeight) {
        luminance = picture.clone();
        width = pictureWidth;
        height = pictureHeight;
    }

    public static synchronized void clear() {
        show(grey(640, 480), 640, 480);
    }

    /** One frame of the scene. */
    public static synchronized ImageProxy frame() {
        final byte[] y = luminance;
        final int w = width;
        final int h = height;
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(y).asReadOnlyBuffer();
            }

            @Override
            public int getRowStride() {
                return w;
            }
        };
        return new ImageProxy() {
            @Override
            public int getWidth() {
                return w;
            }

            @Override
            public int getHeight() {
                return h;
            }

            @Override
            public PlaneProxy[] getPlanes() {
                return new PlaneProxy[]{plane};
            }

            @Override
            public void close() {
            }
        };
    }

    private static byte[] grey(int w, int h) {
        byte[] picture = new byte[w * h];
        Arrays.fill(picture, (byte) 0x80);
        return picture;
    }
}
