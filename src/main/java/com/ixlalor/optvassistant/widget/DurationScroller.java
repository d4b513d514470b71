/*
 * Scroller that throws away any duration callers pass and uses its own for every startScroll: 1500
 * by default, or whatever setDuration last stored.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller{

    private int duration = 1500;

    public DurationScroller( Context context, Interpolator interpolator ){
        super( context, interpolator );
    }

    public void setDuration( int duration ){
        this.duration = duration;
    }

    @Override
    public void startScroll( int startX, int startY, int dx, int dy, int duration ){
        // The caller's duration is discarded, so scroll speed can only be changed through
        // setDuration.
        super.startScroll( startX, startY, dx, dy, this.duration );
    }

    @Override
    public void startScroll( int startX, int startY, int dx, int dy ){
        super.startScroll( startX, startY, dx, dy, duration );
    }
}
