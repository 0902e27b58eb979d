/*
 * Hosts a web page in a fragment so that URLs it requests can be handed to the host activity for
 * video detection. newInstance stores the start URL in the arguments and onInit reads it back.
 * onAttach picks up the host's InterceptUrlListener and FragmentParentInterface, and onViewCreated
 * finds the views and works out the fragment tag. setStart then builds the web presenter with this
 * fragment as its delegate, so page and URL callbacks come back here. interceptUrl forwards each
 * URL to the host together with the fragment tag, and the lifecycle methods pass pause, resume and
 * destroy on to the presenter.
 */
package com.belnenex.browser.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.fragment.BaseFragment;
import com.base.utils.DebugLog;
import com.belnenex.browser.R;
import com.belnenex.browser.browser.IBrowser;
import com.belnenex.browser.browser.InterceptUrlListener;
import com.belnenex.browser.browser.SniffingWebSettings;
import com.belnenex.browser.browser.TabWebDelegate;
import com.belnenex.browser.browser.WebPresenterFactory;
import com.belnenex.browser.browser.WebPresenterInterface;
import com.belnenex.browser.ui.FragmentParentInterface;

/**
 * 无情的嗅探视频的fragment
 */
public class VideoResourceFragment extends BaseFragment implements TabWebDelegate {

    /**
     * Host activity, when it implements FragmentParentInterface; it supplies the tag used to
     * identify this fragment, and onDestroy clears it.
     */
    @Nullable
    FragmentParentInterface parentInterface;

    /**
     * Created only in setStart and null before it, which is why the lifecycle methods and loadUrl
     * check for null.
     */
    WebPresenterInterface mPresenter;
    private final String TAG = "嗅探video";

    /**
     * Key passed with every intercepted URL so the host can tell which fragment found it; set in
     * onViewCreated and recomputed in interceptUrl while still empty.
     */
    String fragmentTag;

    FrameLayout mWebContainer;

    /**
     * 需要加载的url地址
     */
    String mStartUrl;

    ImageView ivRefresh;


    TextView textView;

    /**
     * Counts page starts so that onPageStarted resumes the presenter only on the first one.
     */
    int time = 0;
    /**
     * When true, onPageFinish hides maskView.
     */
    boolean findRealVideo = false;

    View maskView;

    public VideoResourceFragment() {
    }

    /**
     *   给Activity调用的传入参数
     * @param url  url
     * @return  VideoResourceFragment
     */
    public static VideoResourceFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        VideoResourceFragment fragment = new VideoResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInit() {
        super.onInit();
        //关闭延迟加载
        this.setLazyLoad(false);

        // 接收传递过来的参数
        Bundle argument= this.getArguments();
        if (argument!=null){
            // With no arguments mStartUrl stays null; with arguments but no "url" entry it becomes
            // "".
            mStartUrl = argument.getString("url","");
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //从宿主里找到 interceptUrlListener 监听，用来检测监测到视频后对数据的处理
        if (InterceptUrlListener.class.isInstance(context)) {
            interceptUrlListener = (InterceptUrlListener) context;
        }

        if (FragmentParentInterface.class.isInstance(context)){
            parentInterface = (FragmentParentInterface) context;
        }
    }

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_video_resource;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebContainer = view.findViewById(R.id.web_container);
        ivRefresh = view.findViewById(R.id.refresh);
        maskView = view.findViewById(R.id.masked);

        // Falls back to the fragment's own tag when the host does not implement
        // FragmentParentInterface.
        fragmentTag = parentInterface == null ? this.getTag() : parentInterface.getFragmentTag(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter!=null){
            mPresenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter!=null){
            mPresenter.onResume();
        }
    }

    public void doDestroy(){
        if (mPresenter!=null){
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPresenter!=null){
            mPresenter.onDestroy();
        }

        if (parentInterface != null){
            parentInterface = null;
        }

    }

    @Override
    protected void setStart() {
        //region 初始化web
        mPresenter = WebPresenterFactory.createAgentPresenter(null,this,this,mStartUrl,null,null,mWebContainer,null,new SniffingWebSettings());
        mPresenter.onResume();
        //endregion

        //region 测试添加view
        FrameLayout view = getView().findViewById(R.id.fragment_root);
        textView = new TextView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        textView.setBackgroundColor(0x50FF0000);
        textView.setTextColor(Color.WHITE);
        textView.setText(mStartUrl);
        view.addView(textView,layoutParams);
        //endregion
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
    public void setAboutBlankVisibility(boolean visibility) {

    }

    @Override
    public void onProgressChanged(View webView, int progress) {

    }

    @Override
    public void onReceiveTitle(View webView, String title) {

    }

    @Override
    public void onReceivedIcon(View webView, Bitmap icon) {

    }

    @Override
    public void postMessage(int TYPE, int mWHAT, int mProgress, String id) {

    }

    InterceptUrlListener interceptUrlListener;

    /**
     * 截取地址
     * @param url 当前地址
     * @param overideUrlLoading 是否点击跳转
     * @return 是否被拦截
     */
    @Override
    public boolean interceptUrl(String url, boolean overideUrlLoading) {

        if (interceptUrlListener!=null){

            if (TextUtils.isEmpty(fragmentTag))
                fragmentTag = parentInterface == null ? this.getTag() : parentInterface.getFragmentTag(this);

            // The host's answer decides whether the load counts as intercepted.
            return interceptUrlListener.interceptUrl(fragmentTag,url,overideUrlLoading);
        }else {

            DebugLog.i("嗅探video","好像发现了视频链接 interceptUrlListener 是空 ？？");

            // Without a listener no URL is ever intercepted.
            return false;
        }
    }

    @Override
    public void onFullScreen(View viewContainer, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback) {

    }

    @Override
    public void onHideFullScreen() {

    }

    @Override
    public void onPageStarted(View view, String url, Bitmap favicon) {
        if (time ==0){
            time++;
            mPresenter.onResume();
        }

        DebugLog.i("嗅探video",getTag() + " onPageStarted isHidented: "+isHidented +", "+url);

    }

    @Override
    public void onPageFinish(View view, String url) {

        DebugLog.i("TestHident",fragmentTag+" onPageFinish isHidented: "+isHidented +", "+url);

        // The mask stays visible until findRealVideo is set.
        if (findRealVideo){
            maskView.setVisibility(View.GONE);
        }


        // textView is null until setStart has run.
        if (textView!=null){

            textView.setText(url);
        }

    }


    /**
     * 手动调用加载URL
     * @param url   url
     */
    public void loadUrl(String url) {
        if (mPresenter!=null){
            // Skips the load when the URL is already the current one; url must be non-null or
            // equals throws NullPointerException.
            if (!url.equals(mPresenter.getCurrUrl()))
                mPresenter.loadUrl(url);
        }

    }

    public void reload(){
        if (mPresenter!=null){
            mPresenter.reload();
        }
    }

}
