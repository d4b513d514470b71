/*
 * Draws a scan-line bitmap that sweeps down a frame inset from the view edges and fades out over
 * the last sixth of each sweep. onMeasure derives the insets, and onDraw recomputes the frame,
 * draws the line at lineY and starts the looping animator on the first frame. Each animator update
 * sets lineY and alpha and requests the next draw.
 */
package com.ixlalor.optvassistant.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixlalor.optvassistant.R;

public class ScanWechatView extends View {
    private Paint paint;  //画笔
    private int lineY ;   //扫描线Y坐标
    private int alpha = 0xff;    //扫描线透明度
    private int horizontalPadding;  //扫描框水平边距
    private int verticalPadding;    //扫描框垂直边距
    private Rect scanRect;      //扫描框
    private Rect drawRect;      //扫描线实际绘制的矩形
    private ValueAnimator scanAnimator; //线动画器
    private int bitmapHeight;   //扫描线图片的高度
    private Bitmap scanBitmap;  //扫描线图片

    public ScanWechatView(Context context) {
        super(context);
        init();
    }

    public ScanWechatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanWechatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ewm_scandetect_greenline);

        bitmapHeight = scanBitmap.getHeight();

        scanRect = new Rect();
        drawRect = new Rect();
    }

    public void stopScan() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    /**
     * Does nothing once an animator exists, and stopScan keeps the cancelled instance, so later
     * calls leave the scan stopped. The sweep range is copied from scanRect only once, when the
     * animator is created; onDraw sets scanRect just before its own call to this method.
     */
    public void startScan() {
        if (this.scanAnimator == null) {
            scanAnimator = ValueAnimator.ofInt(scanRect.top, scanRect.bottom);
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanAnimator.setDuration(4000);
            scanAnimator.setInterpolator(new LinearInterpolator());
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    lineY = (int) animation.getAnimatedValue();
                    // The fade covers the last sixth of the sweep: a scanRect from 150 to 450
                    // gives a 300 px sweep and a 50 px fade zone, and at lineY 425 alpha is 255 ×
                    // 25/50 = 127.
                    int singleProgressValue = (scanRect.bottom - scanRect.top) / 6;
                    int endProgressValue = scanRect.bottom - lineY;
                    if (endProgressValue <= singleProgressValue) {
                        alpha = (int) (255 * ((double) endProgressValue / singleProgressValue));
                    } else {
                        alpha = 255;
                    }
                    // Requests a redraw so onDraw picks up the new lineY and alpha.
                    postInvalidate();
                }
            });
            scanAnimator.start();
        }
    }


    /**
     * Returns the same Rect that onDraw overwrites on every frame, so callers see the current
     * frame rather than a copy.
     */
    public Rect getScanRect() {
        return scanRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        scanRect.set(horizontalPadding, verticalPadding,
                getWidth() - horizontalPadding, getHeight() - verticalPadding);
        paint.setAlpha(alpha);
        // The bitmap is stretched to the frame width, keeps its own height, and has its top edge
        // at lineY.
        drawRect.set(horizontalPadding, lineY, getWidth() - horizontalPadding,
                lineY + bitmapHeight);
        canvas.drawBitmap(scanBitmap, null, drawRect, paint);
        startScan();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        horizontalPadding = getMeasuredWidth() / 10;
        // Shifting right by 2 divides the non-negative height by 4: a 600 px height gives a 150 px
        // inset at top and bottom, and a 500 px width gives a 50 px inset at each side.
        verticalPadding = getMeasuredHeight() >> 2;
    }
}
