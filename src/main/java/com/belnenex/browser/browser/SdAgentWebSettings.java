package com.belnenex.browser.browser;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebListenerManager;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.doanload.SdDownLoadListener;

/**
 * Settings of a browser web view: the user's text zoom and user agent, no traces in stealth mode,
 * pages laid out at their width and zoomable, and downloads going through SdDownLoadListener
 * (blacklist check, "don't ask" check, then the download prompt).
 */
public class SdAgentWebSettings extends AbsAgentWebSettings {
    @Override
    protected void bindAgentWebSupport(AgentWeb agentWeb) {
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        super.toSetting(webView);
        Context context = webView.getContext();
        WebSettings settings = getWebSettings();

        settings.setTextZoom(AppSettings.getTextZoom(context));
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // The web view's own agent is kept as the base of the "Android" choice.
        String defaultUA = settings.getUserAgentString();
        if (defaultUA != null && !defaultUA.contains(com.belnenex.browser.ctrl.Constants.BrowserUA)) {
            AppSettings.saveDefaultUA(context, defaultUA);
        }
        settings.setUserAgentString(AppSettings.generateUA(context, null));

        // Stealth: nothing of the page is kept.
        boolean stealth = AppSettings.isStealth(context);
        settings.setDatabaseEnabled(!stealth);
        settings.setAppCacheEnabled(!stealth);
        return this;
    }

    /**
     * Every download a page starts goes to SdDownLoadListener, whatever listener is offered.
     */
    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        Activity activity = findActivity(webView.getContext());
        if (activity != null) {
            downloadListener = new SdDownLoadListener(activity);
        }
        return super.setDownloader(webView, downloadListener);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
