/*
 * Forwards navigation requests (URL, reload, back, forward, scroll to top or bottom) to a single
 * TabWebFragment. With no fragment, the queries return "" or false and the actions do nothing.
 */
package com.belnenex.browser.helper;

import com.belnenex.browser.fragment.TabWebFragment;

/**
 * 用来操作web界面的代理
 */
public class BrowserHelper {

    /**
     * Supplied at construction and may be null, which every method checks.
     */
    private TabWebFragment mTabWebFragment;


    public BrowserHelper(TabWebFragment fragment) {
        this.mTabWebFragment = fragment;
    }

    public String getCurrUrl() {
        if (mTabWebFragment != null) {
            return mTabWebFragment.getWebUrl();
        }

        // Empty string, not null, when there is no fragment.
        return "";

    }

    public void reload() {
        if (mTabWebFragment != null) {
            mTabWebFragment.reload();
        }
    }

    public boolean canGoback() {
        if (mTabWebFragment != null) {
            return mTabWebFragment.canGoBack();
        }

        return false;
    }

    public boolean canGoforward() {
        if (mTabWebFragment != null) {
            return mTabWebFragment.canGoForward();
        }

        return false;
    }

    public void goBack() {
        if (mTabWebFragment != null) {
            mTabWebFragment.goBack();
        }
    }

    public void goForward() {
        if (mTabWebFragment != null) {
            mTabWebFragment.goForward();
        }
    }

    public void goToTop() {
        if (mTabWebFragment != null) {
            mTabWebFragment.goToTop();
        }
    }

    public void goToBottom() {
        if (mTabWebFragment != null) {
            mTabWebFragment.goToBottom();
        }
    }

}
