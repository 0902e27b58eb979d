/*
 * Operations a tab performs on its web engine: creating it, navigating and keeping history,
 * reading the current URL and title, and page lifecycle callbacks. It also covers JavaScript
 * calls, video sniffing, and per-page settings such as cache mode, user agent, font size, image
 * loading and no-trace mode. Messaging, bookmarks and back handling complete the set.
 */
package com.belnenex.browser.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belnenex.browser.media.VideoSnifferListener;
import com.belnenex.browser.storage.Bookmark;

public interface WebPresenterInterface {
    /**
     * Returns a presenter so that creation can end a builder chain, as
     * WebPresenterFactory.createAgentPresenter does.
     */
    WebPresenterInterface create(Activity activity, Fragment fragment);

    String[] getHitTestResult();

    View getWebView();

    void callJs(String js);

    void loadUrl(String url);

    void clearHistory();

    void reload();

    boolean goBack();

    boolean canGoForward();

    boolean canGoBack();

    boolean goForward();

    String getOriginalUrl();

    String getCurrUrl();

    String getCurrTitle();

    void onJsReady(String methodName, String jsFullTxt);

    void onPageStart(View view, String url);

    void onPageFinish(View view, String url);

    void onReceivedIcon(View view, Bitmap icon);

    void onProgressChanged(View view, int newProgress);

    void onReceiveTitle(View view, String title);

    boolean interceptUrl(String url, boolean client);

    void findVideoResources(String url, String title);

    void setVideoSnifferListener(VideoSnifferListener sniffer);

    void setCacheMode(int mode);

    void setNotTraceEnable(boolean yes);

    void setUserAgent(String userAgent);

    void setFontSize(int size);

    void postMessage(int what, final int x, final int y, final String url);

    void onPause();

    void onResume();

    void startSniffer();

    void onDestroy();

    void addToMainPage(String curUrl, String originalUrl, String title);

    void canSniffer(String url);

    void sendEmptyMessage(int show_url_download_dialog);

    void setLoadsImagesAutomatically(boolean yes);

    void requestFocusNodeHref(Message hrefMsg);

    Bookmark generateBookmark();

    boolean existsBlank();

    boolean onBack();
}
