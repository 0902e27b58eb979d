// Stand-in for com.gcssloop.widget.PagerGridLayoutManager: a paged grid (rows x columns per page, pages side by side horizontally) on support RecyclerView; only the members this project calls.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Only this orientation is defined here. The library also has VERTICAL, which pages top to
     * bottom. In this stub any other value leaves the grid unable to scroll, because
     * canScrollVertically is never overridden and canScrollHorizontally is then false.
     */
    public static final int HORIZONTAL = 1;

    private final int mRows;
    private final int mColumns;
    private final int mOnePageSize;
    private final int mOrientation;
    /** Horizontal scroll offset in pixels from the start of the first page. */
    private int mOffsetX = 0;
    private int mLastPageCount = -1;
    private int mLastPageIndex = -1;
    private PageListener mPageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.mRows = Math.max(1, rows);
        this.mColumns = Math.max(1, columns);
        this.mOnePageSize = mRows * mColumns;
        this.mOrientation = orientation;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
        if (mPageListener != null && mLastPageCount >= 0) {
            mPageListener.onPageSizeChanged(mLastPageCount);
            mPageListener.onPageSelect(Math.max(0, mLastPageIndex));
        }
    }

    int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int getItemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / mRows;
    }

    int getItemWidth() {
        return getPageWidth() / mColumns;
    }

    public int getPageCount() {
        return (getItemCount() + mOnePageSize - 1) / mOnePageSize;
    }

    /** Page of an adapter position. */
    int getPageOf(int position) {
        return position / mOnePageSize;
    }

    int getFirstPositionOfPage(int page) {
        return page * mOnePageSize;
    }

    int getCurrentPageIndex() {
        int width = getPageWidth();
        return width <= 0 ? 0 : (mOffsetX + width / 2) / width;
    }

    int getOffsetX() {
        return mOffsetX;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        int maxOffset = Math.max(0, (getPageCount() - 1) * getPageWidth());
        mOffsetX = Math.min(mOffsetX, maxOffset);
        fill(recycler, state);
        dispatchPageState();
    }

    /** Lays out the items of the pages that are (partly) on screen, recycles the rest. */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int pageWidth = getPageWidth();
        if (count == 0 || pageWidth <= 0) {
            return;
        }
        int itemWidth = getItemWidth();
        int itemHeight = getItemHeight();
        int firstPage = mOffsetX / pageWidth;
        int lastPage = (mOffsetX + pageWidth - 1) / pageWidth;
        int from = getFirstPositionOfPage(firstPage);
        int to = Math.min(count, getFirstPositionOfPage(lastPage + 1));
        for (int i = from; i < to; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            int page = getPageOf(i);
            int inPage = i % mOnePageSize;
            int row = inPage / mColumns;
            int column = inPage % mColumns;
            int widthUsed = getPageWidth() - itemWidth;
            int heightUsed = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight);
            measureChildWithMargins(child, widthUsed, heightUsed);
            int left = getPaddingLeft() + page * pageWidth + column * itemWidth - mOffsetX;
            int top = getPaddingTop() + row * itemHeight;
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + itemHeight);
        }
        // Views of pages that left the screen go back to the pool.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void dispatchPageState() {
        int pageCount = getPageCount();
        if (pageCount != mLastPageCount) {
            mLastPageCount = pageCount;
            if (mPageListener != null) {
                mPageListener.onPageSizeChanged(pageCount);
            }
        }
        int pageIndex = Math.min(getCurrentPageIndex(), Math.max(0, pageCount - 1));
        if (pageIndex != mLastPageIndex) {
            mLastPageIndex = pageIndex;
            if (mPageListener != null) {
                mPageListener.onPageSelect(pageIndex);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, (getPageCount() - 1) * getPageWidth());
        int newOffset = Math.max(0, Math.min(maxOffset, mOffsetX + dx));
        int consumed = newOffset - mOffsetX;
        mOffsetX = newOffset;
        fill(recycler, state);
        dispatchPageState();
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        mOffsetX = getPageOf(position) * getPageWidth();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy(getPageOf(position) * getPageWidth() - mOffsetX, 0);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int targetLeft = getPageOf(targetPosition) * getPageWidth();
        return new PointF(Integer.signum(targetLeft - mOffsetX), 0);
    }

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
