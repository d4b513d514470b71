package com.ixlalor.optvassistant.widget;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.a_2;

/**
 * Creates one CrossFadeTransition lazily and returns that same instance for every call, whatever
 * the arguments. Fades last 200 ms.
 */
public class CrossFadeFactory implements com.bumptech.glide.p.k.g_2<Drawable> {
    private final int duration;
    private CrossFadeTransition transition;

    public CrossFadeFactory() {
        this.duration = 200;
    }

    @Override
    public com.bumptech.glide.p.k.f_2<Drawable> a(a_2 p1, boolean p2) {
        return this.getTransition();
    }

    private com.bumptech.glide.p.k.f_2<Drawable> getTransition() {
        if(this.transition == null) {
            this.transition = new CrossFadeTransition(this.duration);
        }

        return this.transition;
    }
}
