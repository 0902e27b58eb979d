// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * The web client the project extends. AgentWeb sets it on the WebView and gives it its
 * DefaultWebClient as delegate: a call to super reaches it (links to other apps, error page).
 */
public class WebViewClient extends android.webkit.WebViewClient {

    private android.webkit.WebViewClient mDelegate;

    public WebViewClient() {
    }

    void setDelegate(android.webkit.WebViewClient delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (mDelegate != null) {
            return mDelegate.shouldOverrideUrlLoading(view, request);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mDelegate != null) {
            return mDelegate.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mDelegate != null) {
            mDelegate.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mDelegate != null) {
            mDelegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    // The WebView's newer onReceivedError(view, request, error) comes here for the main frame.
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mDelegate != null) {
            mDelegate.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
