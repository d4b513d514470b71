package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.ixlalor.optvassistant.R;

/**
 * SeekBar that VerticalSeekBarWrapper stands on end by rotating the view (app:seekBarRotation, 90
 * by default, or 270). The view rotation also maps touches, so the bar itself stays a plain
 * SeekBar.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private final int rotationAngle;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar);
        rotationAngle = a.getInt(R.styleable.VerticalSeekBar_seekBarRotation, 90);
        a.recycle();
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    /**
     * True for a quarter or three-quarter turn, the two the wrapper lays out vertically.
     */
    public boolean isViewRotated() {
        return rotationAngle % 180 != 0;
    }
}
