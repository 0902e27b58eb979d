// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * The chrome client the project extends. AgentWeb sets it on the WebView and gives it its own
 * client as delegate: a call to super reaches AgentWeb's client (progress to the indicator).
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    private android.webkit.WebChromeClient mDelegate;

    public WebChromeClient() {
    }

    void setDelegate(android.webkit.WebChromeClient delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mDelegate != null) {
            mDelegate.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }
}
