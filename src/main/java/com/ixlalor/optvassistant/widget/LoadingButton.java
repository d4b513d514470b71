package com.ixlalor.optvassistant.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.ixlalor.lib.widget.button.OPButton;

/**
 * Button that shows a turning arc in place of its text while loading and takes no clicks until
 * stopLoading.
 */
public class LoadingButton extends OPButton {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator spinner;
    private float arcStart;
    private ColorStateList textColors;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startLoading() {
        if (spinner != null) {
            return;
        }
        // The arc takes the text's colour; the text turns transparent so the button keeps its size.
        textColors = getTextColors();
        arcPaint.setColor(getCurrentTextColor());
        arcPaint.setStrokeWidth(getTextSize() / 6);
        setTextColor(Color.TRANSPARENT);
        setClickable(false);
        spinner = ValueAnimator.ofFloat(0, 360);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(animation -> {
            arcStart = (float) animation.getAnimatedValue();
            invalidate();
        });
        spinner.start();
    }

    public void stopLoading() {
        if (spinner == null) {
            return;
        }
        spinner.cancel();
        spinner = null;
        setTextColor(textColors);
        setClickable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spinner != null && !spinner.isStarted()) {
            spinner.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinner != null) {
            spinner.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinner != null) {
            float radius = getTextSize() * 0.6f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, arcStart, 270, false, arcPaint);
        }
    }
}
