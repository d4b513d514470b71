/*
 * Draws a mirrored row of rounded vertical bars around the view's centre, with heights that pulse
 * from looping animators scaled by a smoothed strength value. onMeasure derives bar spacing and
 * width from the view size. onDraw builds the animators on its first frame, once that spacing is
 * known, and setStrength feeds new levels through a short tween. The bar animators have no
 * listeners: onDraw reads their current values and invalidates itself after each frame to keep
 * redrawing.
 */
package com.ixlalor.optvassistant.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlalor.tv.util.TvLog;

/**
 * 语音动画
 */
@Deprecated
public class OPVoiceAnimView extends View {

    private float viewWidth;
    private float viewHeight;
    private float strength = 0;
    private Paint paint = new Paint();
    private int color = Color.parseColor("#0f81f5");
    private float barSpacing;
    private float barWidth;
    private ValueAnimator[] barAnimators;
    private ValueAnimator strengthAnimator;

    /**
     * End value of the strength tween; setStrength rejects negative input and adds 0.1, so an
     * accepted level is at least 0.1.
     */
    private float targetStrength = .1f;
    /**
     * Start value of the strength tween, copied from the previous targetStrength each time
     * setStrength accepts a level.
     */
    private float lastStrength = 0;

    public OPVoiceAnimView(Context context) {
        this(context, null);
    }

    public OPVoiceAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OPVoiceAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }


    /**
     * Cancels the bar animators that are running and then drops the whole array so initAnimator
     * can rebuild it; strengthAnimator is not touched here.
     */
    private void cancelAnimators() {
        if (barAnimators == null) {
            return;
        }
        for (int i = 0; i < 14; i++) {
            if (barAnimators[i].isRunning()) {
                barAnimators[i].cancel();
                barAnimators[i] = null;
            }
        }
        barAnimators = null;
    }

    /**
     * 初始化竖线的动画
     */
    private void initAnimator() {
        TvLog.logDebug("OPVoiceAnimView", "initAnimator:" + barSpacing);

        // barSpacing stays 0 until onMeasure runs, and every bar amplitude below is a multiple of
        // it.
        if (barSpacing == 0) {
            return;
        }
        cancelAnimators();

        barAnimators = new ValueAnimator[14];
        for (int i = 0; i < 14; i++) {
            // Each animator goes from 0 to a peak and back to 0, and the peak grows with the
            // index: with barSpacing 10, index 0 peaks at 10*5*1/14 ≈ 3.6 and index 10 at
            // 10*5*11/14 ≈ 39.3.
            ValueAnimator animator = ValueAnimator.ofFloat(0, barSpacing * 5 * (i + 1) / 14, 0);
            animator.setDuration(400);
            // Higher indices get shorter delays, from 0 ms at index 13 to 195 ms at index 0;
            // onDraw places the higher indices nearer the centre, so the motion starts there and
            // spreads outward.
            animator.setStartDelay((13 - i) * 15);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(-1);
            barAnimators[i] = animator;
        }
        for (int i = 13; i >= 0; i--) {
            barAnimators[i].start();
        }

        strengthAnimator = ValueAnimator.ofFloat(lastStrength, targetStrength);
        strengthAnimator.setDuration(100);
        strengthAnimator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        TvLog.logDebug("OPVoiceAnimView", "onDraw");
        paint.setColor(color);
        // The stroke is three quarters of barWidth while bars stand 2 × barWidth apart, so a gap
        // of 1.25 barWidths remains between neighbours.
        paint.setStrokeWidth(barWidth * 3 / 4);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;

        // Each bar has a fixed core of barSpacing/2, a quarter above and a quarter below the
        // centre line, plus the animated offset on both ends.
        float baseY = barSpacing;
        // Bar i sits (13 - i) × 2 × barWidth from the centre, so i = 13 is the centre line (drawn
        // twice at one x) and i = 0 is the outermost bar at 26 barWidths; with barWidth 10 in a
        // 560 px view, that is x = 280 ± 260.
        for (int i = 13; i >= 0; i--) {
            float baseValue = 0;
            // The three outer positions (i < 3) keep only the fixed core, and the rest read
            // barAnimators[i - 3], which covers indices 0 to 10.
            if (i >= 3) {
                // 若动画器不存在，则新建一个
                if (barAnimators == null || strengthAnimator == null) {
                    initAnimator();
                }
                // The animators are created on the first frame that needs them, and the animated
                // offset is their value times the tweened strength: a value of 20 with strength
                // 0.6 extends the bar by 12 px above and below its core.
                strength = (float) strengthAnimator.getAnimatedValue();
                //根据动画因子比例设置偏移值
                baseValue = ((float) barAnimators[i - 3].getAnimatedValue() * strength);
            }
            float lineX = barWidth;
            canvas.drawLine(centerX + lineX * 2 * (13 - i), centerY - baseValue - baseY / 4, centerX + lineX * 2 * (13 - i), centerY + baseY / 4 + baseValue, paint);
            canvas.drawLine(centerX - lineX * 2 * (13 - i), centerY - baseValue - baseY / 4, centerX - lineX * 2 * (13 - i), centerY + baseY / 4 + baseValue, paint);
        }
        super.onDraw(canvas);
        // Requests the next frame straight away, because nothing else redraws the view when the
        // animator values change.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // A 560 × 90 view gives barSpacing 10 and barWidth 10.
        barSpacing = viewHeight / 9;
        barWidth = viewWidth / 56;
        TvLog.logDebug("OPVoiceAnimView", "onMeasure:" + getVisibility() + " width:" + barSpacing);

    }


    /**
     * 外部调用设置强度百分比
     */
    public void setStrength(float strength) {
        if (strength < 0) {
            return;
        }
        float newStrength = strength + .1f;
        // A new level is taken only when no tween is running, so levels that arrive during the 100
        // ms tween are dropped, and each new tween starts from the previous target rather than
        // from the value actually reached.
        if (strengthAnimator == null || !strengthAnimator.isRunning()) {
            lastStrength = targetStrength;
            targetStrength = newStrength;
            strengthAnimator = ValueAnimator.ofFloat(lastStrength, targetStrength);
            strengthAnimator.setDuration(100);
            strengthAnimator.start();
        }
    }
}
