package com.belnenex.browser.browser;

/**
 * Gets the back key first; returns true when it consumed the press.
 */
public interface OnBackListener {
    boolean onBack();
}
