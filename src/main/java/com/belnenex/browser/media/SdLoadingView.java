/*
 * Loading view that records when its animation started: start stamps the current wall-clock time,
 * while release and reset put it back to -1. Callers can read getStartLoadTime to tell whether a
 * load is running and since when.
 */
package com.belnenex.browser.media;

import android.content.Context;
import android.util.AttributeSet;

import moe.codeest.enviews.ENDownloadView;

public class SdLoadingView extends ENDownloadView {
    long startLoadTime = -1L;

    public SdLoadingView(Context context) {
        super(context);
    }

    public SdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getStartLoadTime() {
        return startLoadTime;
    }

    @Override
    public void start() {
        super.start();
        startLoadTime = System.currentTimeMillis();
    }

    @Override
    public void release() {
        super.release();
        startLoadTime = -1L;

    }

    @Override
    public void reset() {
        super.reset();
        startLoadTime = -1L;

    }
}
