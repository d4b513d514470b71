/*
 * Places adapter items in horizontal pages, each page a grid of cells, with at most five pages.
 * onLayoutChildren derives the cell size from the padded view size, clears the rect cache and sets
 * the page count and scroll limit. It then calls fillVisibleItems, which adds only the cells that
 * overlap the viewport. scrollHorizontallyBy clamps each scroll to that limit, updates
 * scrollOffset and refills. Each cell has a fixed rect in page space from getItemRect and is laid
 * out shifted left by scrollOffset.
 */
package com.ixlalor.optvassistant.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OPHorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Despite the names, rows is the number of cells across a page and columns the number stacked
     * down it: width is divided by rows and height by columns.
     */
    int columns = 0;
    int rows = 0;
    int pageCount = 0;
    int maxScrollOffset = 0;
    int lastScrollOffset = 0;
    int scrollOffset = 0;
    int itemWidth = 0;
    int itemHeight = 0;
    /**
     * Width and height taken by the other cells of a line and column, passed as used space so each
     * child measures against about one cell.
     */
    int usedWidth;
    int usedHeight;
    int itemsPerPage = 0;
    private SparseArray<Rect> itemRectCache = new SparseArray<>();

    public OPHorizontalPageLayoutManager(int pColumns, int pRows) {
        columns = pColumns;
        rows = pRows;
        itemsPerPage = columns * rows;
    }

    private void updatePageCount(RecyclerView.State state) {
        // Ceiling division of state.getItemCount() by itemsPerPage, capped at 5. With 8 per page and 17, 2 +
        // 1 = 3 pages. A zero columns or rows value throws ArithmeticException here.
        pageCount = (state.getItemCount() / itemsPerPage) + (state.getItemCount() % itemsPerPage == 0 ? 0 : 1);
        if(pageCount > 5){
            pageCount = 5;
        }
    }

    private Rect getItemRect(int position) {
        int pageNo = position / itemsPerPage;
        int pageOffset = position % itemsPerPage;
        int coloumOfPage = pageOffset / rows;
        int rowOfPage = pageOffset % rows;

        // Rects are cached per position, so a position's rect is computed once per layout.
        Rect frame = itemRectCache.get(position);
        if (frame != null) {
            return frame;
        }

        frame = new Rect();
        int x = pageNo * getContentWidth() + rowOfPage * itemWidth;
        int y = coloumOfPage * itemHeight;

        frame.set(x, y, x + itemWidth, y + itemHeight);
        itemRectCache.put(position, frame);
        return frame;
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void fillVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Nothing is laid out while state.isPreLayout() returns true.
        if (state.isPreLayout()) {
            return;
        }

        // 计算可见的矩形区域
        Rect visibleRect = new Rect(getPaddingLeft() + scrollOffset, getPaddingTop(),
                getWidth() - getPaddingLeft() - getPaddingRight() + scrollOffset,
                getHeight() - getPaddingTop() - getPaddingBottom());

        // 将所有已经绘制的Item废弃
        
        List<View> itemRemoveList = new ArrayList<>();
        // Off-screen children are collected first and removed after the loop, since removing
        // during it would shift getChildAt indices.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            Rect childRect = getItemRect(getPosition(childView));
            if (!Rect.intersects(visibleRect, childRect)) {
                // 将不可见Item废弃至缓存中
                itemRemoveList.add(childView);
            }
        }

        for (View view : itemRemoveList) {
            removeAndRecycleView(view, recycler);
        }
        itemRemoveList.clear();
        

        // The remaining children are detached into scrap and taken back by getViewForPosition
        // below, so every visible cell is re-laid at its rect minus scrollOffset on each fill.
        detachAndScrapAttachedViews(recycler);

        
        // Items past the fifth page are never laid out, matching the cap in updatePageCount.
        int itemCount = getItemCount();
        if(itemCount > itemsPerPage * 5){
            itemCount = itemsPerPage * 5;
        }
        // 遍历所有的Item
        for (int i = 0; i < itemCount; i++) {
            // 逐个对Item进行布局
            Rect itemRect = getItemRect(i);

            if (Rect.intersects(visibleRect, itemRect)) {
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                measureChildWithMargins(scrap, usedWidth, usedHeight);
                layoutDecorated(scrap, itemRect.left - scrollOffset, itemRect.top, itemRect.right - scrollOffset, itemRect.bottom);
            }
        }
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // 最大滚动范围
        updatePageCount(state);
        // The range follows the current item count; 3 pages on a 1080-pixel view give 3240.
        return getWidth() * pageCount;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        scrollOffset = 0;
        lastScrollOffset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }

        if (state.isPreLayout()) {
            return;
        }

        // Integer division drops leftover pixels: 1002 content pixels over 4 give 250-pixel cells.
        itemWidth = getContentWidth() / rows;
        itemHeight = getContentHeight() / columns;
        usedWidth = itemWidth * (rows - 1);
        usedHeight = itemHeight * (columns - 1);
        itemRectCache.clear();

        updatePageCount(state);
        // The limit counts full view widths while cell rects use content width; 3 pages at width
        // 1080 allow offsets up to 2160.
        maxScrollOffset = (pageCount - 1) * getWidth();

        fillVisibleItems(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 实际要滚动的距离
        int travel = dx;
        // At offset 2000 with a limit of 2160, a dx of 300 is cut to 160; the returned value tells
        // RecyclerView only that much was consumed.
        if (scrollOffset + travel > maxScrollOffset) {
            travel = maxScrollOffset - scrollOffset;
        } else if (scrollOffset + travel < 0) {
            // 如果滚动到头
            travel = 0 - scrollOffset;
        }
        // 将水平方向的偏移量+travel
        scrollOffset += travel;
        // Children shift by the consumed distance before the fill recycles those now out of view.
        offsetChildrenHorizontal(-travel);
        fillVisibleItems(recycler, state);
        return travel;
    }
}
