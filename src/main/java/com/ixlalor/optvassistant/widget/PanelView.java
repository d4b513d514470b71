/*
 * Turns touches on a round direction pad into callbacks for a centre disc and four surrounding
 * sectors: down, left, up and right. ACTION_DOWN marks which of five slots is pressed, and moving
 * past touchSlop cancels the pending tap. On release the code fires either the tap callback or,
 * after a 200 ms long press on up or down, the matching hold callback. onTouch and the two
 * Runnables posted on the view share the pressed array and flags, and every release or cancel
 * clears them.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalor.optvassistant.utils.DensityUtils;

import java.util.Arrays;

public class PanelView extends View implements View.OnTouchListener {
    /**
     * 点击上下左右或中间: onUp/onDown/onLeft/onRight/onCenter
     * 按住上/下 200ms: onUpLongPress/onDownLongPress，松开手指后: onUpHold/onDownHold
     */
    public interface GestureListener {
        /**
         * 中心点被单击
         */
        void onCenter();

        void onUp();

        void onDown();

        void onLeft();

        void onRight();

        void onUpHold();

        void onDownHold();

        void onUpLongPress();

        void onDownLongPress();
    }

    /**
     * Slot by index: 0 down, 1 left, 2 up, 3 right, 4 centre. getSectorAt, both Runnables and the
     * release handling all use this same mapping.
     */
    boolean[] directionPressed = new boolean[5];
    private Paint paint;
    /**
     * Radius of the centre disc: 65 dp converted to pixels in initRadius.
     */
    private int radius = 0;
    private GestureListener listener;
    private final RectF arcBounds = new RectF();
    private float downX = 0;
    private float downY = 0;
    /**
     * How far, 5 dp in pixels, a touch may move from its down point and still count as a tap.
     */
    private int touchSlop;

    private boolean tapPending;
    private boolean longPressFired;

    /**
     * Posted 200 ms after a press on up or down. When it fires it sets longPressFired, even
     * without a listener, so the release reports a hold instead of a tap.
     */
    private final Runnable longPressAction = () -> {
        longPressFired = true;
        if (listener == null) return;

        for (int i = 0; i < directionPressed.length; i++) {
            if (!directionPressed[i]) continue;

            switch (i) {
                case 0:
                    listener.onDownLongPress();
                    break;
                case 2:
                    listener.onUpLongPress();
                    break;
            }
        }
    };

    /**
     * Run once on release after a long press, reporting a hold for whichever of up or down was
     * pressed.
     */
    private final Runnable repeatAction = () -> {
        if (listener == null) return;
        for (int i = 0; i < directionPressed.length; i++) {
            if (!directionPressed[i]) continue;
            switch (i) {
                case 0:
                    listener.onDownHold();
                    break;
                case 2:
                    listener.onUpHold();
                    break;
            }
        }
    };

    public PanelView(Context context) {
        super(context);
        init(context);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOnTouchListener(this);
        initRadius(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        touchSlop = DensityUtils.dp2px(getContext(), 5f);
    }

    private void initRadius(Context context) {
        radius = DensityUtils.dp2px(context, 65);
    }

    private int getSectorAt(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;
        // Screen y grows downward, so y < centerY is the upper half. moveX picks whichever axis is
        // farther from the centre, which splits each quadrant along its diagonal.
        boolean moveX = Math.abs(centerX - x) > Math.abs(centerY - y);

        if (x > centerX && y < centerY) {
            // In a 200 × 200 view, (150, 80) is 50 right of and 20 above the centre, so moveX is
            // true and the result is 3 (right); (120, 20) gives 2 (up).
            return moveX ? 3 : 2;
        } else if (x > centerX && y > centerY) {
            return moveX ? 3 : 0;
        } else if (x < centerX && y > centerY) {
            return moveX ? 1 : 0;
        } else if (x < centerX && y < centerY) {
            return moveX ? 1 : 2;
        } else {
            // Points exactly on the vertical or horizontal centre line reach this branch, and
            // ACTION_DOWN then ignores them.
            return -1;
        }
    }

    private boolean isInsideCircle(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        // The outer circle uses half the smaller side, matching the square that onDraw fits inside
        // the view.
        float smallSize = Math.min(width, height) / 2f;
        float deltaX = width / 2f - x;
        float deltaY = height / 2f - y;
        return deltaX * deltaX + deltaY * deltaY < smallSize * smallSize;
    }

    private boolean isInsideCenter(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        float deltaX = width / 2f - x;
        float deltaY = height / 2f - y;
        return deltaX * deltaX + deltaY * deltaY < radius * radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int minSize = Math.min(width, height);
        // Centres a square with side minSize in the view, so the arcs and the circle stay round
        // when width and height differ.
        arcBounds.set((width - minSize) / 2f, (height - minSize) / 2f,
                width - (width - minSize) / 2f, height - (height - minSize) / 2f);
        // Sectors start at 45° and each sweeps 90°, so their edges lie on the diagonals that
        // getSectorAt uses for hit testing.
        float startAngle = 45;
        for (int i = 0; i < 4; i++) {
            paint.setColor(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(arcBounds, startAngle, 90, true, paint);
            startAngle += 90;
        }

        paint.setColor(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                // The pending long press is removed before anything else, so it cannot fire after
                // this release and mark the next gesture as a long press.
                removeCallbacks(longPressAction);
                // A long press that has fired takes priority over a tap, and a press that moved
                // past touchSlop without a long press reports nothing.
                if (longPressFired) {
                    repeatAction.run();
                } else if (tapPending && listener != null) {
                    for (int i = 0; i < directionPressed.length; i++) {
                        if (!directionPressed[i]) continue;
                        switch (i) {
                            case 0:
                                listener.onDown();
                                break;
                            case 1:
                                listener.onLeft();
                                break;
                            case 2:
                                listener.onUp();
                                break;
                            case 3:
                                listener.onRight();
                                break;
                            case 4:
                                listener.onCenter();
                                break;
                        }
                    }
                }
                // Clearing everything here means the next ACTION_DOWN starts with no slot pressed
                // and no flag set.
                Arrays.fill(directionPressed, false);
                tapPending = false;
                longPressFired = false;
                invalidate();
                return false;
            case MotionEvent.ACTION_DOWN: {
                tapPending = true;
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                // The centre disc is tested first because it lies inside the outer circle; a
                // centre press never schedules a long press.
                if (isInsideCenter(motionEvent.getX(), motionEvent.getY())) {
                    directionPressed[4] = true;
                    return true;
                } else if (isInsideCircle(motionEvent.getX(), motionEvent.getY())) {
                    int i = getSectorAt(motionEvent.getX(), motionEvent.getY());
                    if (i != -1) {
                        directionPressed[i] = true;
                        // Only down (0) and up (2) have long-press and hold callbacks, so only
                        // they schedule the delayed action.
                        if (i == 0 || i == 2) postDelayed(longPressAction, 200);
                        invalidate();
                        return true;
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moving past touchSlop cancels only the tap; a long press already posted still
                // fires when its 200 ms are up.
                if (Math.abs(motionEvent.getX() - downX) > touchSlop
                        || Math.abs(motionEvent.getY() - downY) > touchSlop) {
                    tapPending = false;
                }
                return false;
            }
            default:
                return false;
        }
    }

    public void setClickListener(GestureListener listener) {
        this.listener = listener;
    }
}
