package com.belnenex.browser.browser;

/**
 * Page start and finish of the visible tab.
 */
public interface OnWebPageChangeListener {
    void onPageStart(String url);

    void onPageFinish(String url);
}
