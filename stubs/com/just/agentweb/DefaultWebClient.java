// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * AgentWeb's own web client (the delegate of the project's client): pages load in the WebView,
 * a link that only another app can open is refused (DISALLOW) or, after the UI controller's
 * prompt says yes (ASK), opened in that app; a failed main frame shows the error page.
 */
public class DefaultWebClient extends android.webkit.WebViewClient {

    public enum OpenOtherPageWays {
        ASK, DISALLOW
    }

    private final Activity mActivity;
    private final AbsAgentWebUIController mController;
    private final OpenOtherPageWays mWays;
    private boolean mMainFrameFailed;

    DefaultWebClient(Activity activity, AbsAgentWebUIController controller, OpenOtherPageWays ways) {
        this.mActivity = activity;
        this.mController = controller;
        this.mWays = ways == null ? OpenOtherPageWays.ASK : ways;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || isWebScheme(url)) {
            return false;
        }
        if (mWays == OpenOtherPageWays.DISALLOW) {
            return true;
        }
        final Intent intent = AgentWebUtils.toIntent(url);
        if (intent == null || AgentWebUtils.queryActivies(mActivity, url) == null) {
            return true;
        }
        mController.onOpenPagePrompt(view, url, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        return true;
    }

    static boolean isWebScheme(String url) {
        String u = url.toLowerCase();
        return u.startsWith("http:") || u.startsWith("https:") || u.startsWith("file:") || u.startsWith("about:")
                || u.startsWith("data:") || u.startsWith("javascript:") || u.startsWith("blob:");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mMainFrameFailed = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mMainFrameFailed = true;
        mController.onMainFrameError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!mMainFrameFailed) {
            mController.onShowMainFrame();
        }
    }
}
