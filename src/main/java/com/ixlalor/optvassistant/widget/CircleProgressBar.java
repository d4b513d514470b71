/*
 * Shows a ring that fills clockwise from the top over ten seconds once start is called. start
 * records the start time and posts progressRunnable, which reposts itself every 100 ms while
 * running and turns the elapsed time into the sweep angle that onDraw draws. After ten seconds, or
 * when stop is called during a run, the ring resets to empty and the listener's onStop fires.
 * Detaching from the window only cancels pending updates.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixlalor.optvassistant.utils.UnitUtils;

public class CircleProgressBar extends View {


    private float progressAngle = 0f;
    private final RectF arcRect = new RectF();
    private final Paint paint = new Paint();
    private boolean running = false;
    private long startTime = 0L;
    private int strokeInset = 0;
    private OnProgressListener listener;


    public interface OnProgressListener {
        void onStart();
        void onStop();
    }

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.rgb(38, 96, 245));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UnitUtils.dpToPx(getContext(), 2.5f));
        // The 2.5 dp stroke is centred on the arc, so insetting the oval by 1.5 dp keeps the
        // stroke's outer 1.25 dp inside the view.
        strokeInset = (int)UnitUtils.dpToPx(getContext(), 1.5f);
    }


    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Maps elapsed uptime to progress: 2500 ms gives 0.25, which is a 90° sweep.
            final long diff = SystemClock.uptimeMillis() - startTime;
            if (diff >= 10000.0f) {
                setProgress(0f);
                running = false;
                if (listener != null) {
                    listener.onStop();
                }
            } else {
                setProgress(diff / 10000.0f);
                // Checks running before reposting, so a run already executing when stop is called
                // does not schedule another.
                if (running) {
                    postDelayed(this, 100L);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop pending progress updates.
        removeCallbacks(progressRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float sweepAngle = progressAngle;
        final int width  = getMeasuredWidth();
        final int height = getMeasuredHeight();
        arcRect.left = strokeInset;
        arcRect.right = width - strokeInset;
        arcRect.top = strokeInset;
        arcRect.bottom = height - strokeInset;
        // The start angle of 270° is the top of the oval, and a positive sweep runs clockwise.
        canvas.drawArc(arcRect, 270.0f, sweepAngle, false, paint);
    }

    private void setProgress(final float progress) {
        progressAngle = 360.0f * progress;
        invalidate();
    }

    public void stop() {
        // Ignored when not running, so a run that already finished does not report onStop a second
        // time.
        if (!running) return;
        running = false;
        removeCallbacks(progressRunnable);
        setProgress(0f);
        if (listener != null) {
            listener.onStop();
        }
    }

    public void start() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        post(progressRunnable);
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setAction(OnProgressListener listener) {
        this.listener = listener;
    }

}
