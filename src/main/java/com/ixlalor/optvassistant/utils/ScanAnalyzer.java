package com.ixlalor.optvassistant.utils;

import android.graphics.Rect;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Looks for a QR code in each camera frame's luminance. The scan rect (the box shown over the
 * preview) is in the view's coordinates, which the frames do not share, so the whole frame is
 * searched. A code found is reported to the callback; the frame is closed either way.
 */
public class ScanAnalyzer implements ImageAnalysis.Analyzer {
    private final ScanResultCallback callback;
    private final MultiFormatReader reader = new MultiFormatReader();

    public ScanAnalyzer(Rect scanRect, ScanResultCallback callback) {
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    @Override
    public void analyze(ImageProxy image) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            ImageProxy.PlaneProxy plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int rowStride = plane.getRowStride();
            byte[] data = new byte[width * height];
            for (int row = 0; row < height; row++) {
                buffer.position(row * rowStride);
                buffer.get(data, row * width, width);
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            callback.onResult(result);
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
            image.close();
        }
    }
}
