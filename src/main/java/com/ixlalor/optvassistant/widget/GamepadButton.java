package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class GamepadButton extends Button {
    public interface OnActionListener {
        void onPress(int pressCount);

        void onRelease();
    }

    private int pressCount = 0;
    private OnActionListener listener;

    public GamepadButton(Context context) {
        super(context);
    }

    public GamepadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamepadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The press count is reported before it is incremented, so the first press reports 0. It
     * resets only on ACTION_UP or ACTION_CANCEL and is tracked only while a listener is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                listener.onRelease();
                pressCount = 0;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onPress(pressCount);
                pressCount++;
            }
        }
        // Always defers to Button, so normal click handling still runs.
        return super.onTouchEvent(event);
    }

    public void setActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
