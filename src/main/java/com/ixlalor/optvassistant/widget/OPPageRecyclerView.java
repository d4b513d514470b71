/*
 * A RecyclerView that shows items in pages through OPHorizontalPageLayoutManager, snaps to a whole
 * page when scrolling stops and drives an OPPageIndicator. onScrolled accumulates the scroll
 * position and the distance dragged, and fling only records the velocity. On idle,
 * onScrollStateChanged uses both to pick a page and smoothScrollBy to it. setIndicator must come
 * before setAdapter, because setAdapter calls refreshPageCount, which uses the indicator without a
 * null check.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.design.widget.OPPageIndicator;

public class OPPageRecyclerView extends RecyclerView {
    private Context context = null;
    private int pageColumns = 2;
    private int pageRows = 4;
    private int pageCount = 0;
    /**
     * One-based page the view snaps to; the indicator is given this value minus one.
     */
    private int currentPage = 1;
    private int lastPageIndex = 0;
    private float pendingScrollDelta = 0;
    private float totalScrollX = 0;
    private int swipeThreshold;
    private int scrollState = 0;
    private OPPageIndicator pageIndicator = null;
    private int flingVelocity = 0;


    public OPPageRecyclerView(Context context) {
        this(context, null);
    }

    public OPPageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OPPageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setLayoutManager(new OPHorizontalPageLayoutManager(pageColumns, pageRows));
    }

    public void refreshPageCount() {
        // Ceiling of item count over cells per page, capped at 5: 17 items at 8 per page give 3
        // pages.
        final double page = Math.ceil((double) getAdapter().getItemCount() / (double)(pageColumns * pageRows));
        int currentPage = (int)page;
        
        if(currentPage > 5){
            currentPage = 5;
        }
        
        if (currentPage != pageCount) {
            pageIndicator.setNumPages(currentPage);
            pageCount = currentPage;

            // If the page count shrinks below the current page, the current page moves to the new
            // last page.
            if (currentPage > 0 && currentPage < this.currentPage) {
                this.currentPage = pageCount;
                lastPageIndex = this.currentPage - 1;
            }
        }

        pageCount = currentPage;
        pageIndicator.setLocation(this.currentPage - 1);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (Math.abs(velocityX) > getMinFlingVelocity()) {
            flingVelocity = velocityX;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        final int width = getMeasuredWidth();
        swipeThreshold = width / 3;
        // Height is pageColumns cells of width / pageRows each, so with 2 by 4 a 1080-wide view is
        // 540 tall and the cells come out square when there is no padding.
        final int height = width / pageRows * pageColumns;
        setMeasuredDimension(width, height);
    }


    @Override
    public void  onScrollStateChanged (int  state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // With no drag distance, the view is only nudged back to the current page if it
                // rests between pages.
                if (pendingScrollDelta == 0) {
                    if((int)totalScrollX % getWidth() != 0){
                        smoothScrollBy((int) ((currentPage - 1) * getWidth() - totalScrollX), 0);
                    }
                } else {
                    scrollState = SCROLL_STATE_IDLE;
                    if (pendingScrollDelta < 0) {
                        // Dragged back: the target is the page the left edge now sits in, unless
                        // less than a third of it shows and there was no fling. At 1900 with width
                        // 1080 that is page 2, but 2160 - 1900 = 260 is under 360, so it returns
                        // to page 3.
                        this.currentPage = (int) Math.ceil((double) (totalScrollX / getWidth()));
                        if (((this.currentPage * getWidth()) - totalScrollX < swipeThreshold) && (flingVelocity == 0)) {
                            this.currentPage++;
                        }

                    } else {
                        //将停在下一页
                        this.currentPage = (int) Math.ceil((double) (totalScrollX / getWidth())) + 1;

                        // Dragged forward: the target is the next page, clamped to pageCount. From
                        // page 1, a drag to 300 stays on page 1 without a fling, as 300 is under
                        // the threshold of 360.
                        if (this.currentPage <= pageCount) {
                            if (totalScrollX - (currentPage - 2) * getWidth() < swipeThreshold && flingVelocity == 0) {
                                this.currentPage--;
                            }

                        } else {
                            this.currentPage = pageCount;
                        }
                    }

                    smoothScrollBy((int) ((currentPage - 1) * getWidth() - totalScrollX), 0);

                    // Cleared so that the idle following the snap's own settle takes the first
                    // branch.
                    pendingScrollDelta = 0;
                    flingVelocity = 0;
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                flingVelocity = 0;
                scrollState = SCROLL_STATE_DRAGGING;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrollState = SCROLL_STATE_SETTLING;
                break;
            default:
                break;
        }
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        totalScrollX += dx;

        if (scrollState == SCROLL_STATE_DRAGGING) {
            // Only drag movement counts toward the snap decision, so the snap's own scroll is
            // excluded.
            pendingScrollDelta += dx;
        }

        // The location works out to totalScrollX / width, e.g. 1620 / 1080 = 1.5, halfway between
        // the second and third page.
        float mappedScrollX = totalScrollX - lastPageIndex * getWidth();
        float mappedFactor = mappedScrollX / getWidth();
        pageIndicator.setLocation(lastPageIndex + mappedFactor);
        lastPageIndex = (int)(totalScrollX / getWidth());
        super.onScrolled(dx, dy);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        refreshPageCount();
    }

    public void setIndicator(OPPageIndicator indicator) {
        pageIndicator = indicator;
    }

    public void setPageSize(int columns, int rows) {
        // Non-positive values keep the previous size. A changed size rebuilds the layout manager
        // and restarts at the first page.
        final int oldColumns = pageColumns;
        final int oldRows = pageRows;
        pageColumns = columns > 0 ? columns : pageColumns;
        pageRows = rows > 0 ? rows : pageRows;
        if (pageColumns == oldColumns && pageRows == oldRows) {
            return;
        }
        setLayoutManager(new OPHorizontalPageLayoutManager(pageColumns, pageRows));
        totalScrollX = 0;
        pendingScrollDelta = 0;
        lastPageIndex = 0;
        currentPage = 1;
        if (getAdapter() != null) {
            refreshPageCount();
        }
    }
}
