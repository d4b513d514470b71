package com.ixlalor.optvassistant.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixlalor.optvassistant.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import standin.TestGateway;

/**
 * The scanner of the Mine tab: preview frames of the camera (landscape, as a sensor gives them) are
 * decoded in the scan box until a QR code is found, whose text goes back as SCAN_RESULT.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void aQrCodeInThePreviewIsReturned() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = capture.findViewById(R.id.surface);
        capture.surfaceCreated(surface.getHolder());
        TestGateway.await(() -> capture.getHandler() != null);
        Camera camera = capture.getCameraManager().getCamera();
        Point size = new Point(camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height);

        // a frame without a code asks for the next one; a frame with the code in the box ends the scan
        byte[] empty = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(empty, (byte) 200);
        shadowOf(camera).invokePreviewCallback(empty);
        assertTrue(!capture.isFinishing());
        byte[] withCode = frame("https://example.com/hello", size, capture.getCameraManager().getFramingRectInPreview());
        // frames that come before the next one is asked for are dropped
        TestGateway.await(() -> {
            shadowOf(camera).invokePreviewCallback(withCode);
            return capture.isFinishing();
        });

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("https://example.com/hello", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    /**
     * An NV21 frame of the landscape preview whose portrait view shows the code in the middle of the
     * box (box in portrait preview coordinates).
     */
    private static byte[] frame(String text, Point size, Rect box) throws Exception {
        int side = Math.min(box.width(), box.height()) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int portraitWidth = size.y;
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = box.centerX() - side / 2;
        int top = box.centerY() - side / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // portrait (px, py) is landscape (py, portraitWidth - 1 - px)
                int px = left + x;
                int py = top + y;
                frame[py + (portraitWidth - 1 - px) * size.x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
