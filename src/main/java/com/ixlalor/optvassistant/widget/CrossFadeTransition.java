package com.ixlalor.optvassistant.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements com.bumptech.glide.p.k.f_2<Drawable> {

    private final int duration;

    public CrossFadeTransition(int duration) {
        this.duration = duration;
    }

    /**
     * Cross-fade is off, so the transparent first layer stays drawn while the new drawable fades
     * in over duration ms. The image appears from nothing instead of blending with an old one.
     */
    @Override
    public boolean a(Drawable current, com.bumptech.glide.p.k.f_2.a_2 p2) {
        // Fade in from a transparent background
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        final TransitionDrawable td = new TransitionDrawable(new Drawable[] {colorDrawable, current});
        td.setCrossFadeEnabled(false);
        td.startTransition(duration);

        p2.d(td);
        return true;
    }
}
