// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One WebView put into a parent view, with its settings, clients, JS interfaces, progress
 * indicator and UI controller. Built with AgentWeb.with(...)...createAgentWeb().ready().go(url).
 */
public final class AgentWeb {

    private final Activity mActivity;
    private final WebView mWebView;
    private final WebParentLayout mParentLayout;
    private final WebIndicator mIndicator;
    private final IAgentWebSettings mSettings;
    private final WebChromeClient mWebChromeClient;

    private final WebCreator mWebCreator = new WebCreator();
    private final UrlLoader mUrlLoader = new UrlLoader();
    private final JsInterfaceHolder mJsInterfaceHolder = new JsInterfaceHolder();
    private final JsAccessEntrace mJsAccessEntrace = new JsAccessEntrace();
    private final WebLifeCycle mWebLifeCycle = new WebLifeCycle();
    private final IndicatorController mIndicatorController = new IndicatorController();

    private AgentWeb(AgentBuilder b) {
        mActivity = b.mActivity;
        mWebView = b.mWebView != null ? b.mWebView : new WebView(mActivity);
        mWebChromeClient = b.mWebChromeClient;
        mSettings = b.mSettings != null ? b.mSettings : new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
            }
        };
        AbsAgentWebUIController controller = b.mController != null ? b.mController : new AgentWebUIControllerImplBase();

        if (b.mUseIndicator) {
            mIndicator = new WebIndicator(mActivity);
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator = null;
        }
        mParentLayout = new WebParentLayout(mActivity, mWebView, mIndicator, controller);
        controller.bindSupportWebParent(mParentLayout);
        if (b.mParent != null) {
            if (b.mLayoutParams != null) {
                b.mParent.addView(mParentLayout, b.mLayoutParams);
            } else {
                b.mParent.addView(mParentLayout);
            }
        }

        // Settings first, then the download listener the settings give.
        if (mSettings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) mSettings).bindAgentWeb(this);
        }
        mSettings.toSetting(mWebView);
        if (mSettings instanceof WebListenerManager) {
            ((WebListenerManager) mSettings).setDownloader(mWebView, null);
        }

        // The project's clients go on the WebView; AgentWeb's own clients are their delegates.
        android.webkit.WebChromeClient defaultChrome = new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mIndicatorController.progress(newProgress);
            }
        };
        if (mWebChromeClient != null) {
            mWebChromeClient.setDelegate(defaultChrome);
            mWebView.setWebChromeClient(mWebChromeClient);
        } else {
            mWebView.setWebChromeClient(defaultChrome);
        }
        DefaultWebClient defaultClient = new DefaultWebClient(mActivity, controller, b.mOpenOtherPageWays);
        if (b.mWebViewClient != null) {
            b.mWebViewClient.setDelegate(defaultClient);
            mWebView.setWebViewClient(b.mWebViewClient);
        } else {
            mWebView.setWebViewClient(defaultClient);
        }

        for (Map.Entry<String, Object> e : b.mJavaObjects.entrySet()) {
            mJsInterfaceHolder.addJavaObject(e.getKey(), e.getValue());
        }
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public UrlLoader getUrlLoader() {
        return mUrlLoader;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return mJsAccessEntrace;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public IndicatorController getIndicatorController() {
        return mIndicatorController;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return mSettings;
    }

    /** The project's chrome client, or null when none was given. */
    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public final class WebCreator {
        public WebView getWebView() {
            return mWebView;
        }
    }

    public final class UrlLoader {
        public void loadUrl(String url) {
            mWebView.loadUrl(url);
        }
    }

    public final class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            mWebView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public final class JsAccessEntrace {
        public void callJs(final String js) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        callJs(js);
                    }
                });
                return;
            }
            mWebView.evaluateJavascript(js, null);
        }

        /** Calls method(params...) in the page, each parameter as a JS string. */
        public void quickCallJs(String method, String... params) {
            StringBuilder sb = new StringBuilder(method).append('(');
            for (int i = 0; params != null && i < params.length; i++) {
                if (i > 0) sb.append(',');
                String p = params[i] == null ? "" : params[i];
                sb.append('\'').append(p.replace("\\", "\\\\").replace("'", "\\'")).append('\'');
            }
            callJs(sb.append(')').toString());
        }
    }

    public final class WebLifeCycle {
        public void onResume() {
            mWebView.onResume();
            mWebView.resumeTimers();
        }

        // pauseTimers would stop the timers of every WebView in the app (other tabs too), so only this one pauses.
        public void onPause() {
            mWebView.onPause();
        }

        public void onDestroy() {
            mWebView.stopLoading();
            ViewGroup parent = (ViewGroup) mParentLayout.getParent();
            if (parent != null) {
                parent.removeView(mParentLayout);
            }
            mParentLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public final class IndicatorController {
        /** The progress bar over the page, or null when it has none; visible while a page loads. */
        public WebIndicator offerIndicator() {
            return mIndicator;
        }

        void progress(int newProgress) {
            if (mIndicator == null) return;
            if (newProgress == 0) {
                mIndicator.reset();
            } else if (newProgress < 95) {
                mIndicator.show();
                mIndicator.setProgress(newProgress);
            } else {
                mIndicator.setProgress(newProgress);
                mIndicator.hide();
            }
        }
    }

    public static final class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private boolean mUseIndicator;
        private IAgentWebSettings mSettings;
        private AbsAgentWebUIController mController;
        private WebChromeClient mWebChromeClient;
        private WebViewClient mWebViewClient;
        private DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays;
        private WebView mWebView;
        private final Map<String, Object> mJavaObjects = new LinkedHashMap<>();

        private AgentBuilder(Activity activity) {
            this.mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.mParent = parent;
            this.mLayoutParams = lp;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            this.mUseIndicator = true;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.mSettings = settings;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AbsAgentWebUIController controller) {
            this.mController = controller;
            return this;
        }

        public AgentBuilder addJavascriptInterface(String name, Object object) {
            mJavaObjects.put(name, object);
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            this.mWebChromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            this.mWebViewClient = client;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.mOpenOtherPageWays = ways;
            return this;
        }

        /** The stand-in asks no permissions for pages, so the interceptor is never consulted. */
        public AgentBuilder setPermissionInterceptor(PermissionInterceptor interceptor) {
            return this;
        }

        public AgentBuilder setWebView(WebView webView) {
            this.mWebView = webView;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        private PreAgentWeb(AgentWeb agentWeb) {
            this.mAgentWeb = agentWeb;
        }

        /**
         * In the library, ready() is where AgentWeb applies its settings, clients and JS
         * interfaces. In this stub that setup has already run in the AgentWeb constructor during
         * createAgentWeb(), so ready() does nothing and returns this unchanged.
         */
        public PreAgentWeb ready() {
            return this;
        }

        /** Loads url (when not empty) and gives the AgentWeb. */
        public AgentWeb go(String url) {
            if (!TextUtils.isEmpty(url)) {
                mAgentWeb.getUrlLoader().loadUrl(url);
            }
            return mAgentWeb;
        }

        public AgentWeb get() {
            return mAgentWeb;
        }
    }
}
