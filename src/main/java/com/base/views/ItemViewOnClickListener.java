package com.base.views;

import android.view.View;

/**
 * A click listener that knows the position of its item, fixed when it is created.
 */
public abstract class ItemViewOnClickListener implements View.OnClickListener {

    private final int position;

    public ItemViewOnClickListener(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        onClick(v, position);
    }

    public abstract void onClick(View v, int position);
}
