package com.ixlalor.optvassistant.widget.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Voice-search indicator: a row of dots, one per colour. While listening and before any sound the
 * dots bob by the idle amplitude; loudness (setAmplitude) stretches each into a bar up to its
 * maximum height; after a pause in the sound the dots circle the centre on the rotation radius
 * until the search ends. setIdleState puts the still dots back.
 */
public class RecognitionProgressView extends View {
    /**
     * Loudness that gives full-height bars. The remote passes half the recorder's level, which
     * tops out around 22.
     */
    private static final float FULL_AMPLITUDE = 10f;
    private static final long PAUSE_MS = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    private int[] colors = {Color.GRAY};
    private int[] barMaxHeights = {0};
    private float radius;
    private float spacing;
    private float idleAmplitude;
    private float rotationRadius;
    private float[] heights = new float[1];
    private float amplitude;
    private long lastSoundTime;
    private boolean animating;

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 9 * density;
        idleAmplitude = 4 * density;
        rotationRadius = 20 * density;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        heights = new float[colors.length];
        invalidate();
    }

    /**
     * One height per colour, in dp.
     */
    public void setBarMaxHeightsInDp(int[] heights) {
        barMaxHeights = heights;
    }

    public void setCircleRadiusInDp(int radius) {
        this.radius = radius * density;
        invalidate();
    }

    public void setSpacingInDp(int spacing) {
        this.spacing = spacing * density;
        invalidate();
    }

    public void setIdleStateAmplitudeInDp(int amplitude) {
        idleAmplitude = amplitude * density;
    }

    public void setRotationRadiusInDp(int radius) {
        rotationRadius = radius * density;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
        lastSoundTime = SystemClock.uptimeMillis();
    }

    public void setIdleState() {
        amplitude = 0;
        lastSoundTime = 0;
        heights = new float[colors.length];
        invalidate();
    }

    public void startAnimation() {
        animating = true;
        lastSoundTime = 0;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        boolean heard = animating && lastSoundTime > 0;
        boolean paused = heard && now - lastSoundTime > PAUSE_MS;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = 2 * radius + spacing;
        float firstX = cx - (colors.length - 1) * step / 2;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            if (paused) {
                double angle = (now - lastSoundTime) * 2 * Math.PI / 1000 + i * 2 * Math.PI / colors.length;
                canvas.drawCircle(cx + rotationRadius * (float) Math.cos(angle),
                        cy + rotationRadius * (float) Math.sin(angle), radius, paint);
                continue;
            }
            float target = 2 * radius;
            if (heard) {
                target += (barMaxHeights[i] * density - 2 * radius) * Math.min(1f, amplitude / FULL_AMPLITUDE);
            }
            // Each frame closes a third of the gap, so the bars ease towards the loudness.
            heights[i] += (target - heights[i]) / 3;
            float height = Math.max(heights[i], 2 * radius);
            float x = firstX + i * step;
            float y = cy;
            if (animating && !heard) {
                y += idleAmplitude * (float) Math.sin(now / 150.0 + i);
            }
            bar.set(x - radius, y - height / 2, x + radius, y + height / 2);
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
