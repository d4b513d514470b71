/*
 * Builds an on-screen direction stick that drives the remote two ways at once: each drag position
 * goes as a synthetic joystick MotionEvent to RemoteControlPresenter.onTouchEvent, and pushing
 * past half deflection sends direction key taps. The motion path is throttled and deduplicated as
 * on the analog stick, while the key path runs on its own 100 ms clock and tracks held directions
 * in directionPressed. Release sends a release tap for each direction still held, then the centred
 * position three times, resets state and records analytics code 6.
 */
package com.ixlalor.optvassistant.widget.joystick;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.presenter.RemoteControlPresenter;

/**
 * 方向遥控杆
 */
public class DpadJoystick {
    private final RemoteControlPresenter presenter;
    private Vibrator vibrator;

    public DpadJoystick(RemoteControlPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Movement threshold in normalized stick units, much smaller than the analog stick's, so finer
     * moves are forwarded.
     */
    private final float minMoveDelta = 0.00778210116731517f;
    private long lastKeyTime = 0;
    private long lastMotionTime = 0;
    /**
     * Deflection beyond ±0.5 on an axis counts as pushing that direction.
     */
    private final float pressThreshold = 0.5f;
    private final float centerValue = 0f;
    private float lastX = 0;
    private float lastY = 0;
    private int repeatCount = 0;
    /**
     * A flag is set when a press tap is sent and cleared when the matching release tap is sent, so
     * a release is only sent for a direction with a pending press.
     */
    private final boolean[] directionPressed = {false, false, false, false}; // 0 left 1 top 2 right 3 bottom
    private boolean vibrationReady = true;

    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    private void stopVibration() {
        if (null == vibrator) return;
        vibrator.cancel();
        vibrationReady = true;
    }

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

    public TouchView createView(Context context) {
        JoystickStyle joystickStyle = new JoystickStyle(R.drawable.btn_circle_1,
            R.drawable.btn_middle_ring);
        joystickStyle.setBaseSize(context.getResources().getDimensionPixelSize(R.dimen.joystick_base_size));
        joystickStyle.setThumbSize(context.getResources().getDimensionPixelSize(R.dimen.joystick_thumb_size));
        TouchView joystickView = new TouchView(context);
        joystickView.applyStyle(joystickStyle);
        joystickView.setListener(new JoystickListener() {
            @Override
            public void onRelease() {
                Log.d("ljoystick", "onActionUp");
                stopVibration();

                // Each held direction gets its release tap (action 1) before the stick is reported
                // centred.
                if (directionPressed[1]) {
                    directionPressed[1] = false;
                    presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_UP, 1, false);
                }
                if (directionPressed[3]) {
                    directionPressed[3] = false;
                    presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_DOWN, 1, false);
                }
                if (directionPressed[0]) {
                    directionPressed[0] = false;
                    presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_LEFT, 1, false);
                }
                if (directionPressed[2]) {
                    directionPressed[2] = false;
                    presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_RIGHT, 1, false);
                }

                // The centred event is sent three times, as on the analog stick, and tracking
                // resets so the next drag starts fresh.
                MotionEvent motionEvent = createMotionEvent(0, 0);
                presenter.onTouchEvent(motionEvent);
                presenter.onTouchEvent(motionEvent);
                presenter.onTouchEvent(motionEvent);
                lastX = 0;
                lastY = 0;
                repeatCount = 0;
                ConnectAnalytics.traceGamepadPanelControl(6);
            }

            @Override
            public void onPress() {
                Log.d("ljoystick", "onActionDown");
                vibrateOnce();
            }

            @Override
            public void onMove(float x, float y) {
                long now = SystemClock.uptimeMillis();

                // Same 20 ms throttle and alternating repeat as the analog stick, but forwarded
                // through onTouchEvent.
                if ((now - lastMotionTime) > 20) {
                    lastMotionTime = now;

                    if (Math.abs(lastX - x) > minMoveDelta) {
                        MotionEvent motionEvent = createMotionEvent(x, y);
                        presenter.onTouchEvent(motionEvent);
                        lastX = x;
                        lastY = y;
                        repeatCount = 0;
                    } else if (Math.abs(lastY - y) > minMoveDelta) {
                        MotionEvent motionEvent = createMotionEvent(x, y);
                        presenter.onTouchEvent(motionEvent);
                        lastX = x;
                        lastY = y;
                        repeatCount = 0;
                    } else if (repeatCount < 1) { // send an unchanged position once more
                        Log.d("ljoystick", "repeat motion:" + repeatCount);
                        MotionEvent motionEvent = createMotionEvent(x, y);
                        presenter.onTouchEvent(motionEvent);
                        lastX = x;
                        lastY = y;
                        repeatCount++;
                    } else {
                        repeatCount = 0;
                        Log.d("ljoystick", "same motion event");
                    }
                }

                // send key events at most every 100ms
                if (now - lastKeyTime > 100) {
                    // This block is not gated by the 20 ms motion throttle, so a key update can
                    // happen on a tick whose motion was dropped.
                    lastKeyTime = now;
                    // A held direction is released only once the stick crosses to the far side of
                    // centre on that axis: after a right press at x = 0.8, easing back to 0.2
                    // keeps right held, while -0.1 releases it.
                    if (directionPressed[0] && x > centerValue) { // left
                        directionPressed[0] = false;
                        presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_LEFT, 1, false);
                    }
                    if (directionPressed[2] && x < centerValue) { // right
                        directionPressed[2] = false;
                        presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_RIGHT, 1, false);
                    }
                    if (directionPressed[1] && y < centerValue) { // up
                        directionPressed[1] = false;
                        presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_UP, 1, false);
                    }
                    if (directionPressed[3] && y > centerValue) { // down
                        directionPressed[3] = false;
                        presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_DOWN, 1, false);
                    }

                    // While the stick stays past the threshold, every 100 ms tick sends another
                    // press tap (action 0). Releases run first, so a jump from x = 0.8 to -0.8 in
                    // one tick sends the right release before the left press.
                    if (x > pressThreshold) { // push to right and send 'press' event
                        presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_RIGHT, 0, false);
                        directionPressed[2] = true;
                    } else if (x < -pressThreshold) { // left
                        presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_LEFT, 0, false);
                        directionPressed[0] = true;
                    }

                    // Positive y means up because TouchView inverts the screen Y axis before
                    // reporting.
                    if (y > pressThreshold) { // top
                        presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_UP, 0, false);
                        directionPressed[1] = true;
                    } else if (y < -pressThreshold) { // down
                        presenter.sendTapWithFeedback(KeyEvent.KEYCODE_DPAD_DOWN, 0, false);
                        directionPressed[3] = true;
                    }
                }
            }

            @Override
            public void onReset() {
                Log.d("ljoystick", "onReset");
            }
        });
        return joystickView;
    }
}
