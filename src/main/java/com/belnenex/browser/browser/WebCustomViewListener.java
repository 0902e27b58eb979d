/*
 * Receives requests to show a page's full-screen custom view, with its orientation and callback,
 * and to hide it again.
 */
package com.belnenex.browser.browser;

import android.view.View;
import android.webkit.WebChromeClient;

public interface WebCustomViewListener {
    void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);
    void onHideCustomView();

}
