package com.ixlalor.optvassistant.widget.joystick;

/**
 * What TouchView.applyStyle draws: the base and thumb drawables and their sizes in pixels.
 */
public class JoystickStyle {
    private final int baseRes;
    private final int thumbRes;
    private int baseSize;
    private int thumbSize;

    public JoystickStyle(int baseRes, int thumbRes) {
        this.baseRes = baseRes;
        this.thumbRes = thumbRes;
    }

    public int getBaseRes() {
        return baseRes;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public int getBaseSize() {
        return baseSize;
    }

    public void setBaseSize(int baseSize) {
        this.baseSize = baseSize;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }
}
