/*
 * Grid layout manager that sizes its RecyclerView to fit all items rather than the viewport.
 * onMeasure measures every item into a shared two-element array. It adds up the size of one item
 * per row, or per column when horizontal, and takes the size on the other axis from the first
 * item. An EXACTLY spec overrides the computed size.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Scratch width and height in pixels, margins included. It is reused across items, so a failed
     * measurement leaves the previous item's values in the next sum.
     */
    private int[] measuredSizes;

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        measuredSizes = new int[2];
    }


    private void measureItem(RecyclerView.Recycler recycler, int index,
                             int widthSpec, int heightSpec, int[] dimensions) {
        // Positions at or past the adapter's count are skipped, which also leaves the array
        // unchanged.
        if (index < getItemCount()) {
            try {
                View item = recycler.getViewForPosition(index);
                if (item != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) item.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(),
                            p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(),
                            p.height);
                    item.measure(childWidthSpec, childHeightSpec);
                    dimensions[0] = item.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    dimensions[1] = item.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    // Returns the view to the recycler so the real layout pass can reuse it.
                    recycler.recycleView(item);
                }
            } catch (Exception e) {
                // 测量失败时保留上一次的尺寸
            }
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                          int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int span = getSpanCount();
        for (int i = 0; i < count; i++) {
            // Every item is measured, but only the items that start a row or column add to the
            // total.
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i,
                    View.MeasureSpec.UNSPECIFIED), measuredSizes);

            if (getOrientation() == HORIZONTAL) {
                if (i % span == 0) {
                    width = width + measuredSizes[0];
                }
                if (i == 0) {
                    height = measuredSizes[1];
                }
            } else {
                // For example, vertical with span 3 and 7 items: rows start at 0, 3 and 6, so
                // height is the sum of those three items' heights and width is item 0's width.
                if (i % span == 0) {
                    height = height + measuredSizes[1];
                }
                if (i == 0) {
                    width = measuredSizes[0];
                }
            }
        }
        // EXACTLY falls through into empty cases, so only that mode replaces the computed width;
        // AT_MOST and UNSPECIFIED keep the content size even when it is larger than the size
        // offered.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
