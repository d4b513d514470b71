/*
 * Shows a centred horizontal row of page dots and marks one as selected. The constructors chain
 * into one that loads the selected and unselected drawables and then reads dot size, spacing and
 * padding from dimension resources in initView. setSelectedPage works on the views held in
 * dotViews: the dot at the clamped index gets the selected background and every other dot the
 * unselected one.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlalor.membership.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class OPPageIndicatorView extends LinearLayout {
    private Context context = null;
    /**
     * The default of 15 is replaced by a dimension resource in initView.
     */
    private int dotSize = 15;
    private int dotSpacing = 0;
    private int dotPaddingStart = 0;
    private int dotPaddingEnd = 0;
    private List<View> dotViews = new ArrayList<>();

    /**
     * One drawable instance of each kind is handed to every dot.
     */
    private final Drawable selectedDrawable;
    private final Drawable unselectedDrawable;

    public OPPageIndicatorView(Context context) {
        this(context, null);
    }

    public OPPageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OPPageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selectedDrawable = context.getDrawable(R.drawable.oneplus_contorl_round_announce_normal);
        unselectedDrawable = context.getDrawable(R.drawable.oneplus_contorl_round_announce_normale);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(HORIZONTAL);

        dotSize = getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_tv_width2);
        dotSpacing = getResources().getDimensionPixelOffset(R.dimen.page_indicator_view_dot_spacing);
        dotPaddingEnd = getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_padding_space3);
        dotPaddingStart = getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_padding_space3);
    }

    public void setSelectedPage(int index) {
        // Clamps index into 0..size-1, so 7 with 5 dots selects the last dot. With an empty list,
        // index becomes -1 and no dot is selected.
        if (index < 0) {
            index = 0;
        } else if (index > dotViews.size() - 1) {
            index = dotViews.size() - 1;
        }
        
        // Every dot is rewritten on each call, so the previously selected dot is cleared without
        // being tracked.
        for(int i = 0; i < dotViews.size(); i++ ){
            if(i == index){
                dotViews.get(i).setBackground(selectedDrawable);
            }else{
                dotViews.get(i).setBackground(unselectedDrawable);
            }
        }
    }
}
