// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.os.Handler;
import android.webkit.WebView;

/** The UI that AgentWeb shows for a page: the prompt before another app opens, the error page. */
public abstract class AbsAgentWebUIController {

    WebParentLayout mWebParentLayout;

    final void bindSupportWebParent(WebParentLayout webParentLayout) {
        this.mWebParentLayout = webParentLayout;
    }

    /** Asks whether url may open another app; the callback gets what = 1 (allow) or -1 (refuse). */
    public abstract void onOpenPagePrompt(WebView view, String url, Handler.Callback callback);

    public abstract void onMainFrameError(WebView view, int errorCode, String description, String failingUrl);

    /** Hides the error page, showing the page again. */
    public abstract void onShowMainFrame();
}
