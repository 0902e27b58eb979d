package com.belnenex.browser.browser;

import android.view.View;

/**
 * Load progress (0 to 100) of the visible tab.
 */
public interface ProgressChangeListener {
    void onProgressChanged(View view, int progress);
}
