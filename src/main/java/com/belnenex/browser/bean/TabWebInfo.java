package com.belnenex.browser.bean;

import android.graphics.Bitmap;

/**
 * One row of the tab list: a snapshot of a tab's title, url and favicon, keyed by the tab
 * fragment's tag.
 */
public class TabWebInfo {
    private String title;
    private String url;
    private Bitmap favicon;
    private String fragmentTag;

    public TabWebInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getFavicon() {
        return favicon;
    }

    public void setFavicon(Bitmap favicon) {
        this.favicon = favicon;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }
}
