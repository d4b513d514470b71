/*
 * Lays ViewPager pages out as a stack. Pages to the right are pulled back over the current one,
 * shrunk by 0.88 per step and faded by distance; pages to the left shrink in place. transformPage
 * either applies the layout at once, when animations are off or the page is three or more steps
 * away, or schedules animatePage after a delay that grows with position. animatePage snaps the
 * page to a deep-stack pose and then animates it to its resting scale and offset. updateItemStyle
 * sets the card, overlay and background transparency for light or dark mode.
 */
package com.ixlalor.optvassistant.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.lib.util.MathUtils;
import com.ixlalor.lib.widget.cardview.OPCardView;
import com.ixlalor.optvassistant.R;

public class WhateverPageTransformer implements ViewPager.PageTransformer {

    private boolean darkMode;
    /**
     * Defaults to false, and only setAnimationDisabled changes it.
     */
    private boolean animationDisabled;

    /**
     * The context is not kept.
     */
    public WhateverPageTransformer(Context context, boolean darkMode){
        this.darkMode = darkMode;
    }

    private void animatePage(final View view, final float position){
        final int width = view.getWidth();
        final int height = view.getHeight();

        // The resting scale for this position, and the scale of a page three steps back: 0.88^3 ≈
        // 0.681.
        float startScale = MathUtils.pow(.88f, position);
        float endScale = MathUtils.pow(.88f, 3);

        // -position * width cancels the pager's own offset so the page sits over the current one;
        // the second term adds a rightward shift. For width 1000 at position 1: start = -1000 + 3
        // * 68.1 ≈ -795.6, and end = -1000 + 88 = -912.
        float startTranslateX = (-position) * view.getWidth() + 3 * (width * endScale * .1f);
        float endTranslateX = (-position) * view.getWidth() + width * startScale * .1f * position;

        // Snaps to the deep-stack pose first, so the animation starts from there rather than from
        // wherever the pager left the page.
        view.setScaleX(endScale);
        view.setScaleY(endScale);
        view.setTranslationX(startTranslateX);

        // The style is set for the final position right away and is not animated.
        updateItemStyle(view, position);

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", endScale, startScale);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", endScale, startScale);
        ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(view, "translationX", startTranslateX, endTranslateX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY, objectAnimatorTranslateX);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(250);
        // When the set ends, the same position is passed back to transformPage.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                transformPage(view, position);
            }

        });
        animatorSet.start();
    }

    private void applyStaticTransform(View view, float position){
        // handle view transform manually.
        if (position > 0){
            float startScale = MathUtils.pow(.88f, position);
            view.setScaleX(startScale);
            view.setScaleY(startScale);
            // to make other item keep image center, should fix the offset.
            float offset = view.getWidth() * startScale * .1f;
            view.setTranslationX(-position * view.getWidth() + position * offset);
        }else if(position < 0){
            // 0.7744 is 0.88 squared, so left-hand pages shrink twice as fast per step. Their
            // translation is left unchanged.
            float startScale = MathUtils.pow(.7744f, Math.abs(position));
            view.setScaleX(startScale);
            view.setScaleY(startScale);
        }else{
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        TextView positionText = view.findViewById(R.id.position);
        // Shows the raw position on the page.
        positionText.setText(String.valueOf(position));

        // Pages three or more steps to the right skip animation, and updateItemStyle hides them
        // anyway.
        if(animationDisabled || position >= 3){
            applyStaticTransform(view, position);
            updateItemStyle(view, position);
        }else{
            // The delay is 75 ms per step, so position 2 waits 150 ms and the stack settles from
            // front to back. A negative delay from a left-hand page is treated by Handler as zero.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatePage(view, position);
                }
            }, (long)(75 * position));
        }

    }

    private void updateItemStyle(final View view, final float position){
        // The page must be an OPWhateverItemView, or this cast fails.
        OPWhateverItemView itemView = (OPWhateverItemView)view;
        OPCardView cardView = view.findViewById(R.id.cardview);
        ImageView backgroundImage = view.findViewById(R.id.background_img);
        View overlay = view.findViewById(R.id.overlay);
        ImageView indexBadge = view.findViewById(R.id.index_badge);

        // A clicked item is reset as soon as it leaves the centre.
        if(itemView.isClicked() && position != 0){
            itemView.reset();
        }

        // dark & light mode.
        if(!darkMode){
            if(position >= 0f && position < 1f){
                backgroundImage.setAlpha(1f - .3f * position);
                overlay.setBackgroundColor(Color.argb((int)(.3f * position * 255), 0xff, 0xff, 0xff));
                cardView.setCardBackgroundColor(Color.argb((int)((1f - .4f * position) * 255), 0xaf, 0xb4, 0xc5));
            }else if(position >= 1 && position < 2f){
                float offset = position - 1;
                backgroundImage.setAlpha(.7f - .5f * offset);
                overlay.setBackgroundColor(Color.argb((int)((.3f - .2f * offset) * 255), 0xff, 0xff, 0xff));
                cardView.setCardBackgroundColor(Color.argb((int)((.6f - .4f * offset) * 255), 0xaf, 0xb4, 0xc5));
            }else if(position >= 2f && position < 3f){
                float offset = position - 2f;
                backgroundImage.setAlpha(.2f - .2f * offset);
                overlay.setBackgroundColor(Color.argb((int)((.1f - .1f * offset) * 255), 0xff, 0xff, 0xff));
                cardView.setCardBackgroundColor(Color.argb((int)((.2f - .2f * offset) * 255), 0xaf, 0xb4, 0xc5));
            }
        }else{
            // Dark mode keeps the background opaque across the first step and uses a grey overlay.
            // Its bands also meet at their edges; at position 2 the background alpha is 0.1 from
            // both sides.
            if(position >= 0f && position < 1f){
                backgroundImage.setAlpha(1f);
                overlay.setBackgroundColor(Color.argb((int)(.3f * position * 255), 0x43, 0x43, 0x43));
                cardView.setCardBackgroundColor(Color.argb((int)((1f - .4f * position) * 255), 0xaf, 0xb4, 0xc5));
            }else if(position >= 1 && position < 2f){
                float offset = position - 1;
                backgroundImage.setAlpha(1f - .9f * offset);
                overlay.setBackgroundColor(Color.argb((int)((.3f - .1f * offset) * 255), 0x43, 0x43, 0x43));
                cardView.setCardBackgroundColor(Color.argb((int)((.6f - .4f * offset) * 255), 0xaf, 0xb4, 0xc5));
            }else if(position >= 2f && position < 3f){
                float offset = position - 2f;
                backgroundImage.setAlpha(.1f - .1f * offset);
                // In this last band the overlay and the card share one alpha.
                int alpha = (int)((.2f - .2f * offset) * 255);
                overlay.setBackgroundColor(Color.argb(alpha, 0x43, 0x43, 0x43));
                cardView.setCardBackgroundColor(Color.argb(alpha, 0xaf, 0xb4, 0xc5));
            }
        }

        // At three steps or more, the whole page is made transparent.
        if(position >= 3){
            backgroundImage.setAlpha(0f);
            view.setAlpha(0f);
        }else{
            view.setAlpha(1f);
        }

        // The badge shows only on pages strictly between -1 and 1.
        if(position > -1 && position < 1){
            indexBadge.setVisibility(View.VISIBLE);
        }else{
            indexBadge.setVisibility(View.GONE);
        }

    }

    public void setAnimationDisabled(boolean animationDisabled){
        this.animationDisabled = animationDisabled;
    }
}
