/*
 * A horizontal RecyclerView that lays out one item_dot view per string in its own list. Its
 * DotAdapter's convert binds nothing, so each dot's look comes from the layout alone. Only the
 * constructor taking an AttributeSet, which layout inflation calls, runs init; the other two leave
 * the view without this layout manager or adapter.
 */
package com.belnenex.newbw.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenex.browser.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerPointor extends RecyclerView {

    private List<String> mDataList = new ArrayList<>();
    private DotAdapter mDataAdapter;

    public RecyclerPointor(@NonNull Context context) {
        super(context);
    }

    public RecyclerPointor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecyclerPointor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets a non-reversed horizontal layout, attaches the adapter over mDataList, and turns off
     * change animations so a changed dot redraws in place instead of cross-fading.
     */
    private void init(Context context, AttributeSet attrs) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mDataAdapter = new DotAdapter(mDataList);
        setAdapter(mDataAdapter);
        ((DefaultItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private class DotAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public DotAdapter(@Nullable List<String> data) {
            super(R.layout.item_dot, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
        }
    }

}
