/*
 * Builds one browser tab's WebView through the AgentWeb library and connects it to the rest of the
 * app. Callers set the presenter up with the chained setters and then call create(). create()
 * builds a GmWebView, attaches the chrome and view clients and two JavaScript bridges, and stores
 * the resulting AgentWeb; the methods that check for it do nothing or return null or false until
 * then. WebView callbacks go from the nested clients into this presenter and on to the
 * TabWebDelegate. Calls from page JavaScript arrive through AndroidInterface and are moved onto
 * the handler's thread before they touch views or listeners. Back navigation treats the bundled
 * about_blank asset page as the edge of the tab's history.
 */
package com.belnenex.browser.browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.base.utils.DebugLog;
import com.belnenex.browser.ctrl.Constants;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentWebPresenter implements WebPresenterInterface {
    private static final String TAG = "WebPresenter";

    /**
     * handleMessage does no work for this code; onPageFinish clears pending messages with the
     * literal 101, which equals this value.
     */
    final int MSG_GET_HTML_CODE = 101;

    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
     * the presenter. It is the hop that moves bridge calls off the JavaScript thread onto that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_HTML_CODE: {
                    break;
                }
                // The reader-mode cases only take effect when the object passed to
                // setTabWebDelegate also implements ReaderViewDelegate; otherwise
                // readerViewDelegate stays null and they are ignored.
                case ReaderConstants.MSG_ENTER_READER_STATE: {//开启阅读模式
                    if(readerViewDelegate!=null)
                        readerViewDelegate.setReaderState(true);
                    break;
                }
                case ReaderConstants.MSG_EXIT_READER_STATE: {//关闭阅读模式
                    if(readerViewDelegate!=null)
                        readerViewDelegate.setReaderState(false);
                    break;
                }
                // Sent by AndroidInterface.showAboutBlank. Unlike the reader cases, this one uses
                // tabWebDelegate directly, so the delegate must be set before pages can send it.
                case Constants.MSG_ON_LOAD_ABOUT_BLANK:
                    tabWebDelegate.setAboutBlankVisibility(true);
                    break;
                // Re-posts the same code to the tab delegate with zero arguments and no JSON, so a
                // request from the page reaches the tab from the handler's thread.
                case Constants.MSG_ON_CLICK_VIDOP_PLAY: {
                    tabWebDelegate.postMessage(Constants.MSG_ON_CLICK_VIDOP_PLAY, 0, 0, null);
                    break;
                }
            }
        }
    };

    /**
     * Null until create() stores it through setAgentWeb; the methods that check it return null or
     * false, or do nothing, in that state.
     */
    AgentWeb mAgentWeb;
    ViewGroup parent;
    /**
     * URL that create() loads right away; if it is empty, the view is created without loading
     * anything.
     */
    String startUrl;
    /**
     * Written on the UI thread by onPageStart and read by AndroidInterface.getCookiesByUrl on the
     * JavaScript bridge thread, hence volatile.
     */
    volatile String pageUrl;

    TabWebDelegate tabWebDelegate;
    /**
     * Same object as tabWebDelegate when that delegate implements ReaderViewDelegate, otherwise
     * null.
     */
    ReaderViewDelegate readerViewDelegate;

    ViewGroup.LayoutParams lp;
    IAgentWebSettings webSettings;
    View.OnLongClickListener longClickListener;
    GmWebView.MyWebViewOnScrollChangeListener webScrollListener;
    DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    PermissionInterceptor permissionInterceptor;

    /**
     * Read on the handler's thread when sniffer results arrive; while it is null, canSniffer posts
     * nothing and parsed results are dropped.
     */
    VideoSnifferListener videoSnifferListener;

    public AgentWebPresenter() {
    }

    /**
     * Like the other setters here, it only records a value and returns this for chaining; create()
     * reads these values once, so they must all be set before it runs.
     */
    public AgentWebPresenter setUrl(String url){
        this.startUrl=url;
        return this;
    }

    @Override
    public void setNotTraceEnable(boolean enable) {//设置痕迹是否启用,相当于开启隐私模式
        if(mAgentWeb!=null){
            mAgentWeb.getAgentWebSettings().getWebSettings().setDatabaseEnabled(!enable);
            mAgentWeb.getAgentWebSettings().getWebSettings().setAppCacheEnabled(!enable);
        }
    }

    @Override
    public void setCacheMode(int cacheMode) {//设置Cache模式
        if(mAgentWeb!=null){
            mAgentWeb.getAgentWebSettings().getWebSettings().setCacheMode(cacheMode);
        }
    }

    /**
     * getContext(), which setAgentWeb calls during create(), returns null unless this has been
     * called first, so the delegate belongs before create() in the chain.
     */
    public AgentWebPresenter setTabWebDelegate(TabWebDelegate tabWebDelegate) {
        this.tabWebDelegate = tabWebDelegate;
        if (ReaderViewDelegate.class.isInstance(tabWebDelegate)) {
            this.readerViewDelegate = (ReaderViewDelegate) tabWebDelegate;
        }
        return this;
    }

    public AgentWebPresenter setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
        this.parent = parent;
        this.lp = lp;
        return this;
    }

    public AgentWebPresenter setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
        return this;
    }


    public AgentWebPresenter setOnWebScrollListener(GmWebView.MyWebViewOnScrollChangeListener listener) {
        this.webScrollListener = listener;
        return this;
    }

    /**
     * When this is left null, create() substitutes a new SdAgentWebSettings.
     */
    public AgentWebPresenter setWebSettings(IAgentWebSettings webSettings){
        this.webSettings=webSettings;
        return this;
    }

    public AgentWebPresenter setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
        this.openOtherPageWays = openOtherPageWays;
        return this;
    }

    public AgentWebPresenter setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
        this.permissionInterceptor = permissionInterceptor;
        return this;
    }

    @Override
    public WebPresenterInterface create(Activity activity, Fragment fragment) {
        if (activity == null && fragment == null) return null;

        AgentWeb.AgentBuilder builder;
        if (fragment != null) {
            builder = AgentWeb.with(fragment);
        } else {
            builder = AgentWeb.with(activity);
        }
        if(webSettings==null){
            webSettings=new SdAgentWebSettings();
        }
        Context context=null;
        if(fragment==null){
            context=activity;
        }else{
            context=fragment.getContext();
        }
        GmWebView webView=new GmWebView(context);
        if(longClickListener!=null)webView.setOnLongClickListener(longClickListener);
        if(webScrollListener!=null)webView.setMyOnScrollChangeListener(webScrollListener);

        // One random id per presenter is shared by the chrome client, the view client and the
        // WebViewGM bridge object, tying the three to this WebView. The SdGmBrowser bridge added
        // in setAgentWeb uses the application's id instead.
        String uuid=UUID.randomUUID().toString();
        GmWebChromeClient chromeClient=new SdGmWebChromeClient(MyApplication.getInstances(context).getScriptStore(),
                "WebViewGM",uuid, this);
        // The GmWebView given to WebViewGmApi is the same one handed to setWebView, so that bridge
        // and AgentWeb act on one view; ready() finishes setup without loading a page.
        AgentWeb.PreAgentWeb preAgentWeb = builder.setAgentWebParent(parent, lp)
                .useDefaultIndicator()
                .setAgentWebWebSettings(webSettings)
                .setAgentWebUIController(new SdAgentWebUIController())
                .addJavascriptInterface("WebViewGM", new WebViewGmApi(webView,
                        MyApplication.getInstances(context).getScriptStore(),
                        uuid))
                .setWebChromeClient(chromeClient)
                .setWebViewClient(new SdGmWebViewClient2(MyApplication.getInstances(context).getScriptStore(),
                        "WebViewGM",uuid, this))
                .setOpenOtherPageWays(openOtherPageWays)
                .setPermissionInterceptor(permissionInterceptor)
                .setWebView(webView).createAgentWeb().ready();

        // go() finishes setup and starts loading startUrl, while get() returns the instance with
        // an empty view; either way setAgentWeb then adds the SdGmBrowser bridge.
        if (!TextUtils.isEmpty(startUrl)) {
            AgentWeb agentWeb = preAgentWeb.go(startUrl);
            setAgentWeb(agentWeb);
        } else {
            setAgentWeb(preAgentWeb.get());
        }

        return this;
    }

    @Override
    public void setVideoSnifferListener(VideoSnifferListener listener) {
        videoSnifferListener=listener;
    }

    /**
     * Forwards progress, title and icon events to the presenter after the base GM client has
     * handled them, and routes pop-up windows back into the view that opened them.
     */
    static class SdGmWebChromeClient extends GmWebChromeClient {
        AgentWebPresenter presenter;
        public SdGmWebChromeClient(ScriptStore scriptStore ,String jsBridgeName,String secret,AgentWebPresenter presenter) {
            super(scriptStore,jsBridgeName,secret);
            this.presenter=presenter;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            presenter.onProgressChanged(view,newProgress);
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUser, Message resultMsg) {
            if(!isDialog){
                WebView webView=new WebView(view.getContext());
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    // loads the requested url into the opening WebView
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
                        // Returning true stops the throwaway view from loading the URL itself.
                        // This overload only forwards on Lollipop and later because
                        // WebResourceRequest.getUrl() needs that API level; the String overload
                        // below handles the same step there too.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.loadUrl(request.getUrl().toString());
                            destroyLater(view, v);
                        }
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView v, String url) {
                        view.loadUrl(url);
                        destroyLater(view, v);
                        return true;
                    }
                });
                // resultMsg.obj carries the system's WebViewTransport; the new view must be set on
                // it and the message sent before the system uses that view.
                WebView.WebViewTransport transport=(WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(webView);
                resultMsg.sendToTarget();
                return true;
            }
            return super.onCreateWindow(view, isDialog, isUser, resultMsg);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            presenter.onReceiveTitle(view,title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            presenter.onReceivedIcon(view,icon);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Destruction is posted to the opener's queue so the pop-up is not destroyed while still
         * inside its own shouldOverrideUrlLoading callback.
         */
        private static void destroyLater(WebView opener, final WebView popup) {
            opener.post(new Runnable() {
                @Override
                public void run() {
                    popup.destroy();
                }
            });
        }
    }

    /**
     * Adds URL filtering, page start and finish reports, cookie syncing and debug resource logging
     * on top of the base GM view client.
     */
    static class SdGmWebViewClient2 extends SdGmWebViewClient{
        AgentWebPresenter presenter;

        public SdGmWebViewClient2(ScriptStore scriptStore ,String jsBridgeName,String secret,AgentWebPresenter presenter) {
            super(scriptStore,jsBridgeName,secret);
            this.presenter=presenter;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url=request.getUrl().toString();
                if(presenter.interceptUrl(url,true))return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (presenter.interceptUrl(url, true)) return  true;
            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (presenter.interceptUrl(url, false)) return new WebResourceResponse(null, null, null);
            return super.shouldInterceptRequest(view, url);
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url=request.getUrl().toString();
                if (presenter.interceptUrl(url, false)) return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, request);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            presenter.onPageStart(view,url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            presenter.onPageFinish(view,url);

            //处理cookie
            if(url.startsWith("http")&&!AppSettings.isStealth(view.getContext())){
                // Cookies are synced only for URLs starting with "http" and only when stealth mode
                // is off for this context.
                AgentWebConfig.toSyncCookies();
            }
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            // Only debug builds log, and URLs that contain any of the listed image, page or
            // stylesheet extensions are skipped. A URL that is not valid percent-encoding makes
            // decode throw, and the catch only prints the stack trace.
            if(BuildConfig.isDebug&&!url.contains(".jpg")&&!url.contains(".gif")&&!url.contains(".png")
                    &&!url.contains(".ico")&&!url.contains(".html")&&!url.contains(".css")){
                try {
                    DebugLog.i(TAG,"onLoadResource(), "+ URLDecoder.decode(url,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onLoadResource(view, url);
        }
    }

    /**
     * Called from create() and registers SdGmBrowser with the app-wide uuid, which getUUID() hands
     * back to page scripts. getContext() here depends on tabWebDelegate having been set.
     */
    private void setAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
        mAgentWeb.getJsInterfaceHolder().addJavaObject("SdGmBrowser", new AndroidInterface(this,MyApplication.getInstances(getContext()).getUuid()));
    }

    @Override
    public Bookmark generateBookmark() {
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            return new Bookmark(webView.getUrl(), webView.getTitle());
        }
        return null;
    }

    @Override
    public void loadUrl(String url) {
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().stopLoading();
            mAgentWeb.getUrlLoader().loadUrl(url);
        }
    }

    public void stopLoading() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().stopLoading();
        }
    }
    @Override
    public void clearHistory(){
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().clearHistory();
        }
    }

    /**
     * Same effect as callJs: both hand the script to AgentWeb's JavaScript entry point.
     */
    public void executeJavascript(String js) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().callJs(js);
        }
    }

    public void quickCallJs(String jsMethodName) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs(jsMethodName);
        }
    }

    @Override
    public void callJs(String js){
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().callJs(js);
        }
    }

    /**
     *   Javascript ==> Java 调用，由Javascript直接触发发送消息给Android
     * @param what      消息类型
     */
    @Override
    public void sendEmptyMessage(int what){
        // Delivered through handleMessage, so only the codes listed there have any effect; any
        // other value is dropped.
        handler.sendEmptyMessage(what);
    }
    /**
     *   Javascript ==> Java 调用，由Javascript直接触发发送消息给Android
     * @param what      消息类型
     * @param arg1      消息参数1
     * @param arg2      消息参数2
     * @param json      参数(Json格式)
     */
    @Override
    public void postMessage(final int what,final int arg1, final int arg2,String json){
        // json travels in msg.obj, but handleMessage reads only msg.what, so none of its cases use
        // arg1, arg2 or json.
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, json));
    }

    /**
     * Javascript ==> Java 告诉app，页面可嗅探
     */
    @Override
    public void canSniffer(final String url){
        // The listener is checked here on the bridge thread but called later on the handler's
        // thread.
        if(videoSnifferListener!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoSnifferListener.canSniffer(url);
                }
            });
        }
    }
    /**
     * Java ==> Javascript 由Android直接触发发送给Javascript
     */
    @Override
    public void startSniffer(){
        if(mAgentWeb!=null){
            // Asks the page to run its sniffer2 function; results come back through
            // AndroidInterface.findVideoResources or findVideoResources2.
            mAgentWeb.getJsAccessEntrace().quickCallJs("sniffer2");
        }
    }
    /**
     * Javascript ==> Java 嗅探完成后返回视频数据
     */
    @Override
    public void findVideoResources(final String url, final String jsonString){
        DebugLog.i(TAG, "find video resources: " + jsonString);

        // Parsing and listener delivery both run on the handler's thread, after the bridge call
        // has already returned to the page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A leading "[" selects the bare-array form: each element becomes a VideoUrl
                    // tied to the page url, and null is passed as the preferred list.
                    if(jsonString.startsWith("[")) {
                        JSONArray videoArray = new JSONArray(jsonString);

                        List<VideoUrl> videoList = new ArrayList<>();
                        for (int i = 0; i < videoArray.length(); i++) {
                            videoList.add(new VideoUrl(url,videoArray.optString(i)));
                        }
                        if(videoSnifferListener!=null)videoSnifferListener.onSnifferFinish(videoList,null);
                    }else {
                        List<VideoUrl> videoList = new ArrayList<>();
                        ArrayList<String> optimalList = new ArrayList<>();

                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONArray videoArray = jsonObject.getJSONArray("video");

                        // "optimal2" is used when it is present and not JSON null, and each pair
                        // [x, y] is turned into "x#(y)#"; for example ["a","b"] gives "a#(b)#".
                        // Otherwise "optimal" must exist or getJSONArray throws; its strings are
                        // copied as they are.
                        if(!jsonObject.isNull("optimal2")){
                            JSONArray optimalArray = jsonObject.getJSONArray("optimal2");

                            for (int i = 0; i < videoArray.length(); i++) {
                                videoList.add(new VideoUrl(url,videoArray.optString(i)));
                            }
                            for(int i=0;i<optimalArray.length();i++){
                                JSONArray jsonArray=optimalArray.optJSONArray(i);
                                optimalList.add(jsonArray.optString(0)+"#("+jsonArray.optString(1)+")#");
                            }
                        }else{
                            JSONArray optimalArray = jsonObject.getJSONArray("optimal");

                            for (int i = 0; i < videoArray.length(); i++) {
                                videoList.add(new VideoUrl(url,videoArray.optString(i)));
                            }
                            for (int i = 0; i < optimalArray.length(); i++) {
                                optimalList.add(optimalArray.optString(i));
                            }
                        }
                        if(videoSnifferListener!=null)videoSnifferListener.onSnifferFinish(videoList,optimalList);
                    }
                }catch (JSONException e){
                    if(videoSnifferListener!=null)videoSnifferListener.onSnifferFinish(null,null);
                }
            }
        });
    }

    @Override
    public void  setLoadsImagesAutomatically(boolean loadsImagesAutomatically){
        if (mAgentWeb != null) {
            mAgentWeb.getAgentWebSettings().getWebSettings().setLoadsImagesAutomatically(loadsImagesAutomatically);
        }
    }

    public AgentWeb getAgentWeb(){
        return mAgentWeb;
    }

    @Override
    public WebView getWebView() {
        if (mAgentWeb != null) {
            return mAgentWeb.getWebCreator().getWebView();
        }
        return null;
    }

    @Override
    public String[] getHitTestResult() {
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                return new String[]{"" + result.getType(), result.getExtra()};
            }
        }
        return null;
    }

    @Override
    public void requestFocusNodeHref(Message message) {
        if (mAgentWeb != null&&message!=null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            webView.requestFocusNodeHref(message);
        }
    }

    @Override
    public String getOriginalUrl() {
        if (mAgentWeb != null) {
            return mAgentWeb.getWebCreator().getWebView().getOriginalUrl();
        }
        return null;
    }

    @Override
    public String getCurrUrl() {
        if (mAgentWeb != null) {
            return mAgentWeb.getWebCreator().getWebView().getUrl();
        }
        return null;
    }

    @Override
    public String getCurrTitle() {
        if (mAgentWeb != null) {
            return mAgentWeb.getWebCreator().getWebView().getTitle();
        }
        return null;
    }

    public Bitmap getCurrFavicon() {
        if (mAgentWeb != null) {
            WebView webView=mAgentWeb.getWebCreator().getWebView();
            return webView.getFavicon();
        }
        return null;
    }

    @Override
    public void reload() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().stopLoading();
            mAgentWeb.getWebCreator().getWebView().reload();
        }
    }

    /**
     * An empty value falls back to the app's generated user agent, which needs tabWebDelegate. The
     * page reloads only when the string really changes, so repeated calls with the same agent do
     * not reload.
     */
    @Override
    public void setUserAgent(String userAgent) {
        if(TextUtils.isEmpty(userAgent)){
            userAgent=AppSettings.generateUA(tabWebDelegate.getCurrentContext(),null);
        }
        if (mAgentWeb != null) {
            String oldUA=mAgentWeb.getAgentWebSettings().getWebSettings().getUserAgentString();
            if(!userAgent.equals(oldUA)){
                mAgentWeb.getAgentWebSettings().getWebSettings().setUserAgentString(userAgent);
                WebView webView=mAgentWeb.getWebCreator().getWebView();
                webView.reload();
            }
        }
    }

    @Override
    public boolean interceptUrl(String url,boolean isOverrideUrlLoading){
        if(tabWebDelegate!=null) {
            return tabWebDelegate.interceptUrl(url, isOverrideUrlLoading);
        }
        return false;
    }

    @Override
    public void onPageStart(View view,String url){
        pageUrl = url;
        tabWebDelegate.onPageStarted(view, url, null);
        WebChromeClient chromeClient=mAgentWeb.getWebChromeClient();
        if(chromeClient!=null&&GmWebChromeClient.class.isInstance(chromeClient)){
            ((GmWebChromeClient)chromeClient).pageChange();
        }
    }

    @Override
    public void onPageFinish(View view,String url) {
        // 101 is MSG_GET_HTML_CODE, and any pending copies are discarded once the page finishes.
        handler.removeMessages(101);
        tabWebDelegate.onPageFinish(view, url);
    }

    @Override
    public void onJsReady(String url, final String jsMethod) {
        if (mAgentWeb != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(jsMethod)) {
                        mAgentWeb.getJsAccessEntrace().quickCallJs(jsMethod, "");
                    }
                }
            }, 500);
        }
    }

    @Override
    public void addToMainPage(final String title,final String url,final String iconUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IBrowser browser=tabWebDelegate.getBrowser();
                if(browser!=null){
                    browser.addToMainPage(title,url,iconUrl);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(View view,int newProgress) {
        tabWebDelegate.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceiveTitle(View view,String title) {
        tabWebDelegate.onReceiveTitle(view, title);
    }

    @Override
    public void onReceivedIcon(View view,Bitmap icon) {
        tabWebDelegate.onReceivedIcon(view, icon);
    }

    /**
     * 设置字体大小
     * @param num  文字缩放百分比
     */
    @Override
    public void setFontSize(int num){
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            WebSettings webSettings = webView.getSettings();
            webSettings.setTextZoom(num);
        }
    }

    @Override
    public boolean canGoBack() {
        if (mAgentWeb == null) return false;

        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if(BuildConfig.isNezha){
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList.getSize() > 0) {
                WebHistoryItem item;
                int count = backForwardList.getSize();
                for (int i = 0; i < count; i++) {//遍历历史
                    item = backForwardList.getItemAtIndex(i);
                    if (item.getUrl().equals("file:///android_asset/html/about_blank.html")) {//含有关键字of退出
                        return false;
                    }
                }
            }
        }
        if (webView.canGoBack()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean existsBlank() {
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();

            if ((webView.getUrl() != null && webView.getUrl().contains("file:///android_asset/html/about_blank.html"))
                    ||(webView.getOriginalUrl() != null && webView.getOriginalUrl().contains("file:///android_asset/html/about_blank.html"))) {
                return true;
            } else {
                WebBackForwardList backForwardList = webView.copyBackForwardList();
                if (backForwardList.getSize() > 0) {
                    WebHistoryItem item;
                    int count = backForwardList.getSize();
                    for (int i = 0; i < count; i++) {//遍历历史
                        item = backForwardList.getItemAtIndex(i);
                        if (item.getUrl().equals("file:///android_asset/html/about_blank.html")) {//含有关键字，退出
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    @Override
    public boolean goBack() {
        return onBack();
    }

    @Override
    public boolean onBack() {
        if (mAgentWeb == null) return false;

        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (webView.canGoBack()) {
            if(BuildConfig.isNezha){
                WebBackForwardList backForwardList = webView.copyBackForwardList();
                if (backForwardList.getSize() > 0) {
                    WebHistoryItem item;
                    int count = backForwardList.getSize();
                    for (int i = 0; i < count; i++) {//遍历历史
                        item = backForwardList.getItemAtIndex(i);
                        if (item.getUrl().equals("file:///android_asset/html/about_blank.html")) {//含有关键字of 退出
                            webView.clearHistory();
                            return false;//不予以返回
                        }
                    }
                }
            }

            webView.stopLoading();
            webView.goBack();
            return true;
        } else {
            // The indicator from offerIndicator() is checked to be a View before the cast, since
            // the controller's indicator need not be one.
            if (View.class.isInstance(mAgentWeb.getIndicatorController().offerIndicator())) {
                View currIndicatorView = (View) mAgentWeb.getIndicatorController().offerIndicator();
                if (currIndicatorView.getVisibility() == View.VISIBLE) {
                    webView.stopLoading();
                    return true;
                }
            }

            if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().startsWith("http")) {
                String url = webView.getOriginalUrl();
                if ("file:///android_asset/html/about_blank.html".equals(url)) {
                    reload();
                    return true;
                }
            }
            return false;
        }
    }
    @Override
    public boolean canGoForward() {
        if (mAgentWeb == null) return false;

        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (webView.canGoForward()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean goForward() {
        if (mAgentWeb == null) return false;

        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (webView.canGoForward()) {
            webView.goForward();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        if (mAgentWeb != null) {
            mAgentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(false);
            mAgentWeb.getWebLifeCycle().onPause();
        }
    }

    @Override
    public void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(true);
            mAgentWeb.getWebLifeCycle().onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(false);
            mAgentWeb.getWebLifeCycle().onDestroy();
        }

        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Null until setTabWebDelegate has been called.
     */
    protected Context getContext(){
        if(tabWebDelegate!=null)
            return tabWebDelegate.getCurrentContext();
        return null;
    }

    /**
     * Exposed to page JavaScript as SdGmBrowser. Its methods run on the WebView's JavaScript
     * bridge thread, not the main thread, so they forward to the presenter, which posts the work
     * to its handler before views are touched.
     */
    static class AndroidInterface {
        WebPresenterInterface presenter;
        String uuid;

        public AndroidInterface(WebPresenterInterface presenter,String uuid) {
            this.presenter = presenter;
            this.uuid=uuid;
        }

        /**
         * Returns the application-wide id passed in by setAgentWeb, not the per-presenter id used
         * by the WebViewGM bridge.
         */
        @JavascriptInterface
        public String getUUID(){
            return  uuid;
        }

        @JavascriptInterface
        public String getCookiesByUrl(String url){
            if (!(presenter instanceof AgentWebPresenter)
                    || !sameHost(url, ((AgentWebPresenter) presenter).pageUrl)) return "";
            return AgentWebConfig.getCookiesByUrl(url);
        }

        /**
         * Returns false for a null URL, a null page URL or a URL with no host, such as one without
         * a scheme.
         */
        private static boolean sameHost(String url, String pageUrl) {
            if (url == null || pageUrl == null) return false;
            String host = Uri.parse(url).getHost();
            return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
        }

        @JavascriptInterface
        public void sdLog(String tag,String msg){
            DebugLog.i(tag,msg);
        }

        @JavascriptInterface
        public void showAboutBlank() {
            presenter.sendEmptyMessage(Constants.MSG_ON_LOAD_ABOUT_BLANK);
        }

        @JavascriptInterface
        public void onJsReady(String url, final String jsMethod) {
            presenter.onJsReady(url,jsMethod);
        }

        @JavascriptInterface
        public void addToMainPage(String title,String url,String iconUrl) {
            presenter.addToMainPage(title,url,iconUrl);
        }

        /**
         * Javascript ==> Java 告诉app，页面可嗅探
         */
        @JavascriptInterface
        public void canSniffer(String url){
            presenter.canSniffer(url);
        }
        /**
         *   Javascript ==> Java 调用，由Javascript直接触发发送消息给Android
         * @param what      消息类型
         */
        @JavascriptInterface
        public void sendEmptyMessage(int what){
            presenter.sendEmptyMessage(what);
        }
        /**
         *   Javascript ==> Java 调用，由Javascript直接触发发送消息给Android
         * @param what      消息类型
         * @param arg1      消息参数1
         * @param arg2      消息参数2
         * @param json      参数(Json格式)
         */
        @JavascriptInterface
        public void postMessage(int what,int arg1,int arg2,String json){
            presenter.postMessage(what, arg1, arg2, json);
        }

        @JavascriptInterface
        public void getYouKuYid(String url,String html){
            //nothing
        }
        @JavascriptInterface
        public void findVideoKey(String url,String youkuVid) {
            //nothing
        }

        /**
         * findVideoResources and findVideoResources2 forward under opposite values of isNezha, so
         * in any build only one of the two entry points reaches the presenter.
         */
        @JavascriptInterface
        public void findVideoResources(String url, String jsonArray) {
            if(BuildConfig.isNezha)
                presenter.findVideoResources(url,jsonArray);
        }
        /**
         * Javascript ==> Java 嗅探完成后返回视频数据
         */
        @JavascriptInterface
        public void findVideoResources2(String url, String jsonString) {
            if(!BuildConfig.isNezha)
                presenter.findVideoResources(url,jsonString);
        }

        @JavascriptInterface
        public void processHTML(String html){
            //nothing
        }
    }
}
