/*
 * Builds an on-screen analog stick whose drags become synthetic joystick MotionEvents for
 * RemoteControlPresenter.onMotionEvent. createView styles a TouchView and attaches a listener: a
 * press vibrates once, each drag position is throttled and deduplicated before sending, and
 * release sends the centred position, clears the tracking state and records analytics code 7.
 * lastX, lastY and repeatCount carry state between drag callbacks.
 */
package com.ixlalor.optvassistant.widget.joystick;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.presenter.RemoteControlPresenter;

/**
 * 模拟摇杆
 */
public class AnalogJoystick {
    private final RemoteControlPresenter presenter;
    private Vibrator vibrator;

    public AnalogJoystick(RemoteControlPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The smallest change on either axis, in normalized stick units, that counts as a new
     * position.
     */
    private final float minMoveDelta = 0.13275348785385379f;
    private long lastUpdateTime = 0;
    private long lastMotionTime = 0;
    private final float maxValue = 0.7f;
    private float lastX = 0;
    private float lastY = 0;
    private int repeatCount = 0;
    private final boolean[] directionPressed = {false, false, false, false}; // 0 left 1 top 2 right 3 bottom
    /**
     * Lets vibrateOnce fire only once per press; stopVibration re-arms it on release.
     */
    private boolean vibrationReady = true;

    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    private void stopVibration() {
        if (null == vibrator) return;
        vibrator.cancel();
        vibrationReady = true;
    }

    /**
     * Builds a single-pointer ACTION_MOVE event from the joystick source, stamped with the current
     * uptime, carrying the stick position as the pointer's x and y.
     */
    private MotionEvent createMotionEvent(float axisX, float axisY) {
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        pointerCoords.x = axisX;
        pointerCoords.y = axisY;
        return MotionEvent.obtain(SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            MotionEvent.ACTION_MOVE,
            1,
            new int[]{0},
            new MotionEvent.PointerCoords[]{pointerCoords},
            0, 0.0f, 0.0f,
            81818,
            0, InputDevice.SOURCE_JOYSTICK,
            0);
    }

    private void vibrateOnce() {
        if (null == vibrator) return;
        if (vibrationReady) {
            vibrator.vibrate(100);
            vibrationReady = false;
        }
    }

    /**
     * Sizes come from the joystick_mouse dimension resources, so this stick can differ in size
     * from the direction stick.
     */
    public TouchView createView(Context context) {
        JoystickStyle joystickStyle = new JoystickStyle(R.drawable.btn_circle_1, R.drawable.btn_middle_ring);
        joystickStyle.setBaseSize(context.getResources().getDimensionPixelSize(R.dimen.joystick_mouse_base_size));
        joystickStyle.setThumbSize(context.getResources().getDimensionPixelSize(R.dimen.joystick_mouse_thumb_size));
        TouchView joystickView = new TouchView(context);
        joystickView.applyStyle(joystickStyle);
        joystickView.setListener(new JoystickListener() {
            @Override
            public void onRelease() {
                stopVibration();
                Log.d("joystick", "onActionUp");
                // The same centred event is sent three times, then tracking resets so the next
                // drag is measured from centre.
                MotionEvent motionEvent = createMotionEvent(0, 0);
                presenter.onMotionEvent(motionEvent);
                presenter.onMotionEvent(motionEvent);
                presenter.onMotionEvent(motionEvent);
                lastX = 0;
                lastY = 0;
                repeatCount = 0;
                ConnectAnalytics.traceGamepadPanelControl(7);
            }

            @Override
            public void onPress() {
                Log.d("joystick", "onActionDown");
                vibrateOnce();
            }

            @Override
            public void onMove(float x, float y) {
                long now = SystemClock.uptimeMillis();

                // Drag callbacks that arrive within 20 ms of the last handled one are dropped, not
                // queued.
                if ((now - lastMotionTime) > 20) {
                    lastMotionTime = now;

                    // Either axis passing the threshold sends the full position and re-bases both
                    // lastX and lastY.
                    if (Math.abs(lastX - x) > minMoveDelta) {
                        MotionEvent motionEvent = createMotionEvent(x, y);
                        presenter.onMotionEvent(motionEvent);
                        lastX = x;
                        lastY = y;
                        repeatCount = 0;
                    } else if (Math.abs(lastY - y) > minMoveDelta) {
                        MotionEvent motionEvent = createMotionEvent(x, y);
                        presenter.onMotionEvent(motionEvent);
                        lastX = x;
                        lastY = y;
                        repeatCount = 0;
                    } else if (repeatCount < 1) { // send an unchanged position once more
                        Log.d("joystick", "repeat motion:" + repeatCount);
                        MotionEvent motionEvent = createMotionEvent(x, y);
                        presenter.onMotionEvent(motionEvent);
                        lastX = x;
                        lastY = y;
                        repeatCount++;
                    } else {
                        repeatCount = 0;
                        Log.d("joystick", "same motion event");
                    }
                }

            }

            @Override
            public void onReset() {
                Log.d("joystick", "onReset");
            }
        });
        return joystickView;
    }
}
