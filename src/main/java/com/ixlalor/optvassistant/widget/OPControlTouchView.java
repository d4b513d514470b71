package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixlalor.lib.preference.PreferenceManager;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.ui.presenter.ControlDevPresenter;

/**
 * The remote's touchpad, its D-pad. A drag moves the TV's focus: each step of travel along the
 * drag's main axis sends one arrow key, so a long swipe moves several items; a short tap sends
 * D-pad centre (OK). Keys go out through the presenter's sendKey. The step is 48 dp divided by
 * the touch-speed setting (pref_key_touch_speed, a factor such as 0.5, 1 or 2; 1 when unset).
 */
public class OPControlTouchView extends View {
    private static final float STEP_DP = 48f;

    private final Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ControlDevPresenter presenter;
    private boolean tracking;
    private boolean moved;
    private float step;
    private float anchorX;
    private float anchorY;
    private float touchX;
    private float touchY;

    public OPControlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchPaint.setColor(0x33888888);
    }

    public void setPresenter(ControlDevPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * True while a finger is on the pad: the gesture is the pad's, and the app sheet leaves it.
     */
    public boolean isCanTouch() {
        return tracking;
    }

    private void sendKey(int keyCode) {
        if (presenter != null) {
            presenter.sendKey(keyCode);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                String speed = PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getString(getContext().getString(R.string.pref_key_touch_speed), "1");
                step = STEP_DP * getResources().getDisplayMetrics().density / Float.parseFloat(speed);
                tracking = true;
                moved = false;
                anchorX = touchX;
                anchorY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A fast move can cover several steps; each sends its key, and the cross axis
                // starts over so that drift does not add up.
                while (Math.max(Math.abs(touchX - anchorX), Math.abs(touchY - anchorY)) >= step) {
                    moved = true;
                    float dx = touchX - anchorX;
                    float dy = touchY - anchorY;
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        sendKey(dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
                        anchorX += Math.signum(dx) * step;
                        anchorY = touchY;
                    } else {
                        sendKey(dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
                        anchorY += Math.signum(dy) * step;
                        anchorX = touchX;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    sendKey(KeyEvent.KEYCODE_DPAD_CENTER);
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tracking) {
            canvas.drawCircle(touchX, touchY, 32 * getResources().getDisplayMetrics().density, touchPaint);
        }
    }
}
