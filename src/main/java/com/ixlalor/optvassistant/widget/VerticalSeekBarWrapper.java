/*
 * Hosts a VerticalSeekBar as its first child and sizes it for vertical display. When the child's
 * isViewRotated returns true, onMeasure measures it with the width and height specs swapped, so
 * the wrapper takes the bar's size turned sideways. onSizeChanged then takes one of two paths. In
 * the rotated case it measures the bar along the wrapper's inner height, then rotates and
 * translates it by 90 or 270 degrees about a top corner. Otherwise it stretches the bar to the
 * inner height and centres it horizontally with a left margin. relayout reruns only the rotation
 * step at the current size.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class VerticalSeekBarWrapper  extends FrameLayout
{
    public VerticalSeekBarWrapper(Context context)
    {
        this(context, null, 0);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The bar's length becomes the wrapper's inner height; rotating about a top corner, then
     * translating, moves it back inside the inner bounds.
     */
    private void layoutSeekBar(int w, int h)
    {
        VerticalSeekBar childSeekBar = getChildSeekBar();
        if(childSeekBar != null) {
            // Get layout direction
            boolean ltr = (androidx.core.view.ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR);

            // Get necessary attributes
            int angle = childSeekBar.getRotationAngle();
            int seekbarW = childSeekBar.getMeasuredWidth();
            int seekbarH = childSeekBar.getMeasuredHeight();
            int paddingW = (getPaddingLeft() + getPaddingRight());
            int paddingH = (getPaddingTop() + getPaddingBottom());
            // Half the spare horizontal room, used to centre the rotated bar; e.g. w 100, padding
            // 20 and bar height 40 give (80 - 40) * 0.5 = 20.
            float translationOff = (float)(Math.max(0, w - paddingW) - seekbarH) * 0.5f;


            // Adjust width and height
            ViewGroup.LayoutParams seekbarLp = childSeekBar.getLayoutParams();
            // Width is set from the inner height because after rotation the bar's length runs
            // vertically; negative room is clamped to 0.
            seekbarLp.width  = Math.max(0, h - paddingH);
            seekbarLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            childSeekBar.setLayoutParams(seekbarLp);

            // Adjust pivot
            childSeekBar.setPivotX((ltr ? 0 : Math.max(0, h - paddingH)));
            // The pivot sits at the top start corner, left for LTR and right for RTL, so the bar
            // swings around that corner.
            childSeekBar.setPivotY(0.0f);

            // Adjust rotation and translation
            switch(angle) {
                // Angles other than 90 and 270 leave rotation and translation as they were.
                case 90:
                    childSeekBar.setRotation(90.0f);
                    if(ltr) {
                        // A clockwise 90-degree turn about the top-left puts the bar to the left
                        // of its origin, so shifting right by its thickness, plus the centring
                        // offset, brings it back.
                        childSeekBar.setTranslationX(seekbarH + translationOff);
                        childSeekBar.setTranslationY(0.0f);
                    }
                    else {
                        childSeekBar.setTranslationX(-translationOff);
                        childSeekBar.setTranslationY(seekbarW);
                    }
                    break;

                case 270:
                    childSeekBar.setRotation(270.0f);
                    if(ltr) {
                        // At 270 degrees the bar ends up above its origin, so it is moved down by
                        // its length (seekbarW) instead.
                        childSeekBar.setTranslationX(translationOff);
                        childSeekBar.setTranslationY(seekbarW);
                    }
                    else {
                        childSeekBar.setTranslationX(-(seekbarH + translationOff));
                        childSeekBar.setTranslationY(0.0f);
                    }
                    break;
            }
        }
    }

    /**
     * Unrotated path: the bar is stretched to the inner height, and its natural width is used to
     * centre it horizontally.
     */
    private void layoutHorizontal(int w, int h, int oldw, int oldh)
    {
        SeekBar childSeekBar = getChildSeekBar();
        if(childSeekBar != null) {
            int paddingW = (getPaddingLeft() + getPaddingRight());
            int paddingH = (getPaddingTop() + getPaddingBottom());

            // Adjust width and height
            LayoutParams seekbarLp = (LayoutParams) childSeekBar.getLayoutParams();
            seekbarLp.width = LayoutParams.WRAP_CONTENT;
            seekbarLp.height = Math.max(0, h - paddingH);
            childSeekBar.setLayoutParams(seekbarLp);

            // Get necessary seekbar attributes
            childSeekBar.measure(0, 0);
            // The measure(0, 0) just before this uses UNSPECIFIED specs, so this is the bar's
            // natural width, taken before it is constrained.
            int seekbarW = childSeekBar.getMeasuredWidth();

            // Set measurements
            childSeekBar.measure(
                MeasureSpec.makeMeasureSpec(Math.max(0, w - paddingW), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Math.max(0, h - paddingH), MeasureSpec.EXACTLY)
            );

            // Adjust seekbar layout
            seekbarLp.gravity = (Gravity.LEFT | Gravity.TOP);
            // Centres the bar in the inner width; e.g. an inner width of 80 and a natural width of
            // 30 give a left margin of 25.
            seekbarLp.leftMargin = (Math.max(0, w - paddingW) - seekbarW) / 2;
            childSeekBar.setLayoutParams(seekbarLp);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The specs are swapped: the bar's length is fixed to the inner height and its thickness may
     * use up to the inner width. layoutSeekBar must follow, because it reads the sizes measured
     * here.
     */
    private void layoutVertical(int w, int h, int oldw, int oldh)
    {
        SeekBar childSeekBar = getChildSeekBar();
        if(childSeekBar != null) {
            // Get padding
            int paddingW = (getPaddingLeft() + getPaddingRight());
            int paddingH = (getPaddingTop() + getPaddingBottom());

            // Set measurements
            childSeekBar.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, h - paddingH), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, w - paddingW), MeasureSpec.AT_MOST)
            );
        }

        // Layout seekbar
        layoutSeekBar(w, h);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private boolean isVerticalOrientation() {
        VerticalSeekBar childSeekBar = getChildSeekBar();
        // Having no VerticalSeekBar child counts as unrotated, so the plain path is used.
        return ((childSeekBar != null) ? childSeekBar.isViewRotated() : false);
    }

    private VerticalSeekBar getChildSeekBar() {
        // Only the first child counts, and only if it is a VerticalSeekBar; any other child makes
        // onMeasure behave like a plain FrameLayout.
        View view = ((getChildCount() > 0) ? getChildAt(0) : null);
        return ((view instanceof VerticalSeekBar) ? ((VerticalSeekBar)view) : null);
    }

    void relayout() {
        // Reapplies size, pivot, rotation and translation at the current size, without measuring
        // the child again.
        layoutSeekBar(getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        SeekBar childSeekBar = getChildSeekBar();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Check for no child, or exact mode
        if(childSeekBar == null || widthMode == MeasureSpec.EXACTLY) {
            // An exact width from the parent needs no sizing from content, so standard FrameLayout
            // measuring is used.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Get padding
        int paddingW = (getPaddingLeft() + getPaddingRight());
        int paddingH = (getPaddingTop() + getPaddingBottom());
        // The specs are reduced by padding before the child is measured, and the padding is added
        // back when resolveSizeAndState fixes the wrapper's own size.
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - paddingW), widthMode);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - paddingH), heightMode);

        // Measure seekbar, swapping the specs when the seekbar view itself is rotated
        int seekbarW;
        int seekbarH;
        // Example: in a space 50 wide and 300 high, a rotated bar is offered 300 along its length
        // and 50 across, and its measured height becomes the wrapper's content width.
        if(isVerticalOrientation()) {
            childSeekBar.measure(heightSpec, widthSpec);
            seekbarW = childSeekBar.getMeasuredHeight();
            seekbarH = childSeekBar.getMeasuredWidth();
        }
        else {
            childSeekBar.measure(widthSpec, heightSpec);
            seekbarW = childSeekBar.getMeasuredWidth();
            seekbarH = childSeekBar.getMeasuredHeight();
        }

         // Set seekbar dimension
        setMeasuredDimension(
                FrameLayout.resolveSizeAndState(seekbarW + paddingW, widthMeasureSpec, 0),
                FrameLayout.resolveSizeAndState(seekbarH + paddingH, heightMeasureSpec, 0)
        );
    }

    /**
     * The layout path is chosen again from the child's rotation flag on every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Layout seekbar
        if(isVerticalOrientation())
            layoutVertical(w, h, oldw, oldh);
        else
            layoutHorizontal(w, h, oldw, oldh);
    }
}
