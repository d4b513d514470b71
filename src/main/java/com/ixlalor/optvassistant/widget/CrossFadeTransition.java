/*
 * Glide transition that wraps each new drawable as the second layer of a TransitionDrawable and
 * fades it in over the given duration.
 */
package com.ixlalor.optvassistant.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements com.bumptech.glide.request.transition.Transition<Drawable> {

    private final int duration;

    public CrossFadeTransition(int duration) {
        this.duration = duration;
    }

    @Override
    public boolean transition(Drawable current, com.bumptech.glide.request.transition.Transition.ViewAdapter p2) {
        // Fade in from a transparent background
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        final TransitionDrawable td = new TransitionDrawable(new Drawable[] {colorDrawable, current});
        // With cross-fade off, the first layer stays drawn while the second fades in; since the
        // first is transparent, the result is a plain fade-in.
        td.setCrossFadeEnabled(false);
        td.startTransition(duration);

        p2.setDrawable(td);
        // Returning true tells Glide this transition already set the drawable on the target, so
        // Glide does not set it again.
        return true;
    }
}
