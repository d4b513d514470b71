package com.ixlalor.optvassistant.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

/**
 * Animations of the message-board effect items: a press fades the item while a scale value grows
 * towards the selected size, and the release scales the item from there to that size.
 */
object EffectAnimations {
    private const val SELECTED_SCALE = 1.05f
    private const val DURATION_MS = 200L

    /** Scales the view about its centre from [from] to [to], keeping the end size. */
    fun createScaleAnimation(view: View, from: Float, to: Float): ScaleAnimation {
        val animation = ScaleAnimation(from, to, from, to, view.width / 2f, view.height / 2f)
        animation.duration = DURATION_MS
        animation.fillAfter = true
        return animation
    }

    /** The press's scale value, from the rest size up to the selected size. */
    fun createAnimator(): ValueAnimator {
        val animator = ValueAnimator.ofFloat(1.0f, SELECTED_SCALE)
        animator.duration = DURATION_MS
        return animator
    }

    /** A short dim and back while the item is pressed. */
    fun createFadeAnimation(view: View): Animation {
        val animation = AlphaAnimation(1.0f, 0.6f)
        animation.duration = DURATION_MS
        animation.repeatCount = 1
        animation.repeatMode = Animation.REVERSE
        return animation
    }

    /** The largest scale a pressed item reaches: its selected size. */
    @Suppress("UNUSED_PARAMETER")
    fun getMaxScale(view: View): Float = SELECTED_SCALE
}
