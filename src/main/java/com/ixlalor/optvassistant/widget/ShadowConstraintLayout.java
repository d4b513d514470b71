package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout that casts a soft shadow of its rounded outline behind its background and
 * children; setBlurRadius sets how far it spreads (0 draws none). The outline is inset by the
 * radius so the shadow stays inside the view.
 */
public class ShadowConstraintLayout extends ConstraintLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float blurRadius;

    public ShadowConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Only the shadow layer shows; the outline itself is transparent.
        shadowPaint.setColor(0x00FFFFFF);
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (blurRadius > 0) {
            shadowPaint.setShadowLayer(blurRadius, 0, 0, 0x44000000);
            canvas.drawRoundRect(blurRadius, blurRadius, getWidth() - blurRadius, getHeight() - blurRadius,
                    blurRadius, blurRadius, shadowPaint);
        }
        super.draw(canvas);
    }
}
