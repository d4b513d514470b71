// Stand-in for the maker's UI library page indicator, written from its callers in src/main/java: a row
// of dots, one per page; the dot at the (fractional) location is drawn solid, the others faded.
package com.ixlalor.lib.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class OPPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private int numPages;
    private float location;

    public OPPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = 6 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    public void setNumPages(int numPages) {
        this.numPages = numPages;
        requestLayout();
        invalidate();
    }

    public void setLocation(float location) {
        this.location = location;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(Math.max(0, 2 * numPages - 1) * dotSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2;
        float start = (getWidth() - Math.max(0, 2 * numPages - 1) * dotSize) / 2 + radius;
        for (int i = 0; i < numPages; i++) {
            float nearness = Math.max(0f, 1f - Math.abs(i - location));
            paint.setAlpha((int) (255 * (0.3f + 0.7f * nearness)));
            canvas.drawCircle(start + 2 * i * dotSize, getHeight() / 2f, radius, paint);
        }
    }
}
