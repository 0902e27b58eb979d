/*
 * Applies the browser's WebView configuration on top of the AgentWeb defaults. Once the base class
 * has set up the view, this class blocks network images, applies the user's text zoom, turns off
 * extra windows and script-opened windows, and prefers cached content. It also requires a tap
 * before media plays unless autoPlayVideo is set, and turns off file access.
 */
package com.belnenex.browser.browser;

import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.belnenex.browser.ctrl.AppSettings;

public class SniffingWebSettings extends AbsAgentWebSettings {
    private final String TAG = "SdWebSetting";
    /**
     * 是否允许自动播放视频
     */
    boolean autoPlayVideo = false;
    /**
     * Holds the AgentWeb instance that the library passes to bindAgentWebSupport.
     */
    AgentWeb mAgentWeb;

    public SniffingWebSettings() {
    }

    @Override
    protected void bindAgentWebSupport(AgentWeb agentWeb) {
        this.mAgentWeb = agentWeb;
    }


    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // The base settings must run first, because every call below overrides a default that the
        // base class may have set.
        super.toSetting(webView);

        getWebSettings().setBlockNetworkImage(true);

        // The text zoom percentage comes from the app settings, read through the WebView's own
        // context.
        getWebSettings().setTextZoom(AppSettings.getTextZoom(webView.getContext()));
        // Wide viewport plus overview mode lays pages out at their declared width and then zooms
        // out so the whole page fits the screen.
        getWebSettings().setLoadWithOverviewMode(true);
        getWebSettings().setUseWideViewPort(true);

        //不允许webview view打开相关页面
        getWebSettings().setSupportMultipleWindows(false);
        getWebSettings().setAllowUniversalAccessFromFileURLs(false);

        //禁止 js 自动打开窗口
        getWebSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        // 1: LOAD_CACHE_ELSE_NETWORK
        getWebSettings().setCacheMode(1);

        //视频播放需要自己点击
        //如果设置为false，可以帮助网页实现自动播放效果
        getWebSettings().setMediaPlaybackRequiresUserGesture(!autoPlayVideo);

        //不允许密码缓存
        getWebSettings().setSavePassword(false);

        // Pinch zoom stays on, while the next line hides the on-screen zoom buttons.
        getWebSettings().setBuiltInZoomControls(true);
        getWebSettings().setDisplayZoomControls(false);

        getWebSettings().setAllowFileAccess(false);

        //禁止 file 协议页面访问其他文件或任意来源
        getWebSettings().setAllowFileAccessFromFileURLs(false);
        getWebSettings().setAllowUniversalAccessFromFileURLs(false);

        // Returns this object so the caller can keep chaining setting calls.
        return this;
    }


}
