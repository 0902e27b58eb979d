// Stand-in for com.gcssloop.widget.PagerGridSnapHelper: snaps a PagerGridLayoutManager to whole pages after a drag or fling; only the members this project calls.
package com.gcssloop.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class PagerGridSnapHelper extends SnapHelper {

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager instanceof PagerGridLayoutManager) {
            PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
            int page = manager.getPageOf(manager.getPosition(targetView));
            out[0] = page * manager.getPageWidth() - manager.getOffsetX();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int first = manager.getFirstPositionOfPage(manager.getCurrentPageIndex());
        return manager.findViewByPosition(first);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int width = manager.getPageWidth();
        if (width <= 0 || manager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        // A fling moves one page in its direction from the page it started on.
        int page = manager.getOffsetX() / width;
        // velocityY is ignored and out[1] in calculateDistanceToFinalSnap stays 0, so this stub
        // only snaps horizontal pages. The library's helper also snaps a PagerGridLayoutManager
        // set to vertical orientation.
        if (velocityX > 0) {
            page++;
        }
        page = Math.max(0, Math.min(manager.getPageCount() - 1, page));
        return manager.getFirstPositionOfPage(page);
    }
}
