package com.belnenex.browser.browser;

import android.text.TextUtils;
import android.webkit.WebView;

import com.gm.webview.store.ScriptStore;
import com.just.agentweb.WebChromeClient;

/**
 * Chrome client of a browser web view that takes part in running the user scripts: it keeps what
 * it has seen of the current page (the scripts themselves run from SdGmWebViewClient, which gets
 * the same store, bridge name and secret). pageChange() starts a new page; checkHtmlCode tells
 * whether the page's html is there and has changed since the last check.
 */
public class GmWebChromeClient extends WebChromeClient {
    private String lastHtmlCode;

    public GmWebChromeClient(ScriptStore scriptStore, String jsBridgeName, String secret) {
    }

    /**
     * A new page started loading: what was seen of the previous one is dropped.
     */
    public void pageChange() {
        lastHtmlCode = null;
    }

    /**
     * Records the page's html; true when it is not empty and differs from the last one recorded
     * (false means: not there yet or unchanged, check again later).
     */
    public boolean checkHtmlCode(WebView view, String htmlCode) {
        if (TextUtils.isEmpty(htmlCode) || htmlCode.equals(lastHtmlCode)) {
            return false;
        }
        lastHtmlCode = htmlCode;
        return true;
    }
}
