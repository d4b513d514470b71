/*
 * Sets per-item offsets so the columns of a RecyclerView grid share horizontal spacing evenly,
 * with left and right swapped in right-to-left layouts. With includeEdge, the outer columns also
 * get full spacing on their outer side, the first row gets edgeSpacing above it and every item
 * gets edgeSpacing below it. Without includeEdge, spacing goes only between columns, plus
 * edgeSpacing above each row after the first.
 */
package com.ixlalor.optvassistant.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.optvassistant.utils.DensityUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private boolean includeEdge;
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spanCount, int spacing, int edgeSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column is taken from the adapter position alone, which fits grids where each item
        // fills exactly one cell.
        int column = position % this.spanCount ;
        if (this.includeEdge) {
            if(DensityUtils.isRtl()) {
                outRect.right = this.spacing - (column * this.spacing) / this.spanCount;
                outRect.left = ((column + 1) * this.spacing) / this.spanCount;
            } else {
                // Example with spanCount 3 and spacing 30: columns get left/right of 30/10, 20/20
                // and 10/30, so each gap between neighbours sums to 30 and both outer edges get
                // 30.
                outRect.left = this.spacing - (column * this.spacing) / this.spanCount;
                outRect.right = ((column + 1) * this.spacing) / this.spanCount;
            }
            if (position < this.spanCount) {
                outRect.top = this.edgeSpacing;
            }
            outRect.bottom = this.edgeSpacing;
            return;
        }
        if(DensityUtils.isRtl()) {
            outRect.right = (column * this.spacing) / this.spanCount;
            outRect.left = this.spacing - ((column + 1) * this.spacing) / this.spanCount;
        } else {
            // Same example without edges: 0/20, 10/10 and 20/0, leaving the outer edges flush and
            // each inner gap at 20+10=30.
            outRect.left = (column * this.spacing) / this.spanCount;
            outRect.right = this.spacing - ((column + 1) * this.spacing) / this.spanCount;
        }
        // Only rows after the first get a top offset, so there is space between rows but none
        // above the grid.
        if (position >= this.spanCount) {
            outRect.top = this.edgeSpacing;
        }
    }
}
