package com.belnenex.newbw.customviews;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.belnenex.browser.R;

/**
 * Footer of the home feed list: a loading row, a "load failed, tap to retry" row and a "no more"
 * row (layout view_load_more).
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
