/*
 * Gives Glide a 200 ms fade transition for drawables, creating one CrossFadeTransition lazily and
 * returning it for every request, whatever the data source or the boolean flag.
 */
package com.ixlalor.optvassistant.widget;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

public class CrossFadeFactory implements com.bumptech.glide.request.transition.TransitionFactory<Drawable> {
    private final int duration;
    private CrossFadeTransition transition;

    public CrossFadeFactory() {
        this.duration = 200;
    }

    @Override
    public com.bumptech.glide.request.transition.Transition<Drawable> build(DataSource p1, boolean p2) {
        return this.getTransition();
    }

    private com.bumptech.glide.request.transition.Transition<Drawable> getTransition() {
        // Lazy creation means all loads built through this factory share the same transition
        // object, which holds only the duration.
        if(this.transition == null) {
            this.transition = new CrossFadeTransition(this.duration);
        }

        return this.transition;
    }
}
