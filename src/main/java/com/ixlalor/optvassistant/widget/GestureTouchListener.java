/*
 * Turns raw touches into two callbacks: pinch scale factors and confirmed single taps with their
 * coordinates. onTouch feeds every event to a ScaleGestureDetector and a GestureDetector; the
 * scale listener forwards each scale step, and the double-tap listener reports a tap only once it
 * is known not to start a double tap. Nothing is forwarded while no callback is set.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 手势监听（缩放点击等）
 */
public class GestureTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private final ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private GestureCallback callback;

    public interface GestureCallback {
        void onScale(float scale);
        void onSingleTap(float x, float y);
    }

    public GestureTouchListener(Context context) {
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Field initializers run before the constructor body, so this listener and doubleTapListener
     * already exist when the constructor hands them to the detectors.
     */
    ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The factor is relative to the previous scale event, not to the start of the
                    // pinch.
                    float scaleFactor = detector.getScaleFactor();
                    if (null != callback)
                        callback.onScale(scaleFactor);
                    return true;
                }
            };

    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (null != callback) {
                callback.onSingleTap(event.getX(), event.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // do nothing
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // do nothing
            return true;
        }

    };


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The non-short-circuit | makes both detectors see every event; with || the gesture
        // detector would skip any event the scale detector consumed.
        return scaleDetector.onTouchEvent(event) | gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
