/*
 * Callbacks that a tab's web view uses to reach its host: page start, progress, title, icon and
 * finish events; showing and hiding full-screen views; URL interception; posting messages; and
 * toggling the about:blank view. It also gives access to the browser and the current context.
 */
package com.belnenex.browser.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

public interface TabWebDelegate {
    IBrowser getBrowser();

    Context getCurrentContext();

    boolean interceptUrl(String url, boolean clickNative);

    void onFullScreen(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    void onHideFullScreen();

    void onPageFinish(View view, String url);

    void onPageStarted(View view, String url, Bitmap icon);

    void onProgressChanged(View view, int newProgress);

    void onReceivedIcon(View view, Bitmap icon);

    void onReceiveTitle(View view, String title);

    void postMessage(int what, int arg1, int anrg2, String obj);

    void setAboutBlankVisibility(boolean value);
}
