package com.ixlalor.optvassistant.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.ixlalor.optvassistant.qrcode.camera.CameraManager;
import com.ixlalor.tv.util.TvLog;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scan of CaptureActivity: starts the preview, hands one preview frame at a time to a
 * decode thread and asks for the next frame until one decodes. The decoded text goes back to the
 * caller as the extra SCAN_RESULT and the activity finishes.
 */
public final class CaptureDecodeHandler extends Handler {
    private static final String TAG = "CaptureDecodeHandler";
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    /**
     * Null formats mean QR codes; null hints and charset add nothing.
     */
    CaptureDecodeHandler(CaptureActivity activity, Collection<BarcodeFormat> formats,
                         Map<DecodeHintType, ?> hints, String charset, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
        if (hints != null) {
            decodeHints.putAll(hints);
        }
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS,
                formats == null || formats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : formats);
        if (charset != null) {
            decodeHints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, (ResultPointCallback) point -> {
            ViewfinderView viewfinder = activity.getViewfinderView();
            if (viewfinder != null) {
                viewfinder.addPossibleResultPoint(point);
            }
        });
        reader.setHints(decodeHints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), message -> {
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
            return true;
        });
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    /**
     * On the decode thread. The frame comes from the camera in landscape; it is turned a quarter
     * clockwise to the portrait frame that the framing rect is given in.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(rotated, height, width);
            if (source != null) {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            }
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame, or the framing rect does not fit it
        } finally {
            reader.reset();
        }
        obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            String text = ((Result) message.obj).getText();
            TvLog.logDebug(TAG, "decoded: " + text);
            stop();
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
            activity.finish();
        } else if (message.what == DECODE_FAILED) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Stops the preview and the decode thread; results still on their way are dropped.
     */
    void stop() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
