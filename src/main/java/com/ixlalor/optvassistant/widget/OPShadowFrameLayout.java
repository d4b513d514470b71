/*
 * A FrameLayout that paints a soft rounded shadow behind its children. The constructor reads the
 * corner radius, shadow offset and insets from dimensions and pads the children by those insets.
 * dispatchDraw draws an invisible rounded rect over the same padded area with a shadow layer, then
 * draws the children on top.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixlalor.membership.sdk.R;

public class OPShadowFrameLayout extends FrameLayout {
    private final Paint shadowPaint;
    private final float cornerRadius;
    private final int insetStart;
    private final int insetEnd;
    private final int insetBottom;
    private final float shadowOffsetY;

    public OPShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        cornerRadius = getResources().getDimension(R.dimen.oneplus_contorl_radius_r8);
        shadowOffsetY = getResources().getDimension(R.dimen.edit_card_shadow_y_offset);
        insetStart = getResources().getDimensionPixelOffset(R.dimen.edit_card_paddingStart);
        insetEnd = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_margin_left2);
        insetBottom = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_margin_bottom2);
        shadowPaint = new Paint();
        // fully transparent white; only the shadow layer is visible
        shadowPaint.setColor(0x00FFFFFF);
        shadowPaint.setAntiAlias(true);

        // The padding matches the shadow rect, so children sit exactly over it; the top reuses
        // insetStart.
        setPadding(insetStart, insetStart, insetEnd, insetBottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int start = insetStart;
        final float end = getWidth() - insetEnd;
        final float bottom = getHeight() - insetBottom;
        // The blur radius equals the corner radius, and the shadow drops shadowOffsetY down in
        // semi-transparent black; drawing before super.dispatchDraw keeps it under the children.
        shadowPaint.setShadowLayer(cornerRadius, 0, shadowOffsetY, 0x44000000);
        RectF rect = new RectF(start, start, end, bottom);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        super.dispatchDraw(canvas);
    }
}
