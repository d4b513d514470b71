/*
 * Draws a joystick as a base image with a movable thumb and reports the thumb's offset from centre
 * to a JoystickListener. applyStyle must run before the view is measured or touched, since size,
 * the centre and both bitmaps come from it. A down inside the base square presses the stick, drags
 * move the thumb within the base circle, and up or cancel animates it back and reports a release.
 * thumbX and thumbY hold the thumb's top-left corner, not its centre.
 */
package com.ixlalor.optvassistant.widget.joystick;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchView extends View {
    private float size;
    private float thumbSize;

    private float centerX;
    private float centerY;
    protected float thumbX;
    protected float thumbY;
    private float restX;
    private float restY;
    private boolean pressed;

    private ValueAnimator animatorX;
    private ValueAnimator animatorY;
    private JoystickListener listener;

    private Bitmap baseBitmap;
    private Bitmap thumbBitmap;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateCenter() {
        centerX = size / 2f;
        centerY = size / 2f;
    }

    /**
     * Any running return animation stops updating the thumb first; otherwise it would keep pulling
     * the thumb toward rest while the finger drags.
     */
    private void handleTouchMove(MotionEvent event) {
        if (null != animatorX && null != animatorY) {
            animatorX.removeAllUpdateListeners();
            animatorY.removeAllUpdateListeners();
        }
        float distance = (float) JoystickGeometry.distance(centerX, centerY, event.getX(), event.getY());
        // R is the travel radius of the thumb centre: a 200 px base with an 80 px thumb gives 60
        // px.
        double R = (baseBitmap.getWidth() - thumbBitmap.getWidth()) / 2;

        if (distance <= R) {
            moveThumbTo(event.getX(), event.getY());
        } else {
            // keep the thumb on the edge of the base circle
            double[] dec = JoystickGeometry.clampToCircle(centerX, centerY, event.getX(), event.getY(), R);
            moveThumbTo((float) dec[0], (float) dec[1]);
        }
    }

    public void applyStyle(JoystickStyle style) {
        Bitmap base = BitmapFactory.decodeResource(getResources(), style.getBaseRes());
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), style.getThumbRes());

        this.size = style.getBaseSize();
        this.thumbSize = style.getThumbSize();
        pressed = false;

        baseBitmap = Bitmap.createScaledBitmap(base, (int) size, (int) size, true);
        thumbBitmap = Bitmap.createScaledBitmap(thumb, (int) thumbSize, (int) thumbSize, true);

        updateCenter();
        restX = centerX - thumbBitmap.getWidth() / 2;
        restY = centerY - thumbBitmap.getWidth() / 2;

        thumbX = restX;
        thumbY = restY;
    }

    /**
     * x and y are the desired thumb centre. limitX is twice the radius, so dx = (x - centerX) / R:
     * with R = 60 a touch 30 px right of centre reports 0.5, and a clamped edge touch reports 1.
     * Upward drags report positive dy.
     */
    protected void moveThumbTo(float x, float y) {
        thumbX = x - thumbBitmap.getWidth() / 2;
        thumbY = y - thumbBitmap.getHeight() / 2;
        invalidate();

        if (listener != null) {
            int limitX = baseBitmap.getWidth() - thumbBitmap.getWidth();
            int limitY = baseBitmap.getHeight() - thumbBitmap.getHeight();
            float dx = (x - centerX) / limitX * 2;
            float dy = (centerY - y) / limitY * 2;
            listener.onMove(dx, dy);
        }
    }

    /**
     * Each axis animates separately for 200 ms from the current corner to the rest corner; onReset
     * fires immediately rather than at the end, and no onMove is sent from here.
     */
    protected void returnToCenter() {
        animatorX = new ValueAnimator();
        animatorX.setFloatValues(thumbX, restX);
        animatorX.setDuration(200);
        animatorX.start();
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animatorY = new ValueAnimator();
        animatorY.setFloatValues(thumbY, restY);
        animatorY.setDuration(200);
        animatorY.start();
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (baseBitmap != null && getWidth() > 0) {
            canvas.drawBitmap(baseBitmap, centerX - baseBitmap.getWidth() / 2, centerY - baseBitmap.getHeight() / 2, null);
            canvas.drawBitmap(thumbBitmap, thumbX, thumbY, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored; the view is always exactly size by size pixels.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            updateCenter();
            returnToCenter();
            if (listener != null) {
                listener.onRelease();
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down outside the base square returns false, so this view does not receive the rest
            // of that gesture; with the centre at size/2 the square spans 0 to size.
            if (event.getX() < centerX - size / 2f || event.getX() > centerX + size / 2f
                    || event.getY() < centerY - size / 2f || event.getY() > centerY + size / 2f)
                return false;
            pressed = true;
            handleTouchMove(event);
            if (listener != null) {
                listener.onPress();
            }
        } else if (pressed) {
            // Any other action while pressed, including extra-finger pointer actions, drags the
            // thumb to the first pointer's position.
            handleTouchMove(event);
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling during a press recentres the thumb and fires onReset, but does not call
        // onRelease.
        if (!enabled && pressed) {
            pressed = false;
            returnToCenter();
        }
    }

    public void setListener(JoystickListener listener) {
        this.listener = listener;
    }
}
