/*
 * Base for ad items parsed from server JSON. Subclasses supply the data getters, while SdAdList
 * sets the inflated view when it is missing and render reuses it.
 */
package com.cytetor;

import android.view.View;

public abstract class SdAdTemp {
    public static final int TYPE_IMG = 0;
    public static final int TYPE_VIDEO = 1;

    private View adView;

    public abstract int getAdType();

    public abstract String getResPath();

    public abstract String getAdTitle();

    public abstract String getAdFrom();

    public abstract String getJumpUrl();

    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

}
