/*
 * Draws a two-segment caret over a wider halo stroke and bends it between pointing up and pointing
 * down by a progress value. Each setter changes a paint or the progress and then calls
 * invalidateSelf, which redraws through the host's callback.
 */
package com.ixlalor.optvassistant.ArrowIndicators;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.ixlalor.membership.sdk.R;

/**
 *   显示下拉UI
 */
public class CaretDrawable extends Drawable {
    private float progress=0.f;
    private final int iconSize;
    private final int caretSize;
    private Paint haloPaint=new Paint();
    private Paint caretPaint=new Paint();
    private Path path=new Path();

    public CaretDrawable(Context context){
        Resources resources=context.getResources();
        // The halo stroke is the caret stroke plus this dimension, so the halo shows around the
        // caret on every side.
        int shadowSize=resources.getDimensionPixelSize(2131165295);
        int strokeWidth=resources.getDimensionPixelSize(2131165297);
        caretPaint.setColor(context.getColor(R.color.oneplus_contorl_icon_color_active_dark ));
        caretPaint.setAntiAlias(true);
        caretPaint.setStrokeWidth(strokeWidth);
        caretPaint.setStyle(Paint.Style.STROKE);
        caretPaint.setStrokeCap(Paint.Cap.SQUARE);
        caretPaint.setStrokeJoin(Paint.Join.MITER);
        haloPaint.setColor(context.getColor(2131099723));
        haloPaint.setAntiAlias(true);
        haloPaint.setStrokeWidth(strokeWidth+shadowSize);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeCap(Paint.Cap.ROUND);
        haloPaint.setStrokeJoin(Paint.Join.ROUND);
        caretSize=resources.getDimensionPixelSize(2131165296);
        iconSize=resources.getDimensionPixelSize(R.dimen.oneplus_contorl_icon_size_button);
    }
    public float getProgress(){
        return progress;
    }
    public void setCaretColor(int color){
        caretPaint.setColor(color);
        invalidateSelf();
    }

    public void setProgress(float progress){
        this.progress=progress;
        invalidateSelf();
    }
    @Override
    public void draw(Canvas canvas){
        // setAlpha applies the same alpha to both paints, so at zero the whole caret is invisible
        // and drawing is skipped.
        if(Float.compare(caretPaint.getAlpha(),0)==0){
            return;
        }
        // Integer division centres the caret box in the icon. Half the halo width is added below
        // so that the widest stroke stays inside that box.
        float l=(iconSize-caretSize)/2;
        float w=caretSize-haloPaint.getStrokeWidth();
        float h=caretSize-haloPaint.getStrokeWidth();
        float left=getBounds().left+l+haloPaint.getStrokeWidth()/2;
        float right=getBounds().top+l+haloPaint.getStrokeWidth()/2+h/4;
        // halfH is how far the points travel. For example, caret 24 and halo stroke 4 give w = h =
        // 20 and halfH = 10. At progress 0 the ends sit 10 below the middle point, so the caret
        // points up. At 1 the middle sits 10 below the ends, so it points down. At 0.5 the line is
        // flat.
        float halfH=h-(h/4*2);
        path.reset();
        path.moveTo(left,halfH*(1-getProgress())+right);
        path.lineTo(w/2+left,halfH*getProgress()+right);
        path.lineTo(w+left,halfH*(1-getProgress())+right);
        // The halo is drawn first so the caret is painted over it.
        canvas.drawPath(path,haloPaint);
        canvas.drawPath(path,caretPaint);
    }
    @Override
    public int getIntrinsicHeight(){
        return iconSize;
    }
    @Override
    public int getIntrinsicWidth(){
        return iconSize;
    }
    @Override
    public int getOpacity(){
        return  PixelFormat.TRANSLUCENT;
    }
    @Override
    public void setColorFilter(ColorFilter cf){
    };
    @Override
    public void setAlpha(int alpha){
        caretPaint.setAlpha(alpha);
        haloPaint.setAlpha(alpha);
        invalidateSelf();

    }
}
