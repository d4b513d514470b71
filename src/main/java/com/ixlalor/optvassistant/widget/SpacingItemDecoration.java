/*
 * Gives each RecyclerView item half the spacing on both sides along the list axis, except before
 * the first and after the last item, so neighbours end up one full spacing apart. Any orientation
 * other than vertical is treated as horizontal.
 */
package com.ixlalor.optvassistant.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表间距计算器
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int spacing;

    public SpacingItemDecoration(int orientation, int spacing) {
        this.orientation = orientation;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = 0;
            } else {
                // Spacing 10 gives 5 per inner edge; an odd spacing such as 9 gives 4 per side, 8
                // in total.
                outRect.top = spacing / 2;
            }
            // Without an adapter the last item cannot be detected and keeps its trailing half.
            if (parent.getAdapter() != null && parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = 0;
            } else {
                outRect.bottom = spacing / 2;
            }
        } else {
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = spacing / 2;
            }
            if (parent.getAdapter() != null && parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = 0;
            } else {
                outRect.right = spacing / 2;
            }
        }
    }
}
