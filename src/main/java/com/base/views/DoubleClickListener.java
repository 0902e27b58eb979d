/*
 * Click listener that calls onDoubleClick when a click comes within 800 ms of the last recorded
 * click, and otherwise records the time of this click.
 */
package com.base.views;

import android.view.View;

/**
 * 双击监听
 */

public abstract  class DoubleClickListener implements View.OnClickListener {
    long lastPressedTime;

    @Override
    public void onClick(View v) {
        //屏幕被点击
        long currentTime=System.currentTimeMillis();
        // The recorded time is not updated on a double click, so clicks at 0, 300 and 600 ms fire
        // onDoubleClick twice.
        if(currentTime-lastPressedTime<800){
            onDoubleClick(v);
        }else{
            lastPressedTime=currentTime;
        }
    }
    /***
     * 双击时，触发的动作
     * @param view
     */
    public abstract void onDoubleClick(View view);
}
