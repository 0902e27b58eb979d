/*
 * Shows a web page, the feedback form by default or any URL passed in arguments, inside a
 * WebViewPresenter placed in the layout's web container. onInit reads the URL, onViewCreated finds
 * the container and turns off pull-to-refresh, and setStart builds the presenter, which the
 * lifecycle methods and the public navigation helpers then use. As the presenter's TabWebDelegate,
 * it switches the WebView cache mode between page start and finish, and pauses and resumes the
 * presenter once on the first load. Most other delegate callbacks do nothing.
 */
package com.belnenex.browser.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.base.fragment.BaseFragment;
import com.just.agentweb.DefaultWebClient;
import com.belnenex.browser.R;
import com.belnenex.browser.browser.IBrowser;
import com.belnenex.browser.browser.InputBarDelegate;
import com.belnenex.browser.browser.TabWebDelegate;
import com.belnenex.browser.browser.WebViewPresenter;

public class FeedbackFragment extends BaseFragment implements TabWebDelegate {
    WebViewPresenter mPresenter;
    InputBarDelegate mInputBarDelegate;
    FrameLayout mWebContainer;
    String mStartUrl;
    /**
     * time counts loads that reach 100% progress, up to a limit of 5; time2 makes the pause and
     * resume in onPageStarted happen only once.
     */
    int time = 0;
    int time2 = 0;
    public static FeedbackFragment newInstance(){
        Bundle args = new Bundle();
        args.putString("url", "http://forms.example/feedback");
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static FeedbackFragment newInstance(String url){
        Bundle args = new Bundle();
        args.putString("url", url);
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInit() {
        super.onInit();
        Bundle argument = getArguments();
        if(argument != null)
        {
            // Bundle.getString falls back to the local blank page only when the key is missing or
            // null. An empty URL gets through here and is replaced in setStart.
            mStartUrl = argument.getString("url", "file:///android_asset/html/about_blank.html");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept only when the host activity implements InputBarDelegate; otherwise it stays null.
        if(InputBarDelegate.class.isInstance(context)) {
            mInputBarDelegate = (InputBarDelegate) context;
        }
    }

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_web_tab;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebContainer = (FrameLayout)view.findViewById(R.id.web_container);
        // Pull-to-refresh is disabled, so the page reloads only through reload().
        view.findViewById(R.id.refresh_layout).setEnabled(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        if(mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPresenter != null) {
            mPresenter.onDestroy();
        }
        if(mInputBarDelegate != null) {
            mInputBarDelegate = null;
        }
    }

    @Override
    protected void setStart() {
        // Until this runs mPresenter is null, which is why the lifecycle methods check it first.
        if(TextUtils.isEmpty(mStartUrl)) {
            mStartUrl = "file:///android_asset/html/about_blank.html";
        }
        // ASK is passed as the way to handle links that would open another app.
        mPresenter = new WebViewPresenter()
                .setTabWebDelegate(this)
                .setAgentWebParent(mWebContainer, new FrameLayout.LayoutParams(-1, -1))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .setUrl(mStartUrl)
                .create(null, this);
    }

    @Override
    public void setAboutBlankVisibility(boolean visibility) {

    }

    @Override
    public Context getCurrentContext() {
        return mContext;
    }

    @Override
    public IBrowser getBrowser() {
        return null;
    }


    @Override
    public boolean interceptUrl(String url, boolean hasOpenOtherPageWays) {
        return false;
    }

    @Override
    public void onPageStarted(View view, String url, Bitmap favicon) {
        ((WebView)view).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // pause and resume the presenter once, on the first page load
        if(time2 == 0) {
            time2++;
            mPresenter.onPause();
            mPresenter.onResume();
        }
    }

    @Override
    public void onPageFinish(View view, String url) {
        ((WebView)view).getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    public void onProgressChanged(View view, int newProgress) {
        // Only loads that report full progress count, and the counter stops at 5.
        if(newProgress == 100){
            if(time < 5){
                time++;
            }
        }
    }

    @Override
    public void onReceiveTitle(View view, String title) {

    }

    @Override
    public void onReceivedIcon(View view, Bitmap icon) {

    }

    @Override
    public void onFullScreen(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {

    }

    @Override
    public void onHideFullScreen() {

    }

    @Override
    public void postMessage(int what, int arg1, int arg2, String json) {

    }


    public void loadUrl(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        // The same URL is not reloaded. There is no null check, so this needs setStart to have
        // run.
        if(!url.equals(mPresenter.getCurrUrl())) {
            mPresenter.loadUrl(url);
        }
    }

    public void reload(){
        if(mPresenter != null) {
            mPresenter.reload();
        }
    }

    public boolean canGoBack(){
        if(mPresenter != null) {
            return mPresenter.canGoBack();
        }
        return false;
    }

    public boolean canGoForward(){
        if(mPresenter != null) {
            return mPresenter.canGoForward();
        }
        return false;
    }

    /**
     * Unlike canGoBack, these call the presenter directly, so they fail before setStart has built
     * it.
     */
    public boolean goBack(){
        return mPresenter.onBack();
    }

    public boolean goForward(){
        return mPresenter.goForward();
    }

}
