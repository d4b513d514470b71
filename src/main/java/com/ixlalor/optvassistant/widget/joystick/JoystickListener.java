/*
 * Callbacks a joystick view sends for press, drag, release and recentering.
 */
package com.ixlalor.optvassistant.widget.joystick;

/**
* 摇杆触摸回调
*/
public interface JoystickListener {
    void onRelease();

    void onPress();

    void onMove(float x, float y);

    void onReset();
}
