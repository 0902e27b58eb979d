// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

public class AgentWebUIControllerImplBase extends AbsAgentWebUIController {

    @Override
    public void onOpenPagePrompt(WebView view, String url, final Handler.Callback callback) {
        String[] app = AgentWebUtils.queryActivies(view.getContext(), url);
        String name = app == null ? "" : app[1];
        new AlertDialog.Builder(view.getContext())
                .setTitle("提示")
                .setMessage("网页请求前往\"" + name + "\",是否允许?")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.handleMessage(Message.obtain(null, 1));
                    }
                })
                .setNegativeButton("禁止", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.handleMessage(Message.obtain(null, -1));
                    }
                })
                .show();
    }

    @Override
    public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
        if (mWebParentLayout != null) {
            mWebParentLayout.showErrorView();
        }
    }

    @Override
    public void onShowMainFrame() {
        if (mWebParentLayout != null) {
            mWebParentLayout.hideErrorView();
        }
    }
}
