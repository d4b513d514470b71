/*
 * Draws the scanner overlay each frame from the two framing rectangles supplied by the
 * CameraManager. It masks everything outside the frame, draws corner brackets and a hint line
 * below, and moves a scan-line bitmap down the frame. Candidate points arrive through
 * addPossibleResultPoint, possibly from another thread, and both sides lock the same list object.
 * Each onDraw swaps in a fresh list, draws the points gathered since the last frame as full-size
 * dots and the previous frame's points as half-size ones, then schedules a partial redraw after 10
 * ms. Nothing is drawn until setCameraManager has been called and both rectangles are available.
 */
package com.ixlalor.optvassistant.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.qrcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends View {

    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    /**
     * Delay in milliseconds before the partial redraw that onDraw requests at its end.
     */
    private static final long ANIMATION_DELAY = 10L;
    private static final int CURRENT_POINT_OPACITY = 160;
    /**
     * Cap on the pending point list. On the 21st point, subList(0, 21 - 10) is cleared, leaving
     * the newest 10.
     */
    private static final int MAX_RESULT_POINTS = 20;
    /**
     * Radius of the current-frame dots, and the padding added around the frame in the redraw
     * request. Previous-frame dots use half of it.
     */
    private static final int POINT_SIZE = 6;
    private final int maskColor;
    private final int resultColor;
    private final int laserColor;
    private final int frameCornerColor;
    private final int cornerLength;
    private final int cornerThickness;
    private final String hintText;
    private final float hintTextY;
    private final Paint textPaint;
    private final Paint paint;
    private final Bitmap laserBitmap;

    private int scanState;
    private List<ResultPoint> possibleResultPoints;
    private List<ResultPoint> lastPossibleResultPoints;
    private CameraManager cameraManager;
    /**
     * Top of the scan line in view pixels. Zero means it has not started, so the first draw puts
     * it at the frame top.
     */
    private int scannerLineY = 0;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Initialize these once for performance rather than calling them every time in onDraw().
        maskColor = context.getColor(R.color.oneplus_contorl_viewfinder_mask);
        resultColor = context.getColor(R.color.oneplus_contorl_result_view);

        laserColor = context.getColor(R.color.oneplus_contorl_blue_primary_dark);
        scanState = 0;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        possibleResultPoints = new ArrayList<>(5);
        lastPossibleResultPoints = null;


        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(context.getColor(R.color.oneplus_contorl_text_color_secondary_dark));
        textPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_text_size_body1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(
                Typeface.create(context.getString(R.string.oneplus_contorl_font_family_body1), Typeface.NORMAL));

        frameCornerColor = context.getColor(R.color.oneplus_contorl_blue_primary);
        cornerLength = getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_qr_code_corner_length);
        cornerThickness = getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_qr_code_corner_thickness);

        hintText = context.getString(R.string.oneplus_contorl_hint_scan_barcode);
        // Distance from the frame bottom to the hint baseline. The font metrics' top is negative,
        // so subtracting it adds the text height above the baseline, followed by the margin. For
        // example, top -30 and margin 16 give 46 px.
        hintTextY = 0 - textPaint.getFontMetrics().top + getResources().getDimension(R.dimen.oneplus_contorl_margin_top3);

        laserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oneplus_contorl_qrcode_scan_line);
    }

    private void drawLaserLine(Canvas canvas, Rect frame) {
        if (scannerLineY == 0) {
            scannerLineY = frame.top;
        }

        if (scannerLineY >= frame.bottom - 15) {
            scannerLineY = frame.top;
        } else {
            scannerLineY = scannerLineY + 3;
        }

        Rect scanRect = new Rect();
        scanRect.left = frame.left;
        scanRect.top = scannerLineY;
        scanRect.right = frame.right;
        scanRect.bottom = scannerLineY + 15;
        canvas.drawBitmap(laserBitmap, null, scanRect, paint);
    }

    /**
     * The invalidate is needed because onDraw returns early while no camera manager is set.
     */
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            // Both rectangles come from the camera manager and can be null before its sizes are
            // known. In that case nothing is drawn and no further redraw is scheduled.
            return; // not ready yet, early draw before done configuring
        }
        Rect frame = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // draw
        paint.setColor(maskColor);
        // draw top
        canvas.drawRect(0, 0, width, frame.top, paint);
        // draw left
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        // draw right
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        // draw bottom
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        // draw frame corner
        paint.setColor(frameCornerColor);
        // left top corner
        // h
        canvas.drawRect(frame.left, frame.top, frame.left+ cornerLength, frame.top + cornerThickness, paint);
        // v
        canvas.drawRect(frame.left, frame.top, frame.left+ cornerThickness, frame.top + cornerLength, paint);
        // left down corner
        // h
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left+ cornerLength, frame.bottom, paint);
        // v
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left+ cornerThickness, frame.bottom, paint);
        // right top corner
        // h
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerThickness, paint);
        // v
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + cornerLength, paint);
        // right down corner
        // h
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);
        // v
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
        // draw hint
        canvas.drawText(hintText, width / 2, frame.bottom + hintTextY, textPaint);
        // draw laser line
        drawLaserLine(canvas, frame);

        // Scales point coordinates from the preview rectangle to the on-screen frame. For example,
        // a 200 px wide preview shown in a 600 px frame gives scaleX 3, so a point at x=50 is
        // drawn at frame.left + 150.
        float scaleX = frame.width() / (float)previewFrame.width();
        float scaleY = frame.height() / (float)previewFrame.height();

        List<ResultPoint> currentPossible = possibleResultPoints;
        List<ResultPoint> currentLast = lastPossibleResultPoints;
        int frameLeft = frame.left;
        int frameTop = frame.top;
        // If no points arrived since the last frame, the previous-frame list is dropped, so the
        // small dots remain for only one frame. Otherwise a fresh list takes new points while the
        // captured one is drawn, and it becomes next frame's previous list.
        if (currentPossible.isEmpty()) {
            lastPossibleResultPoints = null;
        } else {
            possibleResultPoints = new ArrayList<>(5);
            lastPossibleResultPoints = currentPossible;
            paint.setAlpha(CURRENT_POINT_OPACITY);
            paint.setColor(laserColor);
            synchronized (currentPossible) {
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                            frameTop + (int) (point.getY() * scaleY),
                            POINT_SIZE, paint);
                }
            }
        }
        // This list was read before the swap above, so it holds the points from the frame before
        // this one, drawn at half size.
        if (currentLast != null) {
            paint.setAlpha(CURRENT_POINT_OPACITY / 2);
            paint.setColor(laserColor);
            synchronized (currentLast) {
                float radius = POINT_SIZE / 2.0f;
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                            frameTop + (int) (point.getY() * scaleY),
                            radius, paint);
                }
            }
        }

        // Request another update at the animation interval, but only repaint the laser line,
        // not the entire viewfinder mask.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left - POINT_SIZE, frame.top - POINT_SIZE,
                frame.right + POINT_SIZE, frame.bottom + POINT_SIZE);
    }

    /**
     * Adds a possible result point.
     *
     * @param point A point to draw, relative to the preview frame.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // The field is copied to a local first, so the lock and the add always use the same list
        // even if onDraw swaps the field at that moment. A point that lands in a list already
        // swapped out is drawn next frame as a small dot.
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            if (size > MAX_RESULT_POINTS) {
                // trim the list if it becomes too big
                points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
    }
}
