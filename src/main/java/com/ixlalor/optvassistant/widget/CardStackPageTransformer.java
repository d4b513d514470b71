/*
 * Lays the pages of a ViewPager out as a stack of cards and animates them into place.
 * transformPage either posts animateStackCard after a delay that grows with the position or
 * applies the final state at once. The animation starts each card at the scale and offset of stack
 * slot 3, eases it to its own slot, then re-applies the static state when it ends. applyStackScale
 * sets the scale and horizontal offset for a slot, and applyCardEffects sets fades, overlay
 * colours and visibility, with separate curves for dark and light mode.
 */
package com.ixlalor.optvassistant.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlalor.lib.util.MathUtils;
import com.ixlalor.lib.widget.cardview.OPCardView;
import com.ixlalor.optvassistant.R;

public class CardStackPageTransformer implements ViewPager.PageTransformer {
    private Context context;
    private boolean darkMode;
    private boolean animationDisabled;

    public CardStackPageTransformer(Context context, boolean darkMode) {
        this.context = context;
        this.darkMode = darkMode;
    }

    /**
     * Position 0 is the front card and each step of 1 is one card further back. The bands [0,1),
     * [1,2) and [2,3) fade linearly and meet at their edges: in light mode the poster alpha is 0.7
     * and the card alpha 0.6 both at the end of the first band and at the start of the second.
     * Negative positions match no band, so their poster and colours keep whatever was set before.
     */
    private void applyCardEffects(View view, float position) {
        OPWhateverItemView itemView = (OPWhateverItemView) view;
        OPCardView cardView = view.findViewById(R.id.card_view);
        ImageView posterView = view.findViewById(R.id.thumbnail);
        View effectView = view.findViewById(R.id.hover_container);
        ImageView lottieView = view.findViewById(R.id.action_img);

        // A clicked item is reset as soon as it is no longer exactly at the front.
        if (itemView.isClicked() && position != 0f) {
            itemView.reset();
        }

        if (!darkMode) {
            if (position >= 0 && position < 1) {
                // Light mode at position 1.5 gives poster alpha 0.45, white overlay alpha 51 and
                // card background alpha 102.
                posterView.setAlpha(1.0f - position * 0.3f);
                effectView.setBackgroundColor(Color.argb((int) (position * 0.3f * 255), 255, 255, 255));
                cardView.setCardBackgroundColor(Color.argb((int) (255 * (1.0f - position * 0.4f)), 175, 180, 197));
            } else if (position >= 1 && position < 2) {
                posterView.setAlpha(0.7f - (position - 1) * 0.5f);
                effectView.setBackgroundColor(Color.argb((int) (255 * (0.3f - (position - 1) * 0.2f)), 255, 255, 255));
                cardView.setCardBackgroundColor(Color.argb((int) (255 * (0.6f- (position - 1) * 0.4f)), 175, 180, 197));
            } else if (position >= 2 && position < 3) {
                posterView.setAlpha(0.2f - (position - 2) * 0.2f);
                effectView.setBackgroundColor(Color.argb((int) (255 * (0.1f - (position - 2) * 0.1f)), 255, 255, 255));
                cardView.setCardBackgroundColor(Color.argb((int) (255 * (0.2f - (position - 2) * 0.2f)), 175, 180, 197));
            }
        } else {
            if (position >= 0 && position < 1) {
                posterView.setAlpha(1.0f);
                effectView.setBackgroundColor(Color.argb((int) (position * 0.3f * 255), 67, 67, 67));
                cardView.setCardBackgroundColor(Color.argb((int) (255 * (1.0f - position * 0.4f)), 175, 180, 197));
            } else if (position >= 1 && position < 2) {
                posterView.setAlpha( 1.0f - (position - 1) * 0.9f);
                effectView.setBackgroundColor(Color.argb((int) (255 * (0.3f - (position - 1) * 0.1f)), 67, 67, 67));
                cardView.setCardBackgroundColor(Color.argb((int) (255 * (0.6f- (position - 1) * 0.4f)), 175, 180, 197));
            } else if (position >= 2 && position < 3) {
                posterView.setAlpha(0.1f - (position - 2) * 0.1f);
                int tempColor = (int) (255 * (0.2f - (position - 2) * 0.2f));
                effectView.setBackgroundColor(Color.argb(tempColor, 67, 67, 67));
                cardView.setCardBackgroundColor(Color.argb(tempColor, 175, 180, 197));
            }
        }

        // Cards three or more slots back are hidden; every other card is made fully opaque again
        // in case it was hidden earlier.
        if (position >= 3) {
            posterView.setAlpha(0);
            view.setAlpha(0);
        } else {
            view.setAlpha(1);
        }

        // The action image shows only on a card at, or moving through, the front slot.
        if (position > -1 && position < 1) {
            lottieView.setVisibility(View.VISIBLE);
        } else {
            lottieView.setVisibility(View.GONE);
        }
    }

    private void animateStackCard(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // For position 1 with width w this gives scale 0.88 and targetX = -w + 0.088w, pulling the
        // page back over the front card with a small strip left showing on the right; position 2
        // gives scale 0.7744 and about -2w + 0.155w.
        float targetScale = MathUtils.pow(0.88f, position);

        float targetX = -position * view.getWidth() + (pageWidth * targetScale * 0.1f) * position;

        // The start state is always slot 3 (scale 0.88³ ≈ 0.681), keeping the page's base offset
        // of -position*w, so only the stack offset and the scale animate.
        float initScale = MathUtils.pow(0.88f, 3);
        float initX = -position * view.getWidth() + 3 * (pageWidth * initScale * 0.1f);

        view.setScaleX(initScale);
        view.setScaleY(initScale);
        view.setTranslationX(initX);
        applyCardEffects(view, position);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", initScale, targetScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", initScale, targetScale);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", initX, targetX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, translateX);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(250);
        // Writing the static state again at the end makes the card finish exactly as the
        // non-animated path would leave it.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applyStackScale(view, position);
                applyCardEffects(view, position);
            }
        });
        animatorSet.start();
    }

    private void applyStackScale(View view, float position) {
        // Cards behind the front shrink by 0.88 per slot and are pulled back over the front page,
        // each offset right by 10% of its scaled width per slot.
        if (position > 0) {
            float targetScale = MathUtils.pow(0.88f, position);
            view.setScaleX(targetScale);
            view.setScaleY(targetScale);
            view.setTranslationX(-position * view.getWidth() + position * (view.getWidth() * targetScale * 0.1f));
        } else if (position < 0){
            float targetScale = MathUtils.pow(0.7744f, Math.abs(position));
            view.setScaleX(targetScale);
            view.setScaleY(targetScale);
        } else {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    @Override
    public void transformPage(View view, float position) {
        // Writes the raw position into the page's positionTV text view on every call.
        TextView tv = view.findViewById(R.id.positionTV);
        tv.setText(String.valueOf(position));
        // The delay is 75 ms per slot, so a card at position 2 starts moving 150 ms after the
        // call; positions 3 and beyond are never animated.
        if (!animationDisabled && position < 3) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateStackCard(view, position);
                }
            }, (long) (75 * position));
        } else {
            applyStackScale(view, position);
            applyCardEffects(view, position);
        }
    }

    public void setAnimationDisabled(boolean animationDisabled) {
        this.animationDisabled = animationDisabled;
    }

}
