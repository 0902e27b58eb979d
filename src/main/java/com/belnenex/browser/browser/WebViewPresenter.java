/*
 * Creates one AgentWeb-hosted GmWebView for a browser tab and relays its page, title, icon,
 * progress, fullscreen and URL-interception events to a TabWebDelegate. The fluent setters only
 * store configuration, and create() reads it, so they must be called before create(). After
 * create(), the public methods act on mAgentWeb, and each of them does nothing or returns null or
 * false while it is still null. Page JavaScript calls back through AndroidInterface, registered as
 * "SdGmBrowser", and the presenter moves that work onto its Handler. The Handler also times the
 * page-change checks that run between page start and page finish.
 */
package com.belnenex.browser.browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.base.utils.DebugLog;
import com.belnenex.browser.reader.ReaderConstants;
import com.gm.webview.run.WebViewGmApi;
import com.gm.webview.store.ScriptStore;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.media.VideoSnifferListener;
import com.belnenex.browser.media.VideoUrl;
import com.belnenex.browser.reader.ReaderViewDelegate;
import com.belnenex.browser.storage.Bookmark;
import com.belnenex.browser.ui.GmWebView;
import com.belnenex.browser.ui.SdAgentWebUIController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewPresenter {
    private final static String TAG = "WebPresenter";

    /**
     * Null until create() has run. Every public method checks it before touching the WebView.
     */
    AgentWeb mAgentWeb;

    /**
     * Receives sniffing results. It is only called from Runnables posted to the handler, so it is
     * invoked on the handler's thread.
     */
    VideoSnifferListener videoSnifferListener;
    DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    PermissionInterceptor permissionInterceptor;

    /**
     * If this is still null when create() runs, an SdAgentWebSettings is built and stored here
     * instead.
     */
    IAgentWebSettings webSettings;
    /**
     * create() loads this only when it is non-empty, so changing it after create() has no effect.
     */
    String startUrl;
    TabWebDelegate tabWebDelegate;
    /**
     * Set only when the tab delegate also implements ReaderViewDelegate. Reader enter and exit
     * messages from the page go to this object.
     */
    ReaderViewDelegate readerViewDelegate;

    /**
     * Container and layout params passed to AgentWeb's builder in create(). The WebView is
     * attached there.
     */
    ViewGroup parent;
    ViewGroup.LayoutParams lp;
    View.OnLongClickListener longClickListener;
    GmWebView.MyWebViewOnScrollChangeListener webScrollListener;


    public WebViewPresenter setUrl(String url) {
        startUrl = url;
        return this;
    }

    // true不保存历史数据
    public void setNotTraceEnable(boolean notTrace) {
        // Works only after create(). Passing true turns off the WebSettings database and AppCache,
        // and passing false turns them back on.
        if (mAgentWeb != null) {
            // 关闭网络数据库和AppCache缓存
            mAgentWeb.getAgentWebSettings().getWebSettings().setDatabaseEnabled(!notTrace);
            mAgentWeb.getAgentWebSettings().getWebSettings().setAppCacheEnabled(!notTrace);
        }
    }

    public WebViewPresenter setTabWebDelegate(TabWebDelegate tabWebDelegate) {
        this.tabWebDelegate = tabWebDelegate;
        // isInstance returns false for null, so a null delegate leaves readerViewDelegate
        // unchanged.
        if( ReaderViewDelegate.class.isInstance(tabWebDelegate)) {
            this.readerViewDelegate = (ReaderViewDelegate)tabWebDelegate;
        }
        return this;
    }

    public WebViewPresenter setAgentWebParent( ViewGroup parent, ViewGroup.LayoutParams lp) {
        this.parent = parent;
        this.lp = lp;
        return this;
    }

    public WebViewPresenter setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    public WebViewPresenter setOnWebScrollListener(GmWebView.MyWebViewOnScrollChangeListener scrollListener) {
        this.webScrollListener = scrollListener;
        return this;
    }

    public WebViewPresenter setWebSettings(IAgentWebSettings settings) {
        this.webSettings = settings;
        return this;
    }
    public WebViewPresenter setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
        this.openOtherPageWays = openOtherPageWays;
        return this;
    }
    public WebViewPresenter setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
        this.permissionInterceptor = permissionInterceptor;
        return this;
    }

    /**
     * Returns null and builds nothing when both arguments are null. When both are given, the
     * Fragment wins for both the builder and the Context. Each call builds a fresh GmWebView and
     * AgentWeb and replaces mAgentWeb.
     */
    public WebViewPresenter create(Activity activity, Fragment fragment) {
        if (activity == null && fragment == null)
            return null;
        AgentWeb.AgentBuilder ab;
        if (fragment != null)
            ab = AgentWeb.with(fragment);
        else
            ab = AgentWeb.with(activity);
        if (webSettings == null)
            webSettings = new SdAgentWebSettings();

        // The Context used for the GmWebView and the script store comes from the fragment whenever
        // a fragment was supplied.
        Context context = fragment == null ? activity : fragment.getContext();
        GmWebView webView = new GmWebView(context);
        if( longClickListener != null) {
            webView.setOnLongClickListener(longClickListener);
        }
        if(webScrollListener != null)
            webView.setMyOnScrollChangeListener(webScrollListener);

        // One random value per create() call is given to the chrome client, the WebViewGmApi
        // bridge and the web view client. All three therefore share the same string for this
        // WebView.
        String secret = UUID.randomUUID().toString();
        GmWebChromeClient gmWebChromeClient = new SdGmWebChromeClient(MyApplication.getInstances(context).getScriptStore(), "WebViewGM", secret, this);
        // The same ScriptStore instance and bridge name "WebViewGM" are given to the JavaScript
        // interface, the chrome client and the web view client. Those two clients are the
        // subclasses defined below, so their callbacks reach this presenter.
        AgentWeb.PreAgentWeb preAgentWeb = ab
                .setAgentWebParent(parent, lp)
                .useDefaultIndicator()
                .setAgentWebWebSettings(webSettings)
                .setAgentWebUIController(new SdAgentWebUIController())
                .addJavascriptInterface("WebViewGM", new WebViewGmApi(webView, MyApplication.getInstances(context).getScriptStore(), secret))
                .setWebChromeClient(gmWebChromeClient)
                .setWebViewClient(new SdGmWebViewClient2(MyApplication.getInstances(context).getScriptStore(), "WebViewGM", secret, this))
                .setOpenOtherPageWays(openOtherPageWays)
                .setPermissionInterceptor(permissionInterceptor)
                .setWebView(webView)
                .createAgentWeb()
                .ready();
        // go(startUrl) loads the page right away, while get() only returns the AgentWeb with
        // nothing loaded.
        if (!TextUtils.isEmpty(startUrl)) {
            setAgentWeb(preAgentWeb.go(startUrl));
        } else {
            setAgentWeb(preAgentWeb.get());
        }
        return this;
    }

    public void setVideoSnifferListener(VideoSnifferListener sniffer) {
        videoSnifferListener = sniffer;
    }

    /**
     * Registers the "SdGmBrowser" JavaScript object right after mAgentWeb is assigned. Its calls
     * come back through AndroidInterface into this presenter.
     */
    private void setAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
        mAgentWeb.getJsInterfaceHolder().addJavaObject("SdGmBrowser", new AndroidInterface(this));
    }



    private void setJsFile( String fileName) {
    }

    /**
     * Builds the bookmark from the WebView's current URL and title, and returns null before
     * create().
     */
    public Bookmark generateBookmark() {
        if( mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            return new Bookmark(webView.getUrl(), webView.getTitle());
        }
        return null;
    }
    /**
     * Stops any load in progress first, so the new URL does not race with the page being loaded.
     */
    public void loadUrl (String url) {
        if(mAgentWeb != null ) {
            mAgentWeb.getWebCreator().getWebView().stopLoading();
            mAgentWeb.getUrlLoader().loadUrl(url);
        }
    }
    public void stopLoading() {
        if(mAgentWeb != null)
            mAgentWeb.getWebCreator().getWebView().stopLoading();
    }

    public void clearHistory() {
        if(mAgentWeb != null)
            mAgentWeb.getWebCreator().getWebView().clearHistory();
    }

    /**
     * Does the same as callJs: the string is passed unchanged to AgentWeb's callJs.
     */
    public void executeJavascript (String js) {
        if(mAgentWeb!=null) {
            mAgentWeb.getJsAccessEntrace().callJs(js);
        }
    }

    /**
     * Asks AgentWeb to call a page-side JavaScript function by name, with no arguments.
     */
    public void quickCallJs( String method) {
        if(mAgentWeb !=null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs(method);
        }
    }

    public void callJs(String js) {
        if(mAgentWeb !=null) {
            mAgentWeb.getJsAccessEntrace().callJs(js);
        }
    }

    /**
     * Delayed message used as a page-change check timer. onPageStarted schedules it,
     * checkHtmlChange reschedules it, and onPageFinish cancels it.
     */
    final int MSG_GET_HTML_CODE = 101;

    /**
     * Runs on the handler thread because it is reached from a JavaScript bridge call. Only the
     * reader enter and exit codes are acted on, and they become setReaderState(true) or
     * setReaderState(false). Any other code is ignored, as is every code when no reader delegate
     * is set.
     */
    private void sendEmptyMessage(int message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(message == ReaderConstants.MSG_ENTER_READER_STATE) {
                    if (readerViewDelegate != null)
                        readerViewDelegate.setReaderState(true);

                }else if (message == ReaderConstants.MSG_EXIT_READER_STATE) {
                    if (readerViewDelegate != null)
                        readerViewDelegate.setReaderState(false);
                }
            }
        });
    }
    private void postMessage(int message, int arg1, int arg2, String obj) {
    }

    /**
     * Skipped when no listener is set. Otherwise the page URL is handed to the listener on the
     * handler thread.
     */
    private void canSniffer(String url) {
        if( videoSnifferListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoSnifferListener.canSniffer(url);
                }
            });
        }
    }

    /**
     * Calls the page-side JavaScript function "sniffer2". Results arrive later through
     * findVideoResources2 on the bridge.
     */
    public void startSniffer() {
        if(mAgentWeb !=null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("sniffer2");
        }

    }

    /**
     * The JSON must have both a "video" and an "optimal" array. For example,
     * {"video":["a.mp4","b.mp4"],"optimal":["b.mp4"]} from page P gives two VideoUrl objects
     * paired with P and an optimal list ["b.mp4"]. A missing key or malformed JSON reaches the
     * catch block, and the listener then gets onSnifferFinish(null, null).
     */
    private void findVideoResources(String url, String jsonString) {
        DebugLog.i(TAG, "find video resources: " + jsonString);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray videoUrls = jsonObject.getJSONArray("video");
                    JSONArray optimalUrl = jsonObject.getJSONArray("optimal");

                    List<VideoUrl> vs = new ArrayList<>();
                    for (int i = 0; i < videoUrls.length(); i++) {
                        VideoUrl vu = new VideoUrl(url, videoUrls.optString(i));
                        vs.add(vu);
                    }
                    ArrayList<String> opt = new ArrayList<>();
                    for (int j = 0; j < optimalUrl.length(); j++) {
                        String v = optimalUrl.optString(j);
                        opt.add(v);

                    }
                    if( videoSnifferListener != null)
                        videoSnifferListener.onSnifferFinish(vs, opt);
                } catch (JSONException e) {
                    if( videoSnifferListener != null)
                        videoSnifferListener.onSnifferFinish(null, null);
                }
            }
        });
    }

    public AgentWeb getAgentWeb() {
        return mAgentWeb;
    }
    public WebView getWebView( ) {
        if (mAgentWeb != null)
            return mAgentWeb.getWebCreator().getWebView();
        return null;
    }
    public String getCurrUrl() {
        if (mAgentWeb != null)
            return mAgentWeb.getWebCreator().getWebView().getUrl();
        return null;
    }
    public String getCurrTitle() {
        if (mAgentWeb != null)
            return mAgentWeb.getWebCreator().getWebView().getTitle();
        return null;
    }
    public Bitmap getCurrFavicon( ) {
        if (mAgentWeb != null)
            return mAgentWeb.getWebCreator().getWebView().getFavicon();
        return null;
    }


    public void reload() {
        if( mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().stopLoading();
            mAgentWeb.getWebCreator().getWebView().reload();
        }
    }

    /**
     * An empty or null ua is replaced with AppSettings.generateUA for the delegate's context, so
     * that path needs tabWebDelegate to be set. The page reloads only when the agent string
     * actually changes. Setting the same value twice therefore reloads once at most.
     */
    public void setUserAgent( String ua) {
        if(TextUtils.isEmpty(ua))
            ua = AppSettings.generateUA(tabWebDelegate.getCurrentContext(), null);
        if(mAgentWeb != null) {
            String old = mAgentWeb.getAgentWebSettings().getWebSettings().getUserAgentString();
            if( !ua.equals(old)) {
                mAgentWeb.getAgentWebSettings().getWebSettings().setUserAgentString(ua);
                WebView webView = mAgentWeb.getWebCreator().getWebView();
                webView.reload();
            }
        }
    }

    /**
     * Returns false when no delegate is set, which lets every request through. stopLoad is true
     * for navigations and false for subresource requests.
     */
    private boolean interceptUrl(String url, boolean stopLoad) {
        return (tabWebDelegate != null) && (tabWebDelegate.interceptUrl(url, stopLoad));
    }
    /**
     * Needs both tabWebDelegate and mAgentWeb. The bundled blank asset page turns on the
     * delegate's about-blank view, and any other URL turns it off.
     */
    private void onPageStarted( WebView view, String url, Bitmap favicon) {
        tabWebDelegate.onPageStarted(view, url, favicon);
        if("file:///android_asset/html/about_blank.html".equals(url)){
            tabWebDelegate.setAboutBlankVisibility(true);
        }else{
            tabWebDelegate.setAboutBlankVisibility(false);
        }

        // Only a GmWebChromeClient is told about the page change. Other chrome clients are
        // skipped.
        WebChromeClient chrome = mAgentWeb.getWebChromeClient();
        if( (chrome != null) && GmWebChromeClient.class.isInstance(chrome)) {
            ((GmWebChromeClient)chrome).pageChange();
        }

        // Starts the page-change check timer 100 ms after the page starts loading.
        handler.sendEmptyMessageDelayed(MSG_GET_HTML_CODE, 100);
    }
    private void onPageFinish(WebView view, String url) {
        // Cancels any pending check timer before telling the delegate, so no check stays scheduled
        // after the load has finished.
        handler.removeMessages(MSG_GET_HTML_CODE);
        tabWebDelegate.onPageFinish(view, url);
    }
    private void checkHtmlChange( String htmlCode) {
        if( !TextUtils.isEmpty(htmlCode) ) {
            String tmp = htmlCode.length() > 500 ? htmlCode.substring(0, 500) : htmlCode;
            tmp.replace("  ", "").replace("\n\n", "\n");
        }
        // Runs on the handler thread, cancels the pending timer, and then lets the
        // GmWebChromeClient compare the HTML. When checkHtmlCode returns false, the timer is
        // scheduled again 300 ms later. A page that keeps reporting no change is therefore
        // rechecked every 300 ms until onPageFinish cancels the timer.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeMessages(MSG_GET_HTML_CODE);
                WebChromeClient webChromeClient = mAgentWeb.getWebChromeClient();
                boolean ret = false;
                if( webChromeClient != null && GmWebChromeClient.class.isInstance(webChromeClient)) {
                    ret = ((GmWebChromeClient)webChromeClient).checkHtmlCode(mAgentWeb.getWebCreator().getWebView(), htmlCode);
                    // 页面内容未变化时稍后再检查
                    if(ret == false)
                        handler.sendEmptyMessageDelayed(MSG_GET_HTML_CODE, 300);
                }
            }
        });
    }

    /**
     * Waits 500 ms, then calls methodName in the page with one empty-string argument. Nothing runs
     * if methodName is empty or create() has not run. The tag argument is not used.
     */
    private void onJsReady(String str, String methodName){
        if(mAgentWeb != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(methodName))
                        mAgentWeb.getJsAccessEntrace().quickCallJs(methodName, "");
                }
            }, 500);
        }
    }

    /**
     * Moved onto the handler thread before using the browser. The request is dropped when the
     * delegate has no browser.
     */
    private void addToMainPage(String title, final String url, String iconUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IBrowser browser = tabWebDelegate.getBrowser();
                if(browser != null)
                    browser.addToMainPage(title, url, iconUrl);
            }
        });
    }

    /**
     * Sent straight through to the delegate on the chrome client's callback thread.
     */
    public void onProgressChanged( WebView view, int newProgress) {
        tabWebDelegate.onProgressChanged(view, newProgress);
    }
    private void onReceiveTitle(WebView view, String title) {
        tabWebDelegate.onReceiveTitle(view, title);
    }
    private void onReceivedIcon(WebView view, Bitmap icon) {
        tabWebDelegate.onReceivedIcon(view, icon);
    }
    /**
     * Passes -1 as the requested orientation because onShowCustomView supplies none.
     */
    private void onFullScreen(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
        tabWebDelegate.onFullScreen(view, -1, callback);
    }
    public void onFullScreen(View view, int requestedOrientation, android.webkit.WebChromeClient.CustomViewCallback callback) {
        tabWebDelegate.onFullScreen(view, requestedOrientation, callback);
    }
    private void onHideFullScreen() {
        tabWebDelegate.onHideFullScreen();
    }


    /**
     * The value is a text zoom percentage: 100 is normal size, and 150 draws text at one and a
     * half times that size.
     */
    public void setFontSize(int textSize) {
        if(mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            WebSettings webSettings = webView.getSettings();
            webSettings.setTextZoom(textSize);
        }
    }

    public boolean canGoBack() {
        if (mAgentWeb == null)
            return false;
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if(BuildConfig.isNezha) {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if(backForwardList.getSize() > 0 ) {
                int acount = backForwardList.getSize();
                for(int i= 0;i < acount; i++) {
                    WebHistoryItem wbi = backForwardList.getItemAtIndex(i);
                    if(wbi.getUrl().equals("file:///android_asset/html/about_blank.html")) {
                        return false;
                    }
                }
            }
        }
        if (webView.canGoBack())
            return true;
        if(!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().startsWith("http")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the back press was handled. The order of checks matters: history
     * navigation comes first, then stopping a load in progress, then the http-page case.
     */
    public boolean onBack() {
        if (mAgentWeb == null)
            return false;
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (webView.canGoBack()) {
            // When isNezha is set and any history entry is the blank asset page, the history is
            // cleared and the press is left unhandled instead of going back.
            if(BuildConfig.isNezha) {
                WebBackForwardList backForwardList = webView.copyBackForwardList();
                if(backForwardList.getSize() > 0 ) {
                    int acount = backForwardList.getSize();
                    for(int i= 0;i < acount; i++) {
                        WebHistoryItem wbi = backForwardList.getItemAtIndex(i);
                        if(wbi.getUrl().equals("file:///android_asset/html/about_blank.html")) {
                            webView.clearHistory();
                            return false;
                        }
                    }
                }
            }
            webView.stopLoading();
            webView.goBack();
            return true;
        }else {
            // 正在加载时，返回键先停止加载
            if (View.class.isInstance(mAgentWeb.getIndicatorController().offerIndicator())) {
                View progress = (View) mAgentWeb.getIndicatorController().offerIndicator();
                if (progress.getVisibility() == View.VISIBLE) {
                    webView.stopLoading();
                    return true;
                }
            }
            // An http or https page with no back history still consumes the press. It is reloaded
            // only when its original URL was the blank asset page.
            if(!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().startsWith("http")) {
                String titleForPage = webView.getOriginalUrl();
                if("file:///android_asset/html/about_blank.html".equals(titleForPage)) {
                    reload();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false before create(). Otherwise it reports the WebView's own forward history.
     */
    public boolean canGoForward() {
        if (mAgentWeb == null)
            return false;
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (webView.canGoForward()) {
            return true;
        }
        return false;
    }
    /**
     * Moves forward only when history allows and reports whether it did.
     */
    public boolean goForward() {
        if (mAgentWeb == null)
            return false;
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (webView.canGoForward()){
            webView.goForward();
            return true;
        }
        return false;
    }


    /**
     * These lifecycle calls are forwarded to AgentWeb's web life cycle, which pauses, resumes or
     * tears down the WebView.
     */
    public void onPause( ) {
        if( mAgentWeb != null)
            mAgentWeb.getWebLifeCycle().onPause();
    }
    public void onResume( ) {
        if( mAgentWeb != null)
            mAgentWeb.getWebLifeCycle().onResume();
    }
    public void onDestroy( ) {
        if( mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        // Clears every pending message and Runnable, including check timers and posted bridge
        // work, so none of them runs against a destroyed WebView. This also happens when create()
        // never ran.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns null when no delegate is set.
     */
    protected Context getContext() {
        if (tabWebDelegate != null)
            return tabWebDelegate.getCurrentContext();
        return null;
    }

    static class AndroidInterface {
        WebViewPresenter presenter;
        public AndroidInterface(WebViewPresenter presenter) {
            this.presenter = presenter;
        }

        @JavascriptInterface
        public void getYouKuYid(String url, String key) {

        }

        @JavascriptInterface
        public void sdLog(String tag, String log) {
            DebugLog.i(tag, log);
        }

        /**
         * The tag is passed along but is not used by the presenter.
         */
        @JavascriptInterface
        public void onJsReady(String tag, String methodName) {
            presenter.onJsReady(tag, methodName);
        }

        @JavascriptInterface
        public void findVideoKey (String url, String key) {

        }

        @JavascriptInterface
        public void addToMainPage(String title, String url, String iconUrl){
            presenter.addToMainPage(title, url , iconUrl);
        }
        @JavascriptInterface
        public void canSniffer(String url) {
            presenter.canSniffer(url);
        }
        @JavascriptInterface
        public void findVideoResources(String vs, String jsonArray) {
        }
        /**
         * The page's sniffing results come in here as the page URL plus a JSON object with "video"
         * and "optimal" arrays.
         */
        @JavascriptInterface
        public void findVideoResources2(String url, String jsonString) {
            presenter.findVideoResources(url,jsonString);
        }
        @JavascriptInterface
        public void processHTML(String htmlCode)
        {
            presenter.checkHtmlChange(htmlCode);
        }
        @JavascriptInterface
        public void sendEmptyMessage(int what) {
            presenter.sendEmptyMessage(what);
        }
        @JavascriptInterface
        public void postMessage(int what, int arg1, int arg2, String obj) {
            presenter.postMessage(what, arg1, arg2, obj);
        }
    }

    /**
     * A web view client that puts the delegate's URL interception in front of the parent's
     * script-handling client. Page start and finish are reported to the presenter after the parent
     * has handled them.
     */
    static class SdGmWebViewClient2 extends SdGmWebViewClient {
        WebViewPresenter presenter;
        public SdGmWebViewClient2(ScriptStore scriptStore, String jsBridge, String secret, WebViewPresenter presenter) {
            super(scriptStore, jsBridge, secret);
            this.presenter = presenter;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            String url = webResourceRequest.getUrl().toString();
            if( presenter.interceptUrl(url, true))
                return true;
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if( presenter.interceptUrl(url, true)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            if( presenter.interceptUrl(url, false))
                return new WebResourceResponse(null, null, null);
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            String url = webResourceRequest.getUrl().toString();
            if( presenter.interceptUrl(url, false)) {
                return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The parent runs first, so its per-page work happens before the presenter resets its
            // check timer and notifies the delegate.
            super.onPageStarted(view, url, favicon);
            presenter.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            presenter.onPageFinish(view, url);
            // Cookies are synced only for http or https pages, and only when stealth mode is off.
            if(url.startsWith("http")) {
                if (AppSettings.isStealth(view.getContext())) {
                } else {
                    AgentWebConfig.toSyncCookies();
                }
            }
        }
        @Override
        public void onLoadResource(WebView webView, String s) {
            // Logs only resource URLs that contain none of the listed image, html or css
            // extensions, which keeps routine page assets out of the log.
            if(!s.contains(".jpg") && !s.contains(".gif") && !s.contains(".png") && !s.contains(".ico")
                    && !s.contains(".html") && !s.contains(".css")) {
                DebugLog.i(TAG, "onLoadResource(), " + s);
            }
            super.onLoadResource(webView, s);
        }
    }

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * constructs the presenter. handleMessage does no work for MSG_GET_HTML_CODE; the timer exists
     * only in the queue, where the page callbacks schedule and remove it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_HTML_CODE:
                    break;
                default:
            }
        }
    };

    /**
     * A chrome client that forwards progress, title, icon and custom-view events to the presenter
     * after the parent GmWebChromeClient has handled them.
     */
    static class SdGmWebChromeClient extends GmWebChromeClient {
        WebViewPresenter presenter;


        public SdGmWebChromeClient(ScriptStore scriptStore, String jsBridge, String secret, WebViewPresenter presenter) {
            super(scriptStore, jsBridge, secret);
            this.presenter = presenter;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view,newProgress);
            presenter.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Non-dialog popups get a temporary WebView. Its first navigation is loaded into the
            // original view instead, and the temporary view is destroyed on a later message-loop
            // pass. Popup windows therefore open in the current tab. Dialog windows go to the
            // parent client.
            if( !isDialog) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                        view.loadUrl(webResourceRequest.getUrl().toString());
                        view.post(webView::destroy);
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                        view.loadUrl(s);
                        view.post(webView::destroy);
                        return true;
                    }
                });
                // Handing the new WebView back through the transport and sending resultMsg is how
                // WebView is given the window it asked for. Returning true reports that a window
                // was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            presenter.onReceiveTitle(view, title);
        }
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            presenter.onReceivedIcon(view, icon);

        }

        @Override
        public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
            // The parent handles the custom view first, and then the delegate is told to enter
            // fullscreen with no set orientation.
            super.onShowCustomView(view, callback);
            presenter.onFullScreen(view, callback );
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            presenter.onHideFullScreen();
        }

    }
}
