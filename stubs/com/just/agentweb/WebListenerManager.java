// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

/** Settings that also pick the WebView's download listener; AgentWeb calls this after toSetting. */
public interface WebListenerManager {

    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
