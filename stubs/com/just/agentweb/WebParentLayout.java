// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The frame AgentWeb puts into the given parent: the WebView, the indicator on top, the error page. */
class WebParentLayout extends FrameLayout {

    final WebView mWebView;
    final AbsAgentWebUIController mController;
    private TextView mErrorView;

    WebParentLayout(Context context, WebView webView, WebIndicator indicator, AbsAgentWebUIController controller) {
        super(context);
        this.mWebView = webView;
        this.mController = controller;
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (indicator != null) {
            int height = (int) (3 * context.getResources().getDisplayMetrics().density);
            addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
    }

    /** Shows the error page over the WebView; a tap on it loads the page again. */
    void showErrorView() {
        if (mErrorView == null) {
            mErrorView = new TextView(getContext());
            mErrorView.setText("出错啦！点击空白处刷新");
            mErrorView.setGravity(Gravity.CENTER);
            mErrorView.setBackgroundColor(Color.WHITE);
            mErrorView.setTextColor(Color.DKGRAY);
            mErrorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
            addView(mErrorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.bringToFront();
    }

    void hideErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }
}
