/*
 * A View that draws a white-tinted copy of its background drawable with a blurred dark shadow
 * beneath it. The constructor renders the drawable, or the default card drawable when the
 * attribute gives no resource, into a bitmap at its intrinsic size once. onDraw draws a blurred
 * alpha mask of that bitmap two pixels lower, then the bitmap itself on top.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixlalor.membership.sdk.R;

public class OPShadowImageView extends View {

    private Bitmap shadowBitmap;

    private Paint blurPaint;

    public OPShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] attrArrays = new int[]{
                android.R.attr.background
        };
        TypedArray typedArray = context.obtainStyledAttributes(attrs, attrArrays);
        Drawable drawable = context.getDrawable(typedArray.getResourceId(0, R.drawable.oneplus_ic_card_bg));
        typedArray.recycle();
        drawable.setTint(Color.WHITE);

        // The drawable must report a positive intrinsic width and height, since
        // Bitmap.createBitmap rejects zero or negative sizes.
        shadowBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        initBlurPaint();
    }

    private void initBlurPaint() {
        blurPaint = new Paint();
        BlurMaskFilter filter = new BlurMaskFilter(3.75f, BlurMaskFilter.Blur.INNER);
        blurPaint.setColor(Color.BLACK);
        blurPaint.setMaskFilter(filter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowBitmap == null) {
            return;
        }

        float offset = 0;
        // A new mask bitmap is extracted on every draw; the black blur paint colours it as the
        // shadow.
        Bitmap bitmap = shadowBitmap.extractAlpha(blurPaint, null);
        canvas.drawBitmap(bitmap, 0, 2 , blurPaint);
        canvas.drawBitmap(shadowBitmap, 0, offset, null);
    }
}
