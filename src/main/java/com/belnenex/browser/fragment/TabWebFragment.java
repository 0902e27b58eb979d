/*
 * Hosts one browser tab's web view through a presenter that setStart builds, either X5-based or
 * agent-based, and relays that presenter's page events (start, finish, progress, title, icon) to
 * the host activity through listener interfaces picked up in onAttach. A start URL beginning with
 * http is deferred: the tab first loads the bundled blank page, and only when that page finishes
 * does it load the stored mTempUrl. Long presses on links or images go through a Handler that
 * shows a popup menu, and for images it also runs a background QR-code scan that may add one more
 * entry. Video URLs seen in interceptUrl are collected for playback, and a sniffer button appears
 * with a bounce animation when the presenter reports sniffable content. Callbacks to the host are
 * skipped while isHidented is true, so only the visible tab updates shared UI.
 */
package com.belnenex.browser.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.drawable.RoundDrawable;
import com.base.fragment.BaseFragment;
import com.base.utils.ColorStateListBuilder;
import com.base.utils.DebugLog;
import com.base.utils.SizeUtils;
import com.base.utils.ToastUtils;
import com.belnenex.browser.ctrl.Constants;
import com.common.dialog.CommonDialogFragment;
import com.common.dialog.DialogViewDelegate;
import com.common.popup.ListPopup;
import com.google.zxing.DiscernQrCodeTask;
import com.just.agentweb.AbsAgentWebUIController;
import com.just.agentweb.AgentWebUtils;
import com.media.video.VideoUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.activity.MiddleBrowserActivity;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.browser.AgentWebPresenter;
import com.belnenex.browser.browser.IBrowser;
import com.belnenex.browser.browser.InputBarDelegate;
import com.belnenex.browser.browser.InterceptUrlListener;
import com.belnenex.browser.browser.OnBackListener;
import com.belnenex.browser.browser.OnWebPageChangeListener;
import com.belnenex.browser.browser.ProgressChangeListener;
import com.belnenex.browser.browser.TabWebDelegate;
import com.belnenex.browser.browser.WebPresenterFactory;
import com.belnenex.browser.browser.WebPresenterInterface;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.favicon.FaviconCache;
import com.belnenex.browser.media.VideoSnifferListener;
import com.belnenex.browser.media.VideoUrl;
import com.belnenex.browser.reader.ReaderViewDelegate;
import com.belnenex.browser.storage.Bookmark;
import com.belnenex.browser.ui.GmWebView;
import com.belnenex.browser.ui.WebSwipeRefreshLayout;
import com.belnenex.browser.utils.PopupUtils;
import com.belnenex.browser.utils.Utils;
import com.belnenex.video.VideoPlayerActivity;
import com.belnenex.video.VideoSniffingActivity;
import com.belriza.TranslationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's delegate, back handler, sniffer listener and reader delegate at once;
 * setStart passes this fragment to the factory in several of those roles, so page callbacks below
 * arrive from the presenter.
 */
public class TabWebFragment extends BaseFragment implements TabWebDelegate, OnBackListener, VideoSnifferListener, ReaderViewDelegate {

    /**
     * Host activity seen as IBrowser; null when the attached context does not implement it, and
     * cleared again in onDestroy.
     */
    IBrowser mBrowserImp;

    /**
     * URL the presenter loads first; after onInit it is either a non-http URL or the bundled blank
     * page, and onPageFinish replaces it with the deferred URL once that is loaded.
     */
    String mStartUrl;
    /**
     * Deferred http start URL waiting for the blank page to finish; null or empty once consumed,
     * which is what the blank-overlay checks test.
     */
    String mTempUrl;
    private FrameLayout mWebContainer;
    private TextView mBtnResSniffer;
    private WebSwipeRefreshLayout swipeRefreshLayout;
    private ListPopup popupAction;

    private final String TAG = "网页显示";

    /**
     * Each of these listeners is taken from the attached context only when it implements that
     * interface, so any of them may be null and every use checks first.
     */
    InputBarDelegate mInputBarDelegate;
    InterceptUrlListener mInterceptUrlListener;
    OnWebPageChangeListener mOnPageChangeListener;
    ProgressChangeListener mProgressChange;
    GmWebView.MyWebViewOnScrollChangeListener mWebScrollChangeListener;

    /**
     * Message code that separates video URL notices from long-press href replies inside handler.
     */
    private final int MSG_FIND_VIDEO = 301;

    /**
     * Null until setStart runs, and stays null if the factory returns null, which is why most
     * public methods check it first.
     */
    WebPresenterInterface mPresenter;

    String mLastUrl;
    /**
     * URL of the page last reported by onPageStarted; the blacklist uses it as the page context
     * for intercepted requests.
     */
    String mCurrUrl;

    /**
     * Video URLs found on the current page, without duplicates; cleared at every page start, and
     * only the first one is played from postMessage.
     */
    List<String> mVideoUrls = new ArrayList<>();

    /**
     * Read from the "top_padding" argument and applied as top padding of the refresh layout only
     * when positive.
     */
    int mTopPadding = 0;

    /*是否是阅读模式*/
    boolean mReaderState = false;

    boolean useX5web = false;

    /**
     * When true, a blank entry in history blocks back navigation and makes checkBlank clear
     * history, so the tab cannot go back to the blank page.
     */
    boolean mBlankDisable = false;

    /**
     * Builds a tab with only the "url" argument; blank_disable then defaults to false in onInit.
     */
    public static TabWebFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);

        TabWebFragment f = new TabWebFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Writes "url" into the caller's bundle itself, so any other arguments it carries, such as
     * "top_padding", reach onInit unchanged.
     */
    public static TabWebFragment newInstance(String url, Bundle bundle) {

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("url", url);

        TabWebFragment f = new TabWebFragment();
        f.setArguments(bundle);
        return f;
    }

    public static TabWebFragment newInstance(String url, boolean blank_disable) {
        return newInstance(url, blank_disable, null);
    }

    /**
     * Same as the bundle variant but also stores blank_disable; a null bundle is replaced by a new
     * one.
     */
    public static TabWebFragment newInstance(String url, boolean blank_disable, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("url", url);
        bundle.putBoolean("blank_disable", blank_disable);

        TabWebFragment f = new TabWebFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Reads the arguments; with no bundle at all mStartUrl stays null and setStart later falls
     * back to the blank page.
     */
    @Override
    protected void onInit() {
        super.onInit();
        Bundle bundle = getArguments();
        if (null != bundle) {
            mBlankDisable = bundle.getBoolean("blank_disable", false);
            mStartUrl = bundle.getString("url", "file:///android_asset/html/about_blank.html");
            mTopPadding = bundle.getInt("top_padding", 0);
            if (!TextUtils.isEmpty(mStartUrl)
                    && mStartUrl.startsWith("http")) {
                mTempUrl = mStartUrl;
                mStartUrl = "file:///android_asset/html/about_blank.html";
            }
        }
    }

    /**
     * Each interface is checked on its own, so one host may fill any mix of these fields.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (InputBarDelegate.class.isInstance(context)) {
            this.mInputBarDelegate = (InputBarDelegate) context;
        }

        if (InterceptUrlListener.class.isInstance(context)) {
            this.mInterceptUrlListener = (InterceptUrlListener) context;
        }

        if (OnWebPageChangeListener.class.isInstance(context)) {
            this.mOnPageChangeListener = (OnWebPageChangeListener) context;
        }

        if (ProgressChangeListener.class.isInstance(context)) {
            this.mProgressChange = (ProgressChangeListener) context;
        }

        if (IBrowser.class.isInstance(context)) {
            this.mBrowserImp = (IBrowser) context;
        }

        if (GmWebView.MyWebViewOnScrollChangeListener.class.isInstance(context)) {
            this.mWebScrollChangeListener = (GmWebView.MyWebViewOnScrollChangeListener) context;
        }
    }


    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_web_tab;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The refresh layout doubles as the touch tracker: the long-press menu reads its touch
        // point and the scroll-up callback reads its edge test.
        swipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        if (mTopPadding > 0) {
            swipeRefreshLayout.setPadding(0, mTopPadding, 0, 0);
        }


        mWebContainer = view.findViewById(R.id.web_container);


        mBtnResSniffer = view.findViewById(R.id.btn_res_sniffer);
        // Button text and a round background whose fill changes between pressed and unpressed
        // state.
        mBtnResSniffer.setText("免费观看");

        mBtnResSniffer.setBackground(new RoundDrawable(Color.WHITE, new ColorStateListBuilder()
                .addState(-android.R.attr.state_pressed, Color.parseColor("#E80042"))
                .addState(android.R.attr.state_pressed, Color.parseColor("#C70039"))
                .build(), true));


        // Starts sniffing the current page; results come back through onSnifferFinish because this
        // fragment is registered as the sniffer listener in setStart.
        mBtnResSniffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.startSniffer();
            }
        });

        // The spinner is cleared right after asking for a reload, so it does not wait for the page
        // to load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Returning true tells the layout the child can still scroll up, which blocks
        // pull-to-refresh; only a touch at the left or right edge with a presenter present returns
        // false and lets the refresh gesture start.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                if (mPresenter != null
                    && swipeRefreshLayout.isTouchLeftRightEdge()){
                    DebugLog.i("网页手势","触摸在网页边缘");
                    return false;
                }else{
                    return true;
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.i("TestTest","onPause");
        // Pausing and resuming the presenter follows the fragment lifecycle; onHiddenChanged does
        // the same when tabs are switched without a lifecycle change.
        if (mPresenter != null){
            mPresenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.i("TestTest","onResume");
        if (mPresenter != null){
            mPresenter.onResume();
        }else{
            DebugLog.i("TestTest","onResume mPresenter is null");
        }
    }

    /**
     * A hidden tab pauses its presenter and a shown tab resumes it; before setStart there is
     * nothing to pause.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mPresenter != null){
            if (hidden){
                mPresenter.onPause();
            }else{
                mPresenter.onResume();
            }
        }
    }

    /**
     * Destroys the presenter, drops every reference to the host, and stops any running QR scan so
     * its result is not applied after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }


        if (mInputBarDelegate != null) {
            mInputBarDelegate = null;
        }

        if (mOnPageChangeListener != null) {
            mOnPageChangeListener = null;
        }

        if (mProgressChange != null) {
            mProgressChange = null;
        }

        if (mBrowserImp != null) {
            mBrowserImp = null;
        }

        if (mWebScrollChangeListener != null) {
            mWebScrollChangeListener = null;
        }

        if (mInterceptUrlListener != null) {
            mInterceptUrlListener = null;
        }

        if (discernTask != null) {
            discernTask.stop();
        }

    }

    /**
     * Picks the engine and builds the presenter. Trace: a release build starts with X5 on; X5 not
     * installed turns it off; a build without X5 turns it off. In a debug build the settings
     * switch decides first, and the same two checks still apply after it.
     */
    @Override
    protected void setStart() {

        if (TextUtils.isEmpty(mStartUrl)) {
            mStartUrl = "file:///android_asset/html/about_blank.html";
        }

        useX5web = true;
        if (BuildConfig.isDebug) {
            useX5web = AppSettings.isX5Enable(mContext);
        }

        if (!AppSettings.isX5Installed(mContext)) {
            useX5web = false;
        }

        if (!BuildConfig.hasX5) {
            useX5web = false;
        }


        // Only the agent presenter gets the container view and webScrollListener; the X5 presenter
        // is built without them.
        if (useX5web) {
            mPresenter = WebPresenterFactory.createX5Presenter(null, this, this, mStartUrl, webLongClick, this);
        } else {
            mPresenter = WebPresenterFactory.createAgentPresenter(null, this, this, mStartUrl, webLongClick, this, mWebContainer, webScrollListener, null);
        }
        // A null presenter leaves the tab inert; later calls then return early through their null
        // checks.
        if (mPresenter == null) {
            return;
        }
        // Resumed right after creation, since onResume may already have run while mPresenter was
        // still null.
        mPresenter.onResume();
        mPresenter.setVideoSnifferListener(this);

        //设置文本选中回调
        if (GmWebView.class.isInstance(mPresenter.getWebView())) {
            GmWebView gmWebView = (GmWebView) mPresenter.getWebView();
            gmWebView.setActionSelectListener(new GmWebView.ActionSelectListener() {
                @Override
                public void onClick(String title, final String selectText) {

                    if ("复制".equals(title)) {
                        Utils.copy(mContext,selectText);
                        ToastUtils.custom(mContext, R.string.copy_to_clipboard);
                    } else if ("搜索".equals(title)) {
                        search(selectText);
                    } else if ("翻译".equals(title)) {
                        ToastUtils.custom(mContext, "翻译中，请等待");
                        // Translation is asynchronous; a result dialog opens only for a non-empty
                        // result array, and errors are shown as a toast.
                        TranslationHelper.translation(selectText, new TranslationHelper.TranslationCallback() {
                            @Override
                            public void translationResult(String src, String[] result) {
                                DebugLog.i(TAG, "翻译结果：" + result);
                                if (result != null && result.length > 0) {
                                    showTranslationResult(src, result);
                                }
                            }

                            @Override
                            public void translationError(int code, String err) {
                                ToastUtils.custom(mContext, err);
                            }
                        });
                    }
                }
            });
        }

    }


    /**
     * Shows the sniffer button once per page, since onPageStarted hides it again. When the page is
     * already scrolled down the button just appears; at the top it also plays a scale-in
     * animation.
     */
    @Override
    public void canSniffer(String url) {
        if (mPresenter == null) {
            return;
        }

        if (mBtnResSniffer.getVisibility() != View.VISIBLE) {

            mBtnResSniffer.setVisibility(View.VISIBLE);

            if (mPresenter.getWebView().getScrollY() > 0) {
                return;
            }

            int duration = 1000;

            Interpolator bounceInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float v) {
                    // Damped sine easing: (v-0.1)*5π feeds the sine. At v=0 it gives sin(-π/2), so
                    // the result is 0; at v=1 it gives 2^-10*sin(4.5π)+1, about 1.001, with
                    // decaying overshoot in between.
                    return (float) (Math.pow(2, -10 * v) * Math.sin((v - 0.4f / 4) * (2 * Math.PI) / 0.4f) + 1);
                }
            };

            AnimationSet scale = new AnimationSet(false);
            int viewSize = SizeUtils.dip2px(mContext, 96);
            // Scales from 0 to 1 around the centre of a 96 dp square; if dip2px gives 288 px, the
            // pivot sits at 144 px on both axes.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                    viewSize / 2,
                    viewSize / 2);

            scaleAnimation.setDuration(duration);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setInterpolator(bounceInterpolator);
            scaleAnimation.setFillAfter(true);
            scale.addAnimation(scaleAnimation);
            mBtnResSniffer.bringToFront();
            mBtnResSniffer.startAnimation(scale);
        }

    }

    /**
     * With results it opens the sniffing screen for the current page; with none it hides the
     * button and reports that nothing was found.
     */
    @Override
    public void onSnifferFinish(List<VideoUrl> res, ArrayList<String> optimals) {
        if (res != null && res.size() > 0) {
            VideoSniffingActivity.start(mContext, (ArrayList) res, mPresenter.getCurrUrl(), optimals);
        } else {
            mBtnResSniffer.clearAnimation();
            mBtnResSniffer.setVisibility(View.GONE);
            ToastUtils.custom(mContext, "未搜索到资源");
        }
    }

    /**
     * Stores the state and forwards it to the host only when that host is a BrowserFeedActivity
     * and this tab is not hidden.
     */
    @Override
    public void setReaderState(boolean state) {
        mReaderState = state;
        if (BrowserFeedActivity.class.isInstance(mContext) && !isHidented) {
            ((BrowserFeedActivity) mContext).setReaderState(state);
        }
    }

    @Override
    public boolean isReaderState() {
        return mReaderState;
    }

    /**
     * The offset is inserted into a JavaScript call; an offset of 2 runs "doing.change(2);".
     */
    @Override
    public void setReaderTextSizeOffset(int offset) {
        if (mPresenter == null) {
            return;
        }
        mPresenter.callJs("doing.change(" + offset + ");");
    }

    @Override
    public Context getCurrentContext() {
        return mContext;
    }

    @Override
    public IBrowser getBrowser() {
        return mBrowserImp;
    }

    /**
     * Needs at least one result, because result[0] is read without a check; the caller only passes
     * non-empty arrays. Further entries are appended after a space, so ["a","b"] shows "a b".
     */
    public void showTranslationResult(final String word, final String[] result){
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder()
                .setLayout(R.layout.dlg_translation_result)
                .setTransparentBackground()
                .setViewDelegate(new DialogViewDelegate() {

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public void initialization() {

                        findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8), Color.WHITE));

                        findTextView(R.id.tv_src).setText(word);

                        findTextView(R.id.tv_tgt).setText(result[0]);
                        if (result.length>1){
                            for (int i=1;i<result.length;i++){
                                findTextView(R.id.tv_tgt).append(" "+result[i]);
                            }
                        }

                        findTextView(R.id.positiveText).setText("关闭");

                        // Only the close button stays visible; the cancel button and its spacer
                        // are removed.
                        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                        findViewById(R.id.space).setVisibility(View.GONE);
                    }
                });

        showMyDialogFragment(builder.create(),"translation");
    }

    /**
     * Handles two kinds of messages: MSG_FIND_VIDEO notices posted by interceptUrl, and the
     * message webLongClick passes to requestFocusNodeHref, whose data bundle carries the "url" of
     * the pressed element.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_FIND_VIDEO) {
                String url = msg.obj.toString();
                // The same video URL can be reported several times per page; the contains check
                // keeps the list free of duplicates.
                if (!mVideoUrls.contains(url)) {
                    mVideoUrls.add(url);
                }
                return;
            }


            String url = msg.getData().getString("url");


            int type = 0;
            String extra = "";
            // The hit test comes back as strings: index 0 is the numeric hit type and index 1 is
            // the extra value, the image URL for image types.
            String[] hitTestResult = mPresenter.getHitTestResult();
            if (hitTestResult != null) {
                type = Integer.valueOf(hitTestResult[0]);
            }
            if (hitTestResult != null) {
                extra = hitTestResult[1];
            }

            DebugLog.i("LongPressWeb", "Web touch element: type: " + type + " ; extra : " + extra);


            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                    || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                    || type == WebView.HitTestResult.IMAGE_TYPE
                    ) {

                // With the isNezha build flag no long-press menu is shown at all.
                if (BuildConfig.isNezha) {
                    return;
                }

                final String finalUrl = url;
                List<String> items = new ArrayList<>();

                // Images offer only copying the image URL; anchors and image anchors offer opening
                // in a new tab and copying the link URL.
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    items.add("复制图片链接");
                } else {
                    items.add("新窗口打开");
                    items.add("复制链接");
                }

                // The popup is anchored to the last touch point recorded by the refresh layout,
                // relative to the web container.
                float[] point = swipeRefreshLayout.getTouchPoint();

                final String finalExtra = extra;
                popupAction = (ListPopup) PopupUtils.popupList(mContext,
                        items,
                        SizeUtils.dip2px(mContext, 150),
                        mWebContainer, point[0], point[1],
                        new ListPopup.OnPopupItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String selectItem) {

                                if ("新窗口打开".equals(selectItem)) {
                                    if (mBrowserImp != null) {
                                        mBrowserImp.openUrlNewTab(finalUrl);
                                    }
                                } else if ("复制链接".equals(selectItem)) {
                                    Utils.copy(mContext, finalUrl);
                                    ToastUtils.custom(mContext, "已复制到剪贴板");
                                } else if ("复制图片链接".equals(selectItem)) {
                                    Utils.copy(mContext, finalExtra);
                                    ToastUtils.custom(mContext, "已复制到剪贴板");
                                } else if ("识别图中二维码".equals(selectItem)) {
                                    String text = discernTask.getResult();
                                    if (MiddleBrowserActivity.class.isInstance(mContext)) {
                                        ((MiddleBrowserActivity) mContext).onParseQrCodeResult(text);
                                    } else if (BrowserFeedActivity.class.isInstance(mContext)) {
                                        ((BrowserFeedActivity) mContext).onParseQrCodeResult(text);
                                    }
                                }

                            }
                        });

                // For images a QR scan of the image URL runs in the background; a scan still
                // pending or running from an earlier press is stopped first so only the latest
                // result is used.
                if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                        || type == WebView.HitTestResult.IMAGE_TYPE) {
                    if (discernTask != null
                            && (discernTask.getStatus() == AsyncTask.Status.RUNNING
                            || discernTask.getStatus() == AsyncTask.Status.PENDING)) {
                        discernTask.stop();
                    }

                    discernTask = new DiscernQrCodeTask() {
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // The entry is added only while the popup is still open, the task was
                            // not stopped, and a code was decoded.
                            if (popupAction.isShowing() && !isStoped()) {
                                if (!TextUtils.isEmpty(s)) {
                                    popupAction.addString("识别图中二维码");
                                }
                            }
                        }
                    };
                    discernTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalExtra);
                }
            }

        }
    };

    /**
     * Most recent QR scan; kept so the next long press or onDestroy can stop it and the menu click
     * can read its result.
     */
    DiscernQrCodeTask discernTask;

    /**
     * Consumes long presses on links and images by asking the presenter for the focused node's
     * href, which replies through handler; any other target returns false and keeps default
     * handling. With the isYayaMovie flag long presses are never consumed.
     */
    View.OnLongClickListener webLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            if (BuildConfig.isYayaMovie){
                return false;
            }

            String[] hitTestResult = mPresenter.getHitTestResult();
            if (hitTestResult != null) {
                int type = Integer.valueOf(hitTestResult[0]);
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                        || type == WebView.HitTestResult.IMAGE_TYPE) {
                    Message msg = handler.obtainMessage();
                    if (msg != null) {
                        // The target is set explicitly so the reply is handled by handler no
                        // matter who sends it.
                        msg.setTarget(handler);
                    }
                    mPresenter.requestFocusNodeHref(msg);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Keeps the sniffer button moving with page content by offsetting it by the scroll position;
     * top 200 gives translationY -200. Scroll and touch-end events are forwarded to the host only
     * while this tab is visible.
     */
    GmWebView.MyWebViewOnScrollChangeListener webScrollListener = new GmWebView.MyWebViewOnScrollChangeListener() {
        @Override
        public void onScrollChanged(WebView webView, int left, int top, int oldLeft, int oldTop) {
            if (mBtnResSniffer.getVisibility() != View.GONE) {
                mBtnResSniffer.setTranslationY(-top);
            }

            if (mWebScrollChangeListener != null
                    && !isHidented) {
                mWebScrollChangeListener.onScrollChanged(webView, left, top, oldLeft, oldTop);
            }
        }

        @Override
        public void onTouchFinish() {
            if (mWebScrollChangeListener != null
                    && !isHidented) {
                mWebScrollChangeListener.onTouchFinish();
            }
        }
    };

    void checkBlank(View webView, String url) {
        if ((url.equals("") || mBlankDisable)
                &&!"file:///android_asset/html/about_blank.html".equals(url)
                && mPresenter.existsBlank()) {
            mPresenter.clearHistory();
        }
    }

    /**
     * Skips loading when the URL equals the current one; in that case only the blank page shows
     * the blank overlay again. Any non-file URL hides the overlay at once, before the page has
     * started.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url) && mPresenter != null) {
            String currUrl = mPresenter.getCurrUrl();
            if (!url.equals(currUrl)) {

                mPresenter.loadUrl(url);

                if (!url.startsWith("file")) {
                    setAboutBlankVisibility(false);
                }
            } else {
                //当与实际页面url一样时，还需要判断是否是 空白页面
                if ("file:///android_asset/html/about_blank.html".equals(url)) {
                    setAboutBlankVisibility(true);
                }
            }
        }
    }

    /**
     * The keyword is percent-encoded and appended to the search engine URL from settings.
     */
    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            String url = AppSettings.getSearchEngineUrl(mContext);
            // Example: a keyword of "a b" is appended as "a%20b".
            url += android.net.Uri.encode(keyword);
            loadUrl(url);
        }
    }

    public void reload() {
        if (mPresenter != null) {
            mPresenter.reload();
        }
    }

    public void goToTop() {
        if (mPresenter != null) {
            // Jumps straight to the top without animation.
            mPresenter.getWebView().setScrollY(0);
        }
    }

    public void goToBottom() {
        if (mPresenter != null && GmWebView.class.isInstance(mPresenter.getWebView())) {
            GmWebView webView = (GmWebView) mPresenter.getWebView();
            webView.goToBottom();
        }
    }


    /**
     * Reports false while blank pages are disabled and history holds a blank entry, matching
     * onBack, so the host does not try a back step the tab refuses.
     */
    public boolean canGoBack() {
        if (mPresenter != null) {
            if (mBlankDisable
                    && mPresenter.existsBlank()) {
                return false;
            }
            return mPresenter.canGoBack();
        }
        return false;
    }

    public boolean canGoForward() {
        if (mPresenter != null) {
            return mPresenter.canGoForward();
        }
        return false;
    }

    /**
     * Unlike onBack, this does not apply the blank-page rule and asks the presenter directly.
     */
    public boolean goBack() {
        if (mPresenter == null) {
            return false;
        }

        return mPresenter.onBack();
    }

    public boolean goForward() {
        if (mPresenter == null) {
            return false;
        }
        return mPresenter.goForward();
    }

    @Override
    public void setAboutBlankVisibility(boolean show) {
        if (mBrowserImp != null) {
            mBrowserImp.aboutBlankVisibility(show);
        }
    }

    /**
     * Only the play-click constant is acted on, and it plays the first video collected on the
     * current page.
     */
    @Override
    public void postMessage(int what, int arg1, int arg2, String json) {
        if (BuildConfig.isDebug) {
            ToastUtils.custom(mContext, "what : " + what);
        }

        if (what == Constants.MSG_ON_CLICK_VIDOP_PLAY) {
            if (mVideoUrls.size() > 0) {
                VideoPlayerActivity.start(mContext, mVideoUrls.get(0));
            }
        }
    }

    /**
     * Steps run in order: a video URL is recorded and JavaScript is told to add a sniffer, which
     * does not block the request; then the host listener, keyed by this fragment's tag, may block
     * it; last the blacklist may block it for the current page. Returning true blocks the request.
     */
    @Override
    public boolean interceptUrl(String s, boolean b) {
        if (s.contains(".m3u8") || s.contains(".mp4")) {
            DebugLog.i("网页显示", "发现视频链接," + s);
        }

        if (VideoUtils.checkVideoUrl(s)) {
            mPresenter.callJs("addsniffer();");
            handler.sendMessage(handler.obtainMessage(MSG_FIND_VIDEO, s));
        }

        if (mInterceptUrlListener != null
                && mInterceptUrlListener.interceptUrl(getTag(), s, b)) {
            return true;
        }

        if (BlackList.getinstances(mContext).intercept(mCurrUrl, s)) {
            return true;
        }


        return false;
    }

    /**
     * Resets per-page state: reader mode off, collected videos cleared and the sniffer button
     * hidden; then it updates the address bar and listeners while visible, and finally applies the
     * blank-history rule.
     */
    @Override
    public void onPageStarted(View webView, String url, Bitmap bitmap) {
        if (mPresenter == null) {
            return;
        }

        DebugLog.i("TestHident", getTag() + " onPageStarted isHidented: " + isHidented + ", " + url );
        setReaderState(false);
        mVideoUrls.clear();

        mLastUrl = "";
        mLastUrl = mPresenter.getOriginalUrl();
        mCurrUrl = url;
        mBtnResSniffer.clearAnimation();
        mBtnResSniffer.setVisibility(View.GONE);

        if (mInputBarDelegate != null
                && !isHidented) {
            Bitmap favicon = FaviconCache.getFavicon(url);
            mInputBarDelegate.setWebFavicon(favicon);
            mInputBarDelegate.setWebUrl(url);
        } else {
            DebugLog.i("Test", "webfragment onpagestart Null inputbardelegate");
        }

        // On the blank page the overlay stays hidden while a deferred URL is pending, since that
        // URL loads right after the blank page finishes.
        if (mBrowserImp != null
         && !isHidented) {
            if ("file:///android_asset/html/about_blank.html".equals(url)) {
                if (TextUtils.isEmpty(mTempUrl)) {
                    setAboutBlankVisibility(true);
                }
            } else {
                setAboutBlankVisibility(false);
            }
        }

        if (mOnPageChangeListener != null
                && !isHidented) {
            mOnPageChangeListener.onPageStart(url);
        }

        checkBlank(webView, url);
    }

    @Override
    public void onPageFinish(View view, String url) {
        if (mPresenter == null) {
            return;
        }

        // The agent presenter's UI controller is told to show its main frame once the blank page
        // has finished.
        if ("file:///android_asset/html/about_blank.html".equals(url) && AgentWebPresenter.class.isInstance(mPresenter)) {
            WebView webView = (WebView) mPresenter.getWebView();
            AbsAgentWebUIController controller = AgentWebUtils.getAgentWebUIControllerByWebView(webView);
            if (controller != null) {
                controller.onShowMainFrame();
            }
        }

        // This hard-coded 404 URL is never kept: the tab goes back and skips all further handling.
        if ("https://m.youku.com/html/page404.html".equals(url)) {
            DebugLog.i("网页显示","发现优酷404页面");
            if (BuildConfig.isDebug){
                ToastUtils.custom(mContext,"优酷404");
            }
            goBack();
            return;
        }

        checkBlank(view, url);
        DebugLog.i("TestHident", getTag() + " onPageFinish isHidented: " + isHidented + ", " + url);
        // Deferred start: once the blank page finishes, the stored http URL is loaded and becomes
        // the start URL, and the early return skips address-bar and ad handling for the blank
        // page.
        if (!TextUtils.isEmpty(mTempUrl)){
            loadUrl(mTempUrl);
            mStartUrl = mTempUrl;
            mTempUrl = null;
            return;
        }

        if (mInputBarDelegate != null
                && !isHidented) {

            mInputBarDelegate.setWebUrl(url);

            // The web ad tracker records the URL and returns whether an interstitial ad should be
            // shown for it.
            boolean isShowAd = MyApplication
                    .getInstances(mContext)
                    .getWebAd()
                    .add(url);
            if (isShowAd) {
                if (!BuildConfig.isRelease) {
                    ToastUtils.custom(mContext, "显示广告");
                }
                if (BrowserFeedActivity.class.isInstance(mContext)) {
                    ((BrowserFeedActivity) mContext).showChaPingAd();
                }
            }
        }




        if (mBrowserImp != null
                && !isHidented) {
            if ("file:///android_asset/html/about_blank.html".equals(url)) {
                if (TextUtils.isEmpty(mTempUrl)) {
                    setAboutBlankVisibility(true);
                }
            } else {
                setAboutBlankVisibility(false);
            }


        }
    }

    @Override
    public void onProgressChanged(View webView, int newProgress) {
        // At 100 percent the page is recorded in history storage, the address bar gets the final
        // title and URL while visible, and the page's completion JavaScript hook is run.
        if (newProgress >= 100) {
            String title = mPresenter.getCurrTitle();
            String url = mPresenter.getCurrUrl();

            MyApplication.getInstances(mContext)
                    .getStorageManager(mContext)
                    .recordUrl(mContext, title, url);

            if (mInputBarDelegate != null
                    && !isHidented) {
                if ("file:///android_asset/html/about_blank.html".equals(url)) {
                    setAboutBlankVisibility(true);
                }
                mInputBarDelegate.setWebTitle(title);
                mInputBarDelegate.setWebUrl(url);
            }
            mPresenter.callJs("onProgressComplete();");
        }

        // Progress is forwarded on every change, not just at completion, and only while the tab is
        // visible.
        if (mProgressChange != null
                && !isHidented) {
            mProgressChange.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceiveTitle(View webView, String title) {
        // Updates the stored history title for the current URL even when hidden; only the address
        // bar update depends on visibility.
        String url = mPresenter.getCurrUrl();

        MyApplication.getInstances(mContext)
                .getStorageManager(mContext)
                .updateUrlTitle(url, title);

        if (mInputBarDelegate != null
                && !isHidented) {
            mInputBarDelegate.setWebTitle(title);
        }
    }

    @Override
    public void onReceivedIcon(View webView, Bitmap icon) {
        String url = mPresenter.getCurrUrl();

        // The icon is cached for the current URL; when saving gives no bitmap, the address bar
        // falls back to the cached favicon for that URL.
        Bitmap favicon = FaviconCache.saveFavicon(url, icon);
        if (mInputBarDelegate != null
                && !isHidented) {
            if (favicon != null) {
                mInputBarDelegate.setWebFavicon(favicon);
            } else {
                mInputBarDelegate.setWebFavicon(FaviconCache.getFavicon(url));
            }
        }
    }

    @Override
    public void onFullScreen(View webView, int orientation, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onHideFullScreen() {
    }

    /**
     * Null when the presenter was never created.
     */
    public Bookmark generateBookMark() {
        if (mPresenter != null) {
            return mPresenter.generateBookmark();
        }
        return null;
    }


    /**
     * Returns false while blank pages are disabled and history holds a blank entry, leaving the
     * back press to the host; otherwise true only when the presenter consumed it.
     */
    @Override
    public boolean onBack() {
        if (mPresenter != null) {
            if (mBlankDisable
                    && mPresenter.existsBlank()) {
                return false;
            }

            if (mPresenter.onBack()) {
                return true;
            }
        }
        return false;
    }



    public void setFontSize(int fontsize) {
        if (mPresenter != null) {
            mPresenter.setFontSize(fontsize);
        }
    }


    public void setUserAgent(String userAgent) {
        if (mPresenter != null) {
            mPresenter.setUserAgent(userAgent);
        }
    }



    /**
     * Passed on to the presenter; without a presenter the value is not kept for later.
     */
    public void setNotTraceEnable(boolean enable) {
        if (mPresenter != null) {
            mPresenter.setNotTraceEnable(enable);
        }
    }


    /**
     * Falls back to an empty title when no presenter exists; getWebUrl does the same for the URL.
     */
    public String getWebTitle() {
        if (mPresenter != null) {
            return mPresenter.getCurrTitle();
        }
        return "";
    }


    public String getWebUrl() {
        if (mPresenter != null) {
            return mPresenter.getCurrUrl();
        }
        return "";
    }


    /**
     * Looks up the cached favicon for the URL from getWebUrl.
     */
    public Bitmap getWebFavicon() {
        String url = getWebUrl();

        return FaviconCache.getFavicon(url);
    }


}
