package com.belnenex.browser.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.gm.webview.run.ScriptInjector;
import com.gm.webview.store.ScriptStore;
import com.just.agentweb.WebViewClient;
import com.belnenex.browser.ctrl.AppSettings;

/**
 * Web client of a browser web view that runs the user scripts matching each page: scripts that
 * run at document start when the page starts, the others when it has finished. Scripts reach the
 * app through the JS bridge jsBridgeName with the secret it was created with. Nothing runs while
 * scripts are switched off (debug setting).
 */
public class SdGmWebViewClient extends WebViewClient {
    protected final ScriptStore scriptStore;
    protected final String jsBridgeName;
    protected final String secret;

    public SdGmWebViewClient(ScriptStore scriptStore, String jsBridgeName, String secret) {
        this.scriptStore = scriptStore;
        this.jsBridgeName = jsBridgeName;
        this.secret = secret;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        runScripts(view, url, false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        runScripts(view, url, true);
    }

    protected void runScripts(WebView view, String url, boolean pageFinished) {
        if (!AppSettings.isScriptEnable(view.getContext())) {
            return;
        }
        ScriptInjector.runMatchingScripts(view, url, pageFinished, scriptStore, jsBridgeName, secret);
    }
}
