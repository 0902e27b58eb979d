/*
 * Runs the browser's main screen: tabbed web pages plus a home feed page shown over the tabs when
 * the current tab is on the blank home URL. Setup is split between onCreate, which builds every
 * view and registers the broadcast receivers, and the first onResume, which starts the tab manager
 * and creates IndexDataSource. From then on the data source pushes feed pages, the quick-entry
 * grid and the search hint back through addWebs, setWebs, setError, setEmpty, setQuickentryWebs
 * and setSearcHint. Typed text, suggestions, toolbar taps, gestures, menu entries and broadcasts
 * all end in loadUrl, doSearch or createWeb on the current TabWebFragment. Dialogs go through
 * showMyDialogFragment with a tag each, and tempBookmark, searchWeb and the scroll counters carry
 * state between the callbacks.
 */
package com.belnenex.browser.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.base.drawable.CustomDrawable;
import com.base.drawable.DrawableBuilder;
import com.base.drawable.RoundDrawable;
import com.base.drawable.StrokeDrawable;
import com.base.prompt.MySnackBar;
import com.base.svg.SvgUtils;
import com.base.utils.ColorStateListBuilder;
import com.base.utils.DebugLog;
import com.base.utils.PermissionUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.utils.ToastUtils;
import com.base.utils.UMengUtils;
import com.base.views.MySeekBar;
import com.base.views.dialog.RvViewDelegate;
import com.base.views.input.InputBar;
import com.base.views.input.edittext.EditTextLayout;
import com.base.views.webtool.ToolItem;
import com.base.views.webtool.WebToolBar;
import com.belnenex.browser.bean.EntityType;
import com.belnenex.browser.reader.ReaderConstants;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.common.dialog.CommonDialogFragment;
import com.common.dialog.DialogViewDelegate;
import com.common.dialog.IDialog;
import com.common.popup.BasePopup;
import com.common.popup.ListPopup;
import com.common.update.UpdateHelper;
import com.common.update.Version;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.gm.webview.store.InternalScriptHelper;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.AgentWebUtils;
import com.just.agentweb.WebIndicator;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.rd.PageIndicatorView;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.TabWebInfo;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.bean.listener.IndexWebListener;
import com.belnenex.browser.bean.listener.QuickentryWebListener;
import com.belnenex.browser.bean.listener.SearchHintListener;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.browser.BrowserActivity;
import com.belnenex.browser.browser.InputBarDelegate;
import com.belnenex.browser.browser.InterceptUrlListener;
import com.belnenex.browser.browser.OnWebPageChangeListener;
import com.belnenex.browser.browser.ProgressChangeListener;
import com.belnenex.browser.browser.TabWebManager;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.ctrl.IndexDataSource;
import com.belnenex.browser.doanload.DownloadCompleteReceiver;
import com.belnenex.browser.favicon.FaviconCache;
import com.belnenex.browser.fragment.TabWebFragment;
import com.belnenex.browser.reader.ReaderViewDelegate;
import com.belnenex.browser.share.ShareActivity;
import com.belnenex.browser.storage.Bookmark;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.browser.suggest.SuggestAdapter;
import com.belnenex.browser.suggest.SuggestBean;
import com.belnenex.browser.suggest.SuggestWord;
import com.belnenex.browser.ui.BrowserRelativeLayout;
import com.belnenex.browser.ui.BrowserViewControl2;
import com.belnenex.browser.ui.GmWebView;
import com.belnenex.browser.ui.OnEditorActionDone;
import com.belnenex.browser.utils.ClipboardHelper;
import com.belnenex.browser.utils.Utils;
import com.belnenex.newbw.activity.EditRecommentActivity;
import com.belnenex.newbw.adapter.HomeFeedNewAdapter;
import com.belnenex.newbw.adapter.RecommendAdapter;
import com.belnenex.newbw.config.CacheStatic;
import com.belnenex.newbw.customviews.CustomLoadMoreView;
import com.belnenex.newbw.helper.UCDataSourceHelper;
import com.belnenex.newbw.net.UCBaseResult;
import com.belnenex.newbw.utils.SPUtils;
import com.dalmetra.TTOBNativeExpressAd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the listener interfaces itself, so the tab manager, the web views, the index data
 * source and the input bar all call back into this one activity rather than into separate objects.
 */
public class BrowserFeedActivity extends BrowserActivity implements InputBarDelegate, OnWebPageChangeListener,
        ProgressChangeListener, InterceptUrlListener, GmWebView.MyWebViewOnScrollChangeListener, IndexWebListener,
        QuickentryWebListener, SearchHintListener {
    /**
     * Holds this activity so anonymous listeners can pass an Activity where a plain this would be
     * the listener object; it is set in onCreate right after setContentView.
     */
    private Activity activity;
    protected BrowserRelativeLayout browserRelativeLayout;
    protected View floatButtonsView;
    /**
     * Created last in initView; the scroll, touch and menu handlers read its full-screen state, so
     * they must not fire before initBrowserViewControl has run.
     */
    protected BrowserViewControl2 browserViewControl;
    protected InputBar inputBar;
    protected AutoCompleteTextView inputText;
    protected WebToolBar webToolBar;
    /**
     * Stays null until the first onResume creates it, so getNew, addToMainPage and delFavorite all
     * depend on that first resume having happened.
     */
    protected IndexDataSource indexDataSource;
    protected View emptyPageView;
    protected View webManagerView;
    protected RecyclerView webManagerRv;
    /**
     * Holds rows only while the tab list is open: showWebManager fills it from the live fragments
     * and hideWebManager empties it again.
     */
    protected RvCommonAdapter<TabWebInfo> currWebAdapter;
    protected ListPopup mPopFavorite;
    protected InternalScriptHelper internalScriptHelper;
    protected TTOBNativeExpressAd nativeExpressAd;

    private RecyclerView feedRv;
    private HomeFeedNewAdapter mFeedNewAdapter;
    /**
     * Starting list handed to the feed adapter; later pages reach the adapter through addWebs and
     * setWebs rather than through this field.
     */
    private List<MultiItemEntity> mFeedList = new ArrayList<>();
    private RecommendAdapter mRecommendAdapter;
    /**
     * Starting list for the quick-entry grid in the feed header; setQuickentryWebs replaces its
     * content through the adapter.
     */
    private List<WebPageInfo> mRecommentItemList = new ArrayList<>();
    private PageIndicatorView recommendIndicator;
    /**
     * Last page index reported by the grid's page listener, mirrored into recommendIndicator.
     */
    private int recommendSelIndex = 0;

    /**
     * False until the first onResume, which flips it and runs the one-time setup; every later
     * resume takes the refresh branch instead.
     */
    protected boolean isStart = false;
    protected PictureDrawable defFavicon;
    protected PictureDrawable deleteIcon;
    protected PictureDrawable picArrow;
    protected PictureDrawable picSearch;
    protected PictureDrawable icDel;
    protected PictureDrawable picFullScreenSelected;
    protected ImageView fvBtnBack;
    protected ImageView fvBtnForward;
    protected View fvQuitFullScreen;
    protected WebIndicator webindicator;

    protected UpdateHelper updateHelper;
    /**
     * Set by showMenuDialog to the saved bookmark for the current page, or null when there is
     * none; the menu label and the add_bookmark tool use it to choose between adding and deleting.
     */
    protected Bookmark tempBookmark;
    protected CommonDialogFragment bottomMenu;
    /**
     * Hint entry from setSearcHint; submitting an empty search box loads its URL instead of
     * searching.
     */
    protected WebPageInfo searchWeb;

    protected int selectedFavoriteIndex = -1;

    /**
     * Filled by initMenuList with ten entries; the 9 is only the starting capacity, and ArrayList
     * grows past it.
     */
    protected final List<ToolItem> MainMenuTools = new ArrayList<>(9);
    /**
     * Replaced by initTools with the five bottom-bar tools whose ids the toolbar click handlers
     * compare against.
     */
    protected List<ToolItem> tools = new ArrayList<>();
    /**
     * Fallback icons for menu entries, looked up by tool id when a ToolItem has no drawable of its
     * own.
     */
    protected HashMap<String, PictureDrawable> menuPic = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView comes before initView because every init method looks its views up by id,
        // and the Aria registration lets the @Download.onTaskStart method below receive task
        // events.
        super.onCreate(savedInstanceState);
        AgentWebConfig.debug();
        Aria.download(this).register();
        setContentView(R.layout.activity_browser_feed);
        activity = this;
        initView();
        // Opens the app-wide script store here, before the first onResume starts the tabs.
        MyApplication.getInstances(this).getScriptStore().open();
        registBroadcastReceiver(new DownloadCompleteReceiver(), "android.intent.action.DOWNLOAD_COMPLETE");
        // Dispatches on the action string; the action names passed after the receiver form its
        // filter, so a new branch also needs its action added to that list or it will never be
        // reached.
        registLocalBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                String action = intent.getAction();
                // A preference reset re-applies the saved text zoom to the current tab and clears
                // the user agent of every open tab.
                if ("action.reset.preference".equals(action)) {
                    setTextZoom(AppSettings.getTextZoom(mContext));
                    changeUA();
                } else if ("action.find.commodity".equals(action)) {
                    String title = intent.getStringExtra("title");
                    String link = intent.getStringExtra("shortlink");
                    showCommodityDialog(title, link);
                } else if ("action.clipboard.update".equals(action)) {
                    // A shop share text on the clipboard asks for its product's coupons.
                    String title = ClipboardHelper.checkAlibaba(intent.getStringExtra("ClipData"));
                    if (title != null) {
                        // Re-sends the found title as a find-commodity request with no link, which
                        // this receiver then picks up again under the find-commodity action.
                        AppSettings.sendFindCommodity(mContext, title, null, null);
                    }
                } else if ("action.download.add".equals(action)) {
                    // The snackbar is shifted up by the toolbar height so it sits above the bottom
                    // tool bar, and its action opens the download list.
                    MySnackBar.show((Activity) mContext, "任务正在下载", "点击查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadActivity.start(mContext);
                        }
                    }, -ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height));
                } else if ("action.web.openurl".equalsIgnoreCase(action)) {
                    String url = intent.getStringExtra("url");
                    boolean create = intent.getBooleanExtra("create", false);
                    // The create extra defaults to false, so a sender that leaves it out reuses
                    // the current tab; the quick-entry grid sends false explicitly.
                    if (create) {
                        createWeb(url);
                    } else {
                        loadUrl(url);
                    }
                } else if ("action.quickweb.add".equals(action)) {
                    String url = intent.getStringExtra("url");
                    String title = intent.getStringExtra("title");
                    // Adds the page to the home grid with an empty icon URL, leaving the entry to
                    // its generated default colour.
                    addToMainPage(title, url, "");
                } else if ("action.open.qq".equals(action)) {
                    // Loads a fixed page in the current tab.
                    loadUrl("https://jq.qq.com/?_wv=1027&k=YOUR_GROUP_KEY");
                }
            }
        }, "action.reset.preference", "action.find.commodity", "action.clipboard.update", "action.download.add",
                "action.web.openurl", "action.quickweb.add", "action.open.qq");
    }

    @Override
    public int getContentLayoutId() {
        // Tells the base class which container in activity_browser_feed holds the tab content.
        return R.id.web_content;
    }

    @Override
    protected void onResume() {
        // The first resume runs one-time setup; every later resume only refreshes scripts, the
        // black list and favourites. Both paths then refresh suggestions and the clipboard and
        // check for updates.
        super.onResume();
        if (!isStart) {
            isStart = true;
            // Paired with onMainActivityDestory, which superBackPressed calls when the screen goes
            // away.
            MyApplication.getInstances(mContext).onMainActivityStart();
            internalScriptHelper = new InternalScriptHelper(this);
            internalScriptHelper.checkInternalScript();
            // In debug builds the hidden label shows the channel name and is made visible.
            if (BuildConfig.isDebug) {
                TextView t = findViewById(R.id.debug_flag);
                t.append(" 测试渠道: " + UMengUtils.getChannel(this));
                findViewById(R.id.debug_flag).setVisibility(View.VISIBLE);
            }

            BlackList.getinstances(this).init(this);
            // A launch with a data URI opens that URI in the first tab; a plain launch passes an
            // empty string. Later VIEW intents arrive through onNewIntent instead.
            if (getIntent().getData() != null) {
                getIntent().getAction();
                String url = getIntent().getData().toString();
                startWebManager(url);
            } else {
                startWebManager("");
            }
            // In stealth mode cookies are cleared at start as well as on exit from
            // interceptBackPressed.
            if (AppSettings.isStealth(mContext)) {
                AgentWebConfig.removeAllCookies();
                AgentWebConfig.removeSessionCookies();
            }
            // This activity is passed for every argument, as the context and as each listener the
            // source calls back; init then starts loading the feed, the grid and the hint.
            indexDataSource = new IndexDataSource(this, this, this, this);
            indexDataSource.init();
            // Created only here, so showChaPingAd does nothing before the first resume.
            nativeExpressAd = new TTOBNativeExpressAd(this);
        } else {
            if (internalScriptHelper != null)
                internalScriptHelper.checkScriptOnResume();

            BlackList.getinstances(this).checkReload();
            // Asks the data source to re-read favourites, which may have changed in the editing or
            // history screens while this one was paused.
            indexDataSource.updateFavorite();
        }
        updateFavoriteWeb();
        // Suggestions are reloaded on each resume so newly recorded search words show up in both
        // input boxes.
        updateSuggest();
        ClipboardHelper.checkClipDataUpdate(mContext);
        // updateHelper comes from onPostCreate, which the framework calls before the first
        // onResume. With no known version yet it asks the server, but only with a network; once a
        // version is known and marked forced, the update dialog is shown again on each resume.
        if (updateHelper != null) {
            if (updateHelper.getNewVersion() == null) {
                if (AgentWebUtils.checkNetwork(mContext)) {
                    updateHelper.checkVersion("https://update.portal.example/api/Version/getNowVersion", false);
                }
            } else if (updateHelper.isForceUpdate()) {
                showMyDialogFragment(updateHelper.getDialogFragment(), "update");
            }
        }
    }

    public void showChaPingAd() {
        // Loads an ad for a fixed code id; a no-op until the first onResume has created
        // nativeExpressAd.
        if (nativeExpressAd != null) {
            nativeExpressAd.loadAd("YOUR_AD_CODE_ID");
        }
    }

    @Override
    protected void startWebManager(String url) {
        // Both listeners are installed before super.startWebManager so the events of the first tab
        // already reach them.
        mWebManager.setOnTabWebChangeListener(new TabWebManager.OnTabWebReplaceListener() {
            @Override
            public void onTabWebReplace(Fragment f) {
                // The tab list is refreshed only while it is open, since its adapter is empty when
                // hidden.
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    currWebAdapter.notifyDataSetChanged();
                }
                // Only TabWebFragment carries URL, title, favicon and history; other fragment
                // types leave the bars unchanged.
                if (TabWebFragment.class.isInstance(f)) {
                    setWebUrl(((TabWebFragment) f).getWebUrl());
                    setWebTitle(((TabWebFragment) f).getWebTitle());
                    setWebFavicon(((TabWebFragment) f).getWebFavicon());
                    inputBar.setReaderState(((TabWebFragment) f).isReaderState());

                    webToolBar.setCanBack(((TabWebFragment) f).canGoBack());
                    webToolBar.setCanForward(((TabWebFragment) f).canGoForward());
                    // Switching to a tab that sits on the blank home URL shows the feed page over
                    // it; any other URL hides the feed.
                    if (TextUtils.equals("file:///android_asset/html/about_blank.html", ((TabWebFragment) f).getWebUrl())) {
                        aboutBlankVisibility(true);
                    } else
                        aboutBlankVisibility(false);
                }
            }
        });

        mWebManager.setFragmentLifeListener(new TabWebManager.OnTabWebFragmentLifeListener() {
            @Override
            public void onFragmentResumed(Fragment fragment) {
                // Created and destroyed tabs both recount, so the tab badge follows additions and
                // closes alike.
                webToolBar.setWebCount(getTabWebCount());
            }

            @Override
            public void onFragmentDestroyed(Fragment fragment) {
                webToolBar.setWebCount(getTabWebCount());
            }
        });
        super.startWebManager(url);
    }

    protected void initView() {
        // Icons are drawn from SVG at 18 dp; picArrow and picSearch each get a normal and a second
        // colour from SvgUtils.
        int svgSize = SizeUtils.dip2px(mContext, 18);
        menuPic.put(
                "full_screen",
                SvgUtils.getSvgDrawable(mContext, R.raw.icon_full_screen_normal, Color.TRANSPARENT, Color.TRANSPARENT, svgSize, svgSize));
        picArrow = SvgUtils.getSvgDrawable(mContext, R.raw.icon_back, Color.rgb(57, 62, 67), Color.rgb(43, 47, 52),
                svgSize, svgSize);
        picSearch = SvgUtils.getSvgDrawable(mContext, R.raw.icon_search, Color.rgb(57, 62, 67), Color.rgb(57, 148, 253),
                svgSize, svgSize);
        picFullScreenSelected = SvgUtils.getSvgDrawable(mContext, R.raw.icon_full_screen_selected, Color.TRANSPARENT,
                Color.TRANSPARENT, svgSize, svgSize);

        // Order matters only in that each init method must find its own views; the listeners they
        // install touch other fields such as webManagerView and browserViewControl only when
        // events fire, after all have run.
        initGestureView();
        initInputBar();
        initWebToolBar();
        initFeedWeb();
        initEmptyPage();
        initWebManager();
        initFloatButtons();
        initBrowserViewControl();

        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the camera permission is already granted the scanner starts at once;
                // otherwise a grant answered with request code 1002 in onRequestPermissionsResult
                // starts it.
                if (PermissionUtils.checkPermission((Activity) mContext, Manifest.permission.CAMERA, null)) {
                    QRCodeScanActivity.start((Activity) mContext);
                }
            }
        });
    }

    protected void setInputBarEditAcionIcon(boolean showArrow) {
        // true shows the back arrow turned 180 degrees, so it points forward as a go button for
        // URL text; false restores rotation 0 before showing the search icon, because the same
        // ImageView is reused.
        if (showArrow) {
            SvgUtils.setImageSvgDrawable((ImageView) inputBar.getBtnDone(), picArrow);
            ((ImageView) inputBar.getBtnDone()).setRotation(180);
        } else {
            ((ImageView) inputBar.getBtnDone()).setRotation(0);
            ((ImageView) inputBar.getBtnDone()).setImageResource(R.drawable.icon_search);
        }
    }

    protected void setCenterEditAcionIcon(boolean showArrow) {
        // Same icon switch as setInputBarEditAcionIcon, but for the search button of the home
        // page's centre box.
        if (showArrow) {
            SvgUtils.setImageSvgDrawable((ImageView) emptyPageView.findViewById(R.id.iv_search), picArrow);
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setRotation(180);
        } else {
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setRotation(0);
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setImageResource(R.drawable.icon_search);
        }
    }

    /**
     * 首页（空白页面）
     */
    protected void initEmptyPage() {
        emptyPageView = findViewById(R.id.empty_page);
        // The white round background gets 2 dp of vertical bound padding so the box looks narrower
        // than its layout.
        emptyPageView.findViewById(R.id.center_input_layout).setBackground(new RoundDrawable(Color.WHITE, Color.WHITE)
                .setBoundPadding(0, SizeUtils.dip2px(mContext, 2), 0, SizeUtils.dip2px(mContext, 2)));
        inputText = emptyPageView.findViewById(R.id.input);
        // Starts with the search icon because the box is empty.
        setCenterEditAcionIcon(false);
        // Swaps the button icon as the user types: "news.example.org" matches Patterns.WEB_URL and
        // shows the go arrow, while "weather today" does not and keeps the search icon.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s))
                    setCenterEditAcionIcon(false);
                else {
                    String text = s.toString();
                    if (text.startsWith("http://") || text.startsWith("https://")
                            || Patterns.WEB_URL.matcher(text).matches()) {
                        setCenterEditAcionIcon(true);
                    } else
                        setCenterEditAcionIcon(false);
                }
            }
        });

        inputText.setOnEditorActionListener(new OnEditorActionDone() {

            @Override
            protected boolean actionDone(TextView v, int actionId, KeyEvent event, String text) {
                if (TextUtils.isEmpty(text)) {
                    if (searchWeb != null)
                        loadUrl(searchWeb.getUrl());
                } else {
                    if (!text.startsWith("http://") && !text.startsWith("https://")
                            && !Patterns.WEB_URL.matcher(text).matches()) {
                        doSearch(text);
                    } else {
                        if (!text.startsWith("http://") && !text.startsWith("https://")) {
                            if ("m.portal.example".equals(text))
                                text = "https://" + text;
                            else
                                text = "http://" + text;
                        }
                        getCurrTabWeb().loadUrl(text);
                    }
                }

                // The keyboard is hidden after every action, including the empty-box case.
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return false;
            }
        });

        ((AutoCompleteTextView) emptyPageView.findViewById(R.id.input))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Suggestion rows carry their own URL or word, so clickSuggestItem decides
                        // between loading and searching.
                        clickSuggestItem(parent, view, position, id);
                        hideSoftInput(emptyPageView.findViewById(R.id.input));
                    }
                });

        emptyPageView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText tv = emptyPageView.findViewById(R.id.input);
                // The text is trimmed here, unlike the editor action path, so "  example.org " is
                // treated as "example.org".
                String text = TextUtils.isEmpty(tv.getText()) ? "" : tv.getText().toString().trim();
                if (!TextUtils.isEmpty(text)){
                    if (!text.startsWith("http://") && !text.startsWith("https://")
                            && !Patterns.WEB_URL.matcher(text).matches()) {
                        doSearch(text);
                    } else {
                        if (!text.startsWith("http://") && !text.startsWith("https://")) {
                            if ("m.portal.example".equals(text))
                                text = "https://" + text;
                            else
                                text = "http://" + text;
                        }
                        getCurrTabWeb().loadUrl(text);
                    }

                    // Unlike the editor action, the keyboard is hidden only when there was text;
                    // the empty case just loads the hint page.
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                } else {
                    if (searchWeb != null)
                        loadUrl(searchWeb.getUrl());
                }
            }
        });
    }

    /**
     * 手势事件的处理
     */
    protected void initGestureView() {
        browserRelativeLayout = findViewById(R.id.gesture_view);
        // A bottom swipe right goes forward, a swipe left goes back, and a drop from the edge
        // reloads the current tab.
        browserRelativeLayout.setCustomGestureListener(new BrowserRelativeLayout.CustomGestureListener() {
            @Override
            public void onBottomSlideRight() {
                goForward();
            }

            @Override
            public void onBottomSlideLeft() {
                goBack();
            }

            @Override
            public void onDropEdgeRefresh() {
                reload();
            }
        });
    }

    /**
     * 底部地址栏事件的处理
     */
    protected void initInputBar() {
        inputBar = findViewById(R.id.inputbar);
        inputBar.setOnEditorActionGo(new InputBar.OnEditorActionGo() {
            @Override
            public void onActionGo(String url) {
                // The http form of the fixed portal host, with or without a trailing slash, is
                // rewritten to its https root before loading.
                if ("http://m.portal.example".equals(url) || "http://m.portal.example/".equals(url)) {
                    url = "https://m.portal.example";
                }
                getCurrTabWeb().loadUrl(url);
            }

            @Override
            public void onActionSearch(String word) {
                doSearch(word);
            }
        });
        inputBar.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // The reader-font button opens the font dialog that previews sizes live in reader mode.
        inputBar.setOnReaderFontClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReaderFontSizeDialog();
            }
        });

        ((AutoCompleteTextView) inputBar.getEditText())
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Focus is cleared and the keyboard hidden before loading, so the bar
                        // leaves edit mode for the page that follows.
                        inputBar.clearFocus();
                        hideSoftInput(inputBar.getEditText());
                        clickSuggestItem(parent, view, position, id);
                    }
                });

        ((AutoCompleteTextView) inputBar.getEditText()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same URL test as the home page box, driving the bottom bar's go or search icon.
                if (TextUtils.isEmpty(s))
                    setInputBarEditAcionIcon(false);
                else {
                    String text = s.toString();
                    if (text.startsWith("http://") || text.startsWith("https://")
                            || Patterns.WEB_URL.matcher(text).matches()) {
                        setInputBarEditAcionIcon(true);
                    } else
                        setInputBarEditAcionIcon(false);
                }
            }
        });
    }

    protected void initMenuList() {
        // Cleared first so calling it again does not duplicate entries; the id strings must match
        // the branches in onToolClick.
        MainMenuTools.clear();
        MainMenuTools.add(new ToolItem("bookmark", R.drawable.icon_bookmark, "书签"));
        MainMenuTools.add(new ToolItem("history", R.drawable.icon_history, "历史"));
        MainMenuTools.add(new ToolItem("overload", R.drawable.icon_overload, "刷新"));
        MainMenuTools.add(new ToolItem("ua", R.drawable.icon_ua, "UA设置"));
        // The three two-state entries use a state list: unselected shows the normal icon, selected
        // the cancel icon, and the menu binder sets the selected flag from full-screen, bookmark
        // and stealth state.
        MainMenuTools.add(new ToolItem("full_screen", new DrawableBuilder()
                .addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_full_screen_normal))
                .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_full_screen_cancel)).createStateListDrawable(), "全屏"));
        MainMenuTools.add(new ToolItem("add_bookmark", new DrawableBuilder()
                .addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_collection))
                .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_collection_cancel)).createStateListDrawable(), "收藏"));
        MainMenuTools.add(new ToolItem("download", R.drawable.icon_download, "下载"));
        MainMenuTools.add(new ToolItem("font", R.drawable.icon_font, "字体"));
        MainMenuTools.add(new ToolItem("stealth", new DrawableBuilder()
                .addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_stealth_normal))
                .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_stealth_cancel)).createStateListDrawable(), "隐身"));
        MainMenuTools.add(new ToolItem("scan_qrcode", R.drawable.icon_scan, "扫一扫"));
    }

    protected void initTools() {
        // Five tools in display order; their ids are what the click and long-click listeners in
        // initWebToolBar compare against.
        tools = new ArrayList<>(5);
        tools.add(new ToolItem("go_back", R.raw.ic_arrow_left));
        tools.add(new ToolItem("go_forward", R.raw.ic_arrow_left));
        tools.add(new ToolItem("go_home", R.raw.ic_tab_home));
        tools.add(new ToolItem("tabs", R.raw.ic_tab_list));
        tools.add(new ToolItem("menus", R.raw.ic_tab_user));
    }

    /**
     * 底部主工具栏
     */
    protected void initWebToolBar() {
        // Both lists must be filled before setTools hands the tools to the bar.
        initMenuList();
        initTools();
        webToolBar = findViewById(R.id.web_tool_bar);
        webToolBar.setTools(tools);
        webToolBar.setOnToolItemClickListener(new WebToolBar.OnToolItemClickListener() {
            @Override
            public void onToolClick(String id, View view) {
                // While the tab list is open, any tool tap only closes it and does nothing else.
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    hideWebManager();
                    return;
                }

                if ("go_back".equals(id)) {
                    goBack();
                } else if ("go_forward".equals(id)) {
                    goForward();
                } else if ("go_home".equals(id)) {
                    // Home scrolls the feed back to the top when it is already showing; otherwise
                    // it loads the blank home URL in the current tab.
                    if (emptyPageView.getVisibility() == View.VISIBLE) {
                        feedRv.scrollToPosition(0);
                    } else {
                        loadUrl("file:///android_asset/html/about_blank.html");
                    }
                } else if ("tabs".equals(id)) {
                    toggleWebManager();
                } else if ("menus".equals(id)) {
                    showMenuDialog();
                }
            }
        });
        webToolBar.setOnToolItemLongClickListener(new WebToolBar.OnToolItemLongClickListener() {
            @Override
            public boolean onToolLongClick(String id, View view) {
                // While the tab list is open, a long press only closes it. Every long press
                // returns true, so the tap does not follow.
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    hideWebManager();
                    return true;
                }

                // Long presses map to other actions: back jumps to the page top, forward to the
                // bottom, home focuses the visible input box, tabs opens a new tab and menus
                // reloads.
                if ("go_back".equals(id)) {
                    goToTop();
                } else if ("go_forward".equals(id)) {
                    goToBottom();
                } else if ("go_home".equals(id)) {
                    inputReqFocus();
                } else if ("tabs".equals(id)) {
                    createWeb();
                } else if ("menus".equals(id)) {
                    reload();
                }
                return true;
            }
        });
    }

    /**
     * feed流页面
     */
    protected void initFeedWeb() {
        // Removal icon drawn from SVG at 14 by 14 dp.
        icDel = SvgUtils.getSvgDrawable(this, R.raw.icon_remove, Color.TRANSPARENT, Color.TRANSPARENT,
                SizeUtils.dip2px(this, 14), SizeUtils.dip2px(this, 14));

        feedRv = findViewById(R.id.feed);
        // Turning off change animations keeps feed rows from cross-fading when an item is updated
        // in place.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) feedRv.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        // Two spans per row, so a half-width item takes one span and two such items share a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int type = mFeedNewAdapter.getItemViewType(i);
                // view types 102 and 105 take half the row, all others the full row
                if (type == EntityType.TYPE_FEED_MOVIE || type == EntityType.TYPE_FEED_MEINV) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        feedRv.setLayoutManager(gridLayoutManager);
        mFeedNewAdapter = new HomeFeedNewAdapter(mFeedList, mContext);
        feedRv.setAdapter(mFeedNewAdapter);
        //上拉加载
        mFeedNewAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more requests go to getNew; passing feedRv lets the adapter watch that
                // list's scrolling.
                getNew();
            }
        }, feedRv);
        // CustomLoadMoreView supplies the footer that setError, setEmpty and the load-more calls
        // switch between states.
        mFeedNewAdapter.setLoadMoreView(new CustomLoadMoreView());
        mFeedNewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only WebPageInfo items open a page; other feed item types ignore the click.
                if (position >= 0) {
                    MultiItemEntity item = mFeedNewAdapter.getItem(position);
                    if (item instanceof WebPageInfo)
                        loadUrl(((WebPageInfo) item).getUrl());
                }
            }
        });

        // The header holds the paged quick-entry grid and its page dots; it is inflated without a
        // parent and added to the feed adapter at the end of this method.
        View headView = View.inflate(mContext, R.layout.header_index_feed_new, null);
        RecyclerView headContent = (RecyclerView) headView.findViewById(R.id.headContent);
        recommendIndicator = (PageIndicatorView) headView.findViewById(R.id.recommendIndicator);
        // Two rows by five columns, paged horizontally, gives ten entries per page: thirteen
        // entries make two pages, the second holding three.
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(
                2, 5, PagerGridLayoutManager.HORIZONTAL);
        headContent.setLayoutManager(layoutManager);
        //设置滚动监听
        layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {
                // The dot count follows the page count; a selection below 0 is moved to the first
                // dot.
                recommendIndicator.setCount(pageSize);
                if (recommendIndicator.getSelection() < 0) {
                    recommendIndicator.setSelection(0);
                }
            }

            @Override
            public void onPageSelect(int pageIndex) {
                recommendSelIndex = pageIndex;
                recommendIndicator.setSelection(recommendSelIndex);
            }
        });

        // 推荐列表
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        // The snap helper makes the grid stop on whole pages rather than between them.
        pageSnapHelper.attachToRecyclerView(headContent);
        mRecommendAdapter = new RecommendAdapter(mRecommentItemList, mContext);
        headContent.setAdapter(mRecommendAdapter);
        mRecommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                WebPageInfo item = mRecommendAdapter.getItem(position);
                // The "add" entry opens the quick-web editor, an "activity:history" URL opens
                // history, and any other non-empty URL is sent as an openurl broadcast with create
                // false, which the receiver in onCreate loads in the current tab.
                if ("add".equals(item.getTitle())) {
                    EditQuickWebActivity.startForResult(activity);
                } else if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().startsWith("activity:")) {
                    // Only the history target is handled; any other "activity:" URL does nothing.
                    if ("history".equals(item.getUrl().replace("activity:", ""))) {
                        HistoryActivity.startForResult(BrowserFeedActivity.this);
                    }
                } else if (!TextUtils.isEmpty(item.getUrl())) {
                    Intent intent = new Intent("action.web.openurl");
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("create", false);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
        });
        mRecommendAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The popup is rebuilt for each long press so its handlers act on the entry that
                // was pressed.
                initPopFavorite(mRecommendAdapter.getItem(position), position);
                int[] location = new int[2];
                view.getLocationInWindow(location);

                // The popup is placed at the pressed item's window position; returning true stops
                // a click from following the long press.
                mPopFavorite.showEverywhere(feedRv, location[0], location[1]);
                return true;
            }
        });

        mFeedNewAdapter.addHeaderView(headView);
    }

    private void initPopFavorite(WebPageInfo web, int pos) {
        // Entries marked as system get no delete option, so only user-added links can be removed
        // from this menu.
        List<String> list = new ArrayList<>();
        list.add("新窗口打开");
        list.add("编辑");
        if (!web.isSystem()) {
            list.add("删除链接");
        }

        mPopFavorite = ListPopup.create()
                .setContext(this)
                .setContentView(R.layout.popup_list)
                .setLayoutId(R.layout.item_popup_text)
                .setData(list)
                .setWidth(SizeUtils.dip2px(mContext, 120))
                .setFocusAndOutsideEnable(true)
                .setOnItemClickListener(new ListPopup.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, String text) {
                        if ("删除链接".equals(text)) {
                            // Deleting removes the saved favourite; the data source then pushes the
                            // new grid through setQuickentryWebs.
                            delFavorite(web);
                        } else if ("新窗口打开".equals(text)) {
                            // For "activity:" URLs the new-window option opens history instead of
                            // a tab, and only for the history target.
                            if (web.getUrl().startsWith("activity:")) {
                                if ("history".equals(web.getUrl().replace("activity:", ""))) {
                                    HistoryActivity.startForResult((Activity) mContext);
                                }
                            } else
                                createWeb(web.getUrl());
                        } else if ("编辑".equals(text)) {
                            // Editing opens the same quick-web editor as the "add" entry rather
                            // than editing this one link.
                            EditQuickWebActivity.startForResult(activity);
                        }
                    }
                })
                .apply();

        mPopFavorite.setOnRealWHAlreadyListener(new BasePopup.OnRealWHAlreadyListener() {

            @Override
            public void onRealWHAlready(BasePopup basePopup, int popWidth, int popHeight, int anchorW, int anchorH) {
                // Centres the popup horizontally and then shifts it by 30 dp: on a 1080 px screen
                // at density 3, a 120 dp popup is 360 px wide and 30 dp is 90 px, so offsetX is
                // (1080 - 360) / 2 - 90 = 270 and the popup moves 270 px left.
                int offsetX = (getResources().getDisplayMetrics().widthPixels - popWidth) / 2 - SizeUtils.dip2px(mContext, 30);
                mPopFavorite.setOffsetX(-offsetX);
            }
        });
    }

    private List<RecommendAdapter.RecommentItem> getDefRecomment(List<RecommendAdapter.RecommentItem> list) {
        // Splits the given entries: system entries are always marked selected and kept, while
        // non-system ones are only kept if the saved list in preferences names them.
        List<RecommendAdapter.RecommentItem> sysList = new ArrayList<>();
        List<RecommendAdapter.RecommentItem> cusList = new ArrayList<>();
        //全局变量 存储所有链接
        for (RecommendAdapter.RecommentItem item : list) {
            if (item.isSystem()) {
                item.setSel(true);
                sysList.add(item);
            } else {
                // Every non-system entry is appended to the shared list of available custom links;
                // the list is not cleared first.
                CacheStatic.noSysRecommentList.add(item);
            }
        }
        // The saved selection is a JSON array of RecommentItem under "SP_SYSRECOMMEND"; an empty
        // string means nothing has been saved yet.
        String cache = (String) SPUtils.get(mContext, "SP_SYSRECOMMEND", "");
        if (!TextUtils.isEmpty(cache)) {
            List<RecommendAdapter.RecommentItem> cacheRecomment = JSON.parseArray(cache, RecommendAdapter.RecommentItem.class);
            for (RecommendAdapter.RecommentItem cacheItem : cacheRecomment) {
                // Only saved non-system entries are matched, by name against the incoming list; a
                // name that matches several incoming entries adds each, and a name saved twice
                // adds its entry twice.
                if (!cacheItem.isSystem()) {
                    for (RecommendAdapter.RecommentItem item : list) {
                        if (cacheItem.getName().equals(item.getName())) {
                            item.setSel(true);
                            cusList.add(item);
                        }
                    }
                }
            }
        }
        // The shared custom and system lists are replaced, not appended to, so they always reflect
        // this call.
        CacheStatic.customRecommentList.clear();
        CacheStatic.customRecommentList.addAll(cusList);
        CacheStatic.sysRecommentList.clear();
        CacheStatic.sysRecommentList.addAll(sysList);

        // The grid order is all system entries, then the saved custom ones in saved order, then
        // the "add" entry.
        List<RecommendAdapter.RecommentItem> defCommentList = new ArrayList<>();
        defCommentList.addAll(sysList);
        defCommentList.addAll(cusList);
        addAddICon(defCommentList);

        return defCommentList;
    }

    private void addAddICon(List<RecommendAdapter.RecommentItem> list) {
        // Expects a non-empty list, since it reads the last element; the "add" entry is appended
        // only when the list does not already end with one.
        if (!"add".equals(list.get(list.size() - 1).getName())) {
            RecommendAdapter.RecommentItem addItem = new RecommendAdapter.RecommentItem();
            addItem.setName("add");
            list.add(addItem);
        }
    }

    private void getNew() {
        // The next page comes through the index data source, which answers with setError and
        // addWebs (or setWebs when it has to load the first page again).
        indexDataSource.loadNext();
    }

    /**
     * 标签切换页面
     */
    protected void initWebManager() {
        // Both icons are built once and kept across calls: a 15 dp page icon for tabs without a
        // favicon and a 10 dp delete cross.
        if (defFavicon == null) {
            int svgSize = SizeUtils.dip2px(mContext, 15);
            defFavicon = SvgUtils.getSvgDrawable(mContext, R.raw.icon_web_page, Color.TRANSPARENT, Color.TRANSPARENT,
                    svgSize, svgSize);
        }
        if (deleteIcon == null) {
            int svgSize = SizeUtils.dip2px(mContext, 10);
            deleteIcon = SvgUtils.getSvgDrawable(mContext, R.raw.icon_xxx, Color.TRANSPARENT, Color.TRANSPARENT,
                    svgSize, svgSize);
        }
        webManagerView = findViewById(R.id.web_manager);
        webManagerRv = findViewById(R.id.web_list);
        // Change animations are off so the highlight of the current tab does not flash when a row
        // is rebound.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) webManagerRv.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        webManagerRv.setLayoutManager(new LinearLayoutManager(mContext));
        ImageView icAdd = findViewById(R.id.ic_add);
        // The add button's background layers an accent rounded square under a drawn plus sign.
        icAdd.setBackground(new DrawableBuilder()
                .addDrawable(new RoundDrawable(SizeUtils.sp2px(mContext, 3), ResourceUtil.getColor(mContext, R.color.colorAccent)))
                .addDrawable(new CustomDrawable(mContext) {
                    @Override
                    protected void doDraw(Canvas canvas, Paint paint) {
                        paint.setColor(0xff212121);
                        paint.setStrokeWidth(SizeUtils.dip2px(mContext, 1));
                        float width = getBoundWidth();
                        float height = getBoundHeight();
                        // w and h are the bounds less 12 dp, and each line runs from half of that
                        // inset to the far edge less the same half, so the arms are always 12 dp
                        // long: with 120 px bounds at density 3, w is 84, and the line runs from
                        // 42 to 78, that is 36 px.
                        int w = (int) (width - SizeUtils.dip2px(mContext, 12));
                        int h = (int) (height - SizeUtils.dip2px(mContext, 12));
                        canvas.drawLine(w / 2, height / 2, width - w / 2, height / 2, paint);
                        canvas.drawLine(width / 2, h / 2, width / 2, height - h / 2, paint);
                    }
                })
                .createLayerDrawable());
        // Tapping the dimmed area around the list closes it.
        webManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWebManager();
            }
        });
        findViewById(R.id.btn_clear_webs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing removes every tab and then closes the list.
                removeAllWeb();
                hideWebManager();
            }
        });
        findViewById(R.id.btn_add_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWeb();
                hideWebManager();
            }
        });

        currWebAdapter = new RvCommonAdapter<TabWebInfo>((Activity) mContext, webManagerRv,
                R.layout.item_popup_tab_web_item) {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Clears the favicon on recycle so a reused row never shows the previous tab's
                // bitmap before rebinding.
                super.onViewRecycled(holder);
                ((BaseViewHolder) holder).findImage(R.id.ic_favicon).setImageDrawable(null);
            }

            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                final TabWebInfo info = getItem(position);

                BaseViewHolder vh = (BaseViewHolder) holder;
                Drawable round = new RoundDrawable(SizeUtils.dip2px(mContext, 3), 0xfff6f6f6);
                // Tabs without a title show their URL instead.
                vh.findText(R.id.text).setText(TextUtils.isEmpty(info.getTitle()) ? info.getUrl() : info.getTitle());
                // The row whose fragment tag equals the current tab's tag gets an accent stroke
                // over the grey round background; the others get the round background alone.
                if (info.getFragmentTag().equals(getCurrTabWebTag())) {
                    Drawable stroke = new StrokeDrawable(ResourceUtil.getColor(mContext, R.color.colorAccent),
                            SizeUtils.dip2px(mContext, 1) + 1).setRadius(SizeUtils.dip2px(mContext, 3));
                    vh.findView(R.id.content)
                            .setBackground(new DrawableBuilder().addDrawable(round).addDrawable(stroke).createLayerDrawable());
                    vh.findText(R.id.text).setTextColor(0xff333333);
                } else {
                    vh.findView(R.id.content).setBackground(round);
                    vh.findText(R.id.text).setTextColor(0xff333333);
                }
                SvgUtils.setImageSvgDrawable(vh.findImage(R.id.iv_del), deleteIcon);
                // Tabs without a favicon fall back to the SVG page icon.
                if (info.getFavicon() == null)
                    SvgUtils.setImageSvgDrawable(vh.findImage(R.id.ic_favicon), defFavicon);
                else
                    vh.findImage(R.id.ic_favicon).setImageBitmap(info.getFavicon());

                vh.setOnChildClickListener(vh.findImage(R.id.iv_del), new OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // The count is read before removal so that closing the last remaining row
                        // can also close the list; the tab is removed by its fragment tag only
                        // when the adapter returned an item.
                        int count = currWebAdapter.getDataCount();
                        final TabWebInfo tag = currWebAdapter.removeDataItem(position);
                        if (tag != null) {
                            removeWeb(tag.getFragmentTag());
                        }
                        if (count == 1) {
                            hideWebManager();
                        }
                    }
                });
            }
        };
        currWebAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                final TabWebInfo info = currWebAdapter.getItem(position);
                // Switching is done by fragment tag, and the list closes afterwards.
                replaceWeb(info.getFragmentTag());
                hideWebManager();
            }
        });
        webManagerRv.setAdapter(currWebAdapter);
    }

    /**
     * 顶部隐藏式工具栏
     */
    protected void initFloatButtons() {
        floatButtonsView = findViewById(R.id.float_tools);
        // The bar background has three layers: a translucent white round shape, a ClipDrawable
        // over a second round shape, and a grey 1 dp stroke. A ClipDrawable draws nothing at its
        // starting level 0 and shows more of its layer from the left as its level rises.
        floatButtonsView.findViewById(R.id.buttons).setBackground(new DrawableBuilder()
                .addDrawable(new RoundDrawable(0xffffffff, 0xbfffffff))
                .addDrawable(new ClipDrawable(new RoundDrawable(0xffffffff, 0xbfff0000), Gravity.LEFT,
                        ClipDrawable.HORIZONTAL))
                .addDrawable(new StrokeDrawable(0xffcccddb, SizeUtils.dip2px(mContext, 1))).createLayerDrawable());
        fvBtnBack = findViewById(R.id.float_iv_back);
        fvBtnForward = findViewById(R.id.float_iv_forward);

        fvQuitFullScreen = findViewById(R.id.float_quit_fullscreen);
        // The quit-full-screen button gets a 9 dp round accent background.
        fvQuitFullScreen.setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 9), ResourceUtil.getColorAccent(mContext), true));

        fvBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        fvBtnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });
        fvQuitFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving full screen here just shows the toolbars again through the view control.
                browserViewControl.showToolbar(true);
            }
        });
        floatButtonsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In full screen a touch-down on the floating bar reveals its body; returning
                // false lets the touch go on to the buttons inside.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (browserViewControl.isFullScreen()) {
                        browserViewControl.showFloatBtnBody(true);
                    }
                }
                return false;
            }
        });
        // Back and forward share the same 14 dp arrow drawable.
        PictureDrawable arrow = SvgUtils.getSvgDrawable(mContext, R.raw.ic_arrow_left, Color.TRANSPARENT,
                Color.TRANSPARENT, SizeUtils.dip2px(mContext, 14), SizeUtils.dip2px(mContext, 14));
        SvgUtils.setImageSvgDrawable(fvBtnBack, arrow);
        SvgUtils.setImageSvgDrawable(fvBtnForward, arrow);

        // The page-load indicator is a round line in a semi-transparent colour.
        webindicator = findViewById(R.id.webindicator);
        webindicator.setColor(0x80ffda3e);
        webindicator.setRound(true);
        // Starts the indicator in its reset state before any page has loaded.
        changeBottomProgress(0);
    }

    protected void initBrowserViewControl() {
        browserViewControl = new BrowserViewControl2();
        // The view control is bound to the content, home page, input bar, bottom bar, floating
        // tools and floating buttons, in that order.
        browserViewControl.bindViews(findViewById(R.id.web_content), findViewById(R.id.empty_page),
                findViewById(R.id.inputbar), findViewById(R.id.bottom_view), findViewById(R.id.float_tools),
                findViewById(R.id.buttons));
        // The top bar and tool bar heights are passed as padding, and the status bar height is set
        // only on KitKat and later.
        browserViewControl.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.top_bar_height),
                mContext.getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            browserViewControl.setStatusbarHeight(getActionBarToppadding());
    }

    /**
     * 底部加载页面的进度指示器
     */
    protected void changeBottomProgress(int progress) {
        // Maps progress to indicator states: 0 resets it, 1 to 10 shows it, 11 to 94 set the
        // progress, and 95 or more, as well as any negative value, set the progress and hide it.
        // For example 50 only sets the progress, while 100 sets it and hides the indicator.
        if (progress == 0) {
            webindicator.reset();
        } else if (progress > 0 && progress <= 10) {
            webindicator.show();
        } else if (progress > 10 && progress < 95) {
            webindicator.setProgress(progress);
        } else {
            webindicator.setProgress(progress);
            webindicator.hide();
        }
    }

    protected void bringViewToFront(View view) {
        // The debug label and the bottom bar are raised again after the given view, so they stay
        // above any overlay brought forward.
        view.bringToFront();
        findViewById(R.id.debug_flag).bringToFront();
        findViewById(R.id.the_bottom).bringToFront();
    }

    /**
     * Has no body here, so the calls from onResume and addToMainPage do nothing in this class.
     */
    protected void updateFavoriteWeb() {
    }


    protected void updateSuggest() {
        SuggestWord.loadSuggestWord(mContext, new SuggestWord.OnGetSuggestWordCallback() {
            @Override
            public void onGetData(List<SuggestBean> suggestBeans) {
                // One adapter instance is shared by the home page box and the bottom input bar, so
                // both show the same suggestions.
                SuggestAdapter adapter = new SuggestAdapter((Activity) mContext, R.layout.item_suggest,
                        suggestBeans);
                ((AutoCompleteTextView) emptyPageView.findViewById(R.id.input)).setAdapter(adapter);
                ((AutoCompleteTextView) inputBar.getEditText()).setAdapter(adapter);
            }
        });
    }

    protected void clickSuggestItem(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's subtitle and title views, which SuggestAdapter fills from item_suggest.
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvUrl = view.findViewById(R.id.tv_subtitle);
        String title = null, url = null;
        if (tvUrl.getText() != null)
            url = tvUrl.getText().toString();
        // A row with a URL subtitle loads that URL; a row without one searches its title, and a
        // row with neither does nothing.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            if (tvTitle.getText() != null)
                title = tvTitle.getText().toString();
            if (!TextUtils.isEmpty(title)) {
                doSearch(title);
            }
        }
    }

    /**
     * Pixel totals of the current run of downward and upward scrolling; each is reset when the
     * direction changes.
     */
    int scrollDownDistance;
    int scrollUpDistance;

    @Override
    public void onScrollChanged(WebView view, int l, int t, int oldl, int oldt) {
        // Only in full screen: a run of scrolling down the page at least one tool bar high hides
        // the floating bar, and a run back up as far shows it. With a 150 px bar, steps of 60, 60
        // and 40 px down reach 160 and hide it, and one step up starts a new upward run.
        if (browserViewControl.isFullScreen()) {
            // An unchanged offset, t equal to oldt, takes the upward branch and adds nothing.
            if (t > oldt) {
                scrollDownDistance = 0;
                if (scrollUpDistance <= 0) {
                    scrollUpDistance = t - oldt;
                } else {
                    scrollUpDistance += t - oldt;
                }
                if (scrollUpDistance >= ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height)) {
                    browserViewControl.showFloatBtnBody(false);//隐藏地址栏
                }
            } else {
                scrollUpDistance = 0;
                if (scrollDownDistance <= 0) {
                    scrollDownDistance = oldt - t;
                } else {
                    scrollDownDistance += oldt - t;
                }
                if (scrollDownDistance >= ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height)) {
                    browserViewControl.showFloatBtnBody(true);//显示地址栏
                }
            }
        }
    }

    @Override
    public void onTouchFinish() {
    }

    @Override
    public void addToMainPage(String title, String url, String iconUrl) {
        // The base class handles the page first; the entry is then stored through the data source
        // with a generated default colour, so indexDataSource must already exist from the first
        // resume.
        super.addToMainPage(title, url, iconUrl);
        WebPageInfo web = new WebPageInfo();
        web.setTitle(title);
        web.setUrl(url);
        web.setIconUrl(iconUrl);
        web.setDefaultColor(Utils.generateColor());
        indexDataSource.addFavoriteWeb(web);
        ToastUtils.custom(mContext, "已添加到浏览器主页");
        updateFavoriteWeb();
    }

    @Override
    protected boolean isLightStatus() {
        return true;
    }

    @Override
    public void setWebTitle(String title) {
        // The back and forward buttons are refreshed with each title and URL change because both
        // follow navigation.
        inputBar.setWebTitle(title);
        webToolBar.setCanBack(canGoback());
        webToolBar.setCanForward(canGoforward());
    }

    @Override
    public void setWebUrl(String url) {
        inputBar.setUrl(url);
        webToolBar.setCanBack(canGoback());
        webToolBar.setCanForward(canGoforward());
    }

    @Override
    public void setWebFavicon(Bitmap icon) {
        inputBar.setWebIcon(icon);
    }

    public void setReaderState(boolean reader) {
        inputBar.setReaderState(reader);
    }

    @Override
    public void onProgressChanged(View view, int progress) {
        // At 100 the page has settled, so the back and forward buttons are refreshed once more.
        changeBottomProgress(progress);
        if (progress == 100) {
            webToolBar.setCanBack(canGoback());
            webToolBar.setCanForward(canGoforward());
        }
    }

    @Override
    public void aboutBlankVisibility(boolean show) {
        // Showing the home page brings it to the front, clears the box and reloads suggestions;
        // hiding it also clears the box, so stale text does not remain for the next visit.
        if (show) {
            emptyPageView.setVisibility(View.VISIBLE);
            bringViewToFront(emptyPageView);
            inputText.setText("");
            updateSuggest();
        } else {
            inputText.setText("");
            emptyPageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean interceptUrl(String tag, String url, boolean navigate) {
        // Returns false for every URL, so no navigation is taken over here.
        return false;

    }

    @Override
    public void onPageStart(String url) {
    }

    @Override
    public void onPageFinish(String url) {
    }

    /**
     * Time of the last back press that showed the exit prompt, in milliseconds.
     */
    long lastQuitPress = 0;

    @Override
    protected boolean interceptBackPressed() {
        // Back presses are consumed in order by: clearing focus on the home box (debug builds
        // only), closing the tab list, the input bar's own handling, and the base class. Only when
        // none consumes it does the exit prompt run.
        if (BuildConfig.isDebug && emptyPageView.findViewById(R.id.input).hasFocus()) {
            emptyPageView.findViewById(R.id.input).clearFocus();
            return true;
        }
        if (webManagerView.getVisibility() == View.VISIBLE) {
            hideWebManager();
            return true;
        }
        if (inputBar.onBackPerssed()) {
            return true;
        }
        boolean superIntercept = super.interceptBackPressed();
        if (superIntercept)
            return true;

        long now = System.currentTimeMillis();
        // Exit needs two presses within 2000 ms: a press at 0 ms shows the prompt and returns
        // true, and a second at 1500 ms returns false, leaving the back press to the framework. In
        // stealth mode cookies are cleared first.
        if (now - lastQuitPress > 2000) {
            lastQuitPress = now;
            ToastUtils.custom(mContext, "再按一次返回键退出");
            return true;
        } else {
            if (AppSettings.isStealth(mContext)) {
                AgentWebConfig.removeAllCookies();
                AgentWebConfig.removeSessionCookies();
            }
            return false;
        }
    }

    @Override
    public void addWebs(List<WebPageInfo> list) {
        // The raw Collection cast lets a List<WebPageInfo> be passed where the adapter expects
        // MultiItemEntity elements; no element is converted, so each WebPageInfo must be a
        // MultiItemEntity.
        mFeedNewAdapter.addData((Collection<? extends MultiItemEntity>) (Collection) list);
    }

    @Override
    public void setWebs(List<WebPageInfo> list) {
        // Replaces the whole feed with the first page, using the same raw cast as addWebs.
        mFeedNewAdapter.setNewData((List<MultiItemEntity>) (List) list);
    }

    @Override
    public void setError(int code, String errMsg) {
        // Code 0 ends the pending page request; any other code shows the footer's failed state.
        if (code == 0)
            mFeedNewAdapter.loadMoreComplete();
        else
            mFeedNewAdapter.loadMoreFail();
    }

    @Override
    public void setEmpty() {
        // The data source reports there is nothing more to load; the footer switches to its end
        // state.
        mFeedNewAdapter.loadMoreEnd();
    }

    @Override
    public void setQuickentryWebs(List<WebPageInfo> list) {
        // Replaces the quick-entry grid; the page listener then recounts the dots.
        mRecommendAdapter.replaceData(list);
    }

    @Override
    public void setSearcHint(WebPageInfo web) {
        this.searchWeb = web;
        // A null hint clears searchWeb, so an empty submit stops loading anything, but the old
        // hint text stays in the box.
        if (web != null)
            inputText.setHint(web.getTitle());
    }

    private void loadUrl(String url) {
        TabWebFragment web = getCurrTabWeb();
        // Does nothing when there is no current tab, unlike the direct getCurrTabWeb().loadUrl
        // calls elsewhere.
        if (web != null)
            web.loadUrl(url);
    }

    private void doSearch(final String word) {
        // The word is recorded on its own thread so storage work stays off the main thread; the
        // page load below does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstances(mContext).getStorageManager(mContext).recordSearchWord(word);
            }
        }).start();
        String engine = AppSettings.getSearchEngineUrl(mContext);
        // The word is URL-encoded and appended to the engine URL from settings, so that setting
        // must end where the query value starts.
        String url = engine + Uri.encode(word);
        // With an engine URL ending in "?q=", the word "a b" becomes "a%20b", because Uri.encode
        // turns a space into %20.
        loadUrl(url);
    }

    // ----------- WebManager

    private void handleBackgroundDim() {
        // Dims the area behind the tab list with half-transparent black; clearBackgroundDim sets
        // it fully transparent again.
        webManagerView.setBackgroundColor(Color.parseColor("#80000000"));
    }

    private void clearBackgroundDim() {
        webManagerView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    private void showWebManager() {
        // Opening has no effect while the list is already showing or when the fragment manager
        // holds no fragments.
        if (webManagerView.getVisibility() != View.VISIBLE) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> list = fm.getFragments();
            if (list != null && list.size() > 0) {
                handleBackgroundDim();
                final List<TabWebInfo> webInfos = new ArrayList<TabWebInfo>(
                        list.size());
                for (int i = 0; i < list.size(); i++) {
                    // Each TabWebFragment is turned into a TabWebInfo row with title, URL, favicon
                    // and fragment tag; the tag is what the row click, delete and current-tab
                    // highlight use.
                    if (TabWebFragment.class.isInstance(list.get(i))) {
                        TabWebFragment webFragment = (TabWebFragment) list.get(i);
                        String title = webFragment.getWebTitle();
                        String url = webFragment.getWebUrl();
                        TabWebInfo info = new TabWebInfo(title, url);
                        Bitmap favicon = webFragment.getWebFavicon();
                        if (favicon != null) {
                            info.setFavicon(favicon);
                        }
                        info.setFragmentTag(webFragment.getTag());
                        webInfos.add(info);
                    }
                }
                currWebAdapter.setData(webInfos);
                webManagerView.setVisibility(View.VISIBLE);
                // The list is brought to the front, and bringViewToFront keeps the debug label and
                // bottom bar above it.
                bringViewToFront(webManagerView);
            }
        }
    }

    /**
     * 隐藏切换标签窗口
     */
    protected void hideWebManager() {
        if (webManagerView.getVisibility() == View.VISIBLE) {
            clearBackgroundDim();
            // Data is emptied on hide so onTabWebReplace can skip refreshing the list while it is
            // closed.
            currWebAdapter.cleanData();
            webManagerView.setVisibility(View.GONE);
        }
    }

    protected void toggleWebManager() {
        if (webManagerView.getVisibility() == View.VISIBLE) {
            hideWebManager();
        } else
            showWebManager();
    }

    /**
     * 版本更新
     *
     * @param message
     */
    protected void showVersionDialog(String title, String message, String[] tips) {
        // Builds the update dialog: a message, a numbered list of the tips, an update button and a
        // close button; it cannot be closed by touching outside.
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setView(LayoutInflater.from(mContext).
                inflate(R.layout.dlg_update_tip, null))
                .setFullWidth(true, "#00000000")
                .setTitle(title)
                .setMessage(message)
                .setPositiveText("马上更新", null)
                .setCanceledOnTouchOutside(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling a forced update shows a toast and, outside debug builds,
                        // closes this activity.
                        if (updateHelper.isForceUpdate()) {
                            ToastUtils.custom(mContext, "请升级到最新版");
                            if (!BuildConfig.isDebug)
                                finish();
                        }
                    }
                })
                .setViewDelegate(new DialogViewDelegate() {
                    @Override
                    public void initialization() {
                        findViewById(R.id.btn_layout).setBackground(
                                ResourceUtil.getDrawable(mContext, R.drawable.bg_bottom_corners, Color.WHITE));
                        findViewById(R.id.btn_ok).setBackground(
                                new DrawableBuilder()
                                        .addStateDrawable(-android.R.attr.state_pressed, ResourceUtil.getDrawable(mContext, R.drawable.bg_bottom_corners, 0xffffda3e))
                                        .createStateListDrawable());
                        // A white plus sign rotated 45 degrees about its centre is drawn as the
                        // close cross.
                        findImageView(R.id.ic_close).setImageDrawable(new CustomDrawable(mContext) {
                            @Override
                            protected void doDraw(Canvas canvas, Paint paint) {
                                paint.setColor(0xffffffff);
                                paint.setStrokeWidth(SizeUtils.dip2px(mContext, 2));
                                canvas.save();
                                float w = getBoundWidth();
                                float h = getBoundHeight();
                                canvas.rotate(45, w / 2, h / 2);
                                canvas.drawLine(0, h / 2, w, h / 2, paint);
                                canvas.drawLine(w / 2, 0, w / 2, h, paint);
                                canvas.restore();
                            }
                        });

                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listview);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        final RvCommonAdapter<String> adapter = new RvCommonAdapter<String>((Activity) mContext, recyclerView,
                                R.layout.item_update_tip) {
                            @Override
                            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                                BaseViewHolder vh = (BaseViewHolder) holder;
                                // Rows are numbered from 1: position 0 shows "1.".
                                vh.findText(R.id.tv_num).setText(position + 1 + ".");
                                vh.findText(R.id.text).setText("");
                                vh.findText(R.id.text).setText(getItem(position));
                            }
                        };
                        recyclerView.setAdapter(adapter);
                        // Each tip string becomes one row, so tips must not be null.
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < tips.length; i++) {
                            list.add(tips[i]);
                        }
                        adapter.setData(list);
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public int getNegativeButtonId() {
                        return R.id.close_view;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        // The update button calls the helper's upgrade after the base click
                        // handling.
                        updateHelper.upgrade();
                    }
                });
        updateHelper.isForceUpdate();
        DialogFragment dialog = builder.create();
        // The helper keeps this dialog so onResume can show it again when the update is forced.
        updateHelper.setDialogFragment(dialog);
        DebugLog.i("升级测试", "showVersionDialog");
        showMyDialogFragment(dialog, "update");
    }

    private void showMenuDialog() {
        // The bookmark lookup runs on every opening, only for URLs starting with "http"; with no
        // tab getCurrUrl returns "" and tempBookmark stays null.
        tempBookmark = null;
        String currUrl = getCurrUrl();
        if (currUrl.startsWith("http")) {
            tempBookmark = StorageManager.getInstances(mContext).getBookmark(currUrl);
        }
        // The menu dialog is built once and kept in bottomMenu; later openings reuse it, and its
        // resume refreshes the labels.
        if (bottomMenu == null) {
            CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
            builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_main_menu, null))
                    .setGravityBottom(true)
                    .setTransparentBackground()
                    .setViewDelegate(new DialogViewDelegate() {
                        View btnExit;
                        View btnSet;
                        RecyclerView rvTools;
                        RvCommonAdapter<ToolItem> toolsAdapter;


                        @Override
                        public void resume() {
                            super.resume();
                            // Rebinding every row on resume updates the full-screen, bookmark and
                            // stealth labels, which change between openings.
                            if (toolsAdapter != null) {
                                toolsAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void bind(IDialog dialog, View view) {
                            super.bind(dialog, view);
                            int svgSize = SizeUtils.dip2px(mContext, 18);
                            SvgUtils.setImageSvgDrawable(mContext, findImageView(R.id.ic_exit), R.raw.icon_exit,
                                    Color.TRANSPARENT, Color.TRANSPARENT, svgSize, svgSize);
                            SvgUtils.setImageSvgDrawable(mContext, findImageView(R.id.ic_close), R.raw.ic_arrow_left,
                                    Color.TRANSPARENT, Color.TRANSPARENT, svgSize, svgSize);
                            findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 8), Color.WHITE));
                            btnExit = view.findViewById(R.id.btn_exit);
                            btnSet = view.findViewById(R.id.btn_settings);
                            rvTools = view.findViewById(R.id.tool_list);
                            // Five tool columns per row, so the ten menu entries fill two rows.
                            rvTools.setLayoutManager(new GridLayoutManager(mContext, 5));
                            toolsAdapter = new RvCommonAdapter<ToolItem>((Activity) mContext, rvTools, R.layout.item_main_menu_tool) {
                                @Override
                                public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                                    ToolItem item = getItem(position);
                                    BaseViewHolder vh = (BaseViewHolder) holder;
                                    // Each icon view is given a software layer, since
                                    // PictureDrawable icons do not draw on a hardware-accelerated
                                    // canvas on older releases.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        vh.findImage(R.id.icon).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    // Icon choice goes from the item's own drawable, to a menuPic
                                    // entry for its id, to its icon resource; an item with none
                                    // keeps its old image.
                                    if (item.getDrawable() != null) {
                                        vh.findImage(R.id.icon).setImageDrawable(item.getDrawable());
                                    } else if (menuPic.containsKey(item.getId())) {
                                        vh.findImage(R.id.icon).setImageDrawable(menuPic.get(item.getId()));
                                    } else if (item.getIconRes() != 0) {
                                        vh.findImage(R.id.icon).setImageResource(item.getIconRes());
                                    }
                                    // The three two-state entries set their icon's selected state
                                    // and switch to their cancel label while active; every other
                                    // entry shows its plain title.
                                    if (item.getId().equals("full_screen")) {
                                        vh.findImage(R.id.icon).setSelected(browserViewControl.isFullScreen());
                                        if (browserViewControl.isFullScreen())
                                            vh.findText(R.id.text).setText("退出全屏");
                                        else
                                            vh.findText(R.id.text).setText(item.getTitle());
                                    } else if (item.getId().equals("add_bookmark")) {
                                        vh.findImage(R.id.icon).setSelected(tempBookmark == null ? false : true);
                                        if (tempBookmark != null)
                                            vh.findText(R.id.text).setText("取消收藏");
                                        else
                                            vh.findText(R.id.text).setText(item.getTitle());
                                    } else if (item.getId().equals("stealth")) {
                                        vh.findImage(R.id.icon).setSelected(AppSettings.isStealth(mContext));
                                        if (AppSettings.isStealth(mContext))
                                            vh.findText(R.id.text).setText("退出隐身");
                                        else
                                            vh.findText(R.id.text).setText(item.getTitle());

                                    } else {
                                        vh.findText(R.id.text).setText(item.getTitle());
                                    }
                                }
                            };
                            rvTools.setAdapter(toolsAdapter);
                        }

                        @Override
                        public void initialization() {
                            // initialization uses btnExit, btnSet and toolsAdapter, which are set
                            // in bind, so it relies on bind having run first.
                            btnExit.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            btnSet.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    SettingsActivity.start(mContext);
                                    getDialog().dismiss();
                                }
                            });
                            findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShareActivity.start(mContext, null, null);
                                    getDialog().dismiss();
                                }
                            });
                            // The adapter is given MainMenuTools itself, the list initMenuList
                            // fills.
                            toolsAdapter.setData(MainMenuTools);
                            toolsAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {

                                @Override
                                public void onItemClick(View view, int position) {
                                    ToolItem item = toolsAdapter.getItem(position);
                                    onToolClick(item);
                                    // The dialog closes after every tool, whatever the tool does.
                                    getDialog().dismiss();
                                }
                            });
                        }

                        @Override
                        public int getCloseViewId() {
                            return R.id.btn_close;
                        }
                    });
            bottomMenu = builder.create();
        }
        // Any dialog already shown is dismissed before the menu opens.
        dismissMyDialog();
        showMyDialogFragment(bottomMenu, "menu");
    }

    void showCommodityDialog(final String title, final String link) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setLayout(R.layout.dlg_ask_on_find_commodity)
                .setTransparentBackground()
                .setPositiveText("查询", null)
                .setViewDelegate(new DialogViewDelegate() {
                    @Override
                    public void initialization() {
                        // Rounded white body, no padding around the buttons, and the found title
                        // filled in.
                        findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8), Color.WHITE));
                        findViewById(R.id.button_parent).setPadding(0, 0, 0, 0);
                        findTextView(R.id.positiveText).setText("查询");
                        findTextView(R.id.tv_commodity_title).setText(title);
                        setPositiveView(findViewById(R.id.btn_ok));
                        setNegativeView(findViewById(R.id.btn_cancel));
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        // Confirming opens the commodity screen with the title and link captured
                        // when the dialog was built.
                        CommodityActivity.start(mContext, title, link);
                    }
                });
        showMyDialogFragment(builder.create(), "search_commodity");
    }

    void showUaDialogFragment() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_ua_list, null))
                .setGravityBottom(true)
                .setFullWidth(true, "#FFFFFFFF")
                .setViewDelegate(new RvViewDelegate<String>(mContext, true) {
                    @Override
                    public void initialization() {
                    }

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        findTextView(R.id.title).setText("UA设置");
                    }

                    @Override
                    protected int getDefaultChecked() {
                        // The saved user-agent index is marked as checked when the list opens.
                        return AppSettings.getUASelected(mContext);
                    }

                    @Override
                    protected RecyclerView findRecyclerView(View view) {
                        return (RecyclerView) view.findViewById(R.id.recyclerview);
                    }

                    @Override
                    protected int getItemLayout() {
                        return R.layout.item_single_text;
                    }

                    @Override
                    protected List<String> createData() {
                        // Each list row is the first column of one Constants.UA entry, so row
                        // index and UA index line up.
                        List<String> data = new ArrayList<>(Constants.UA.length);
                        for (int i = 0; i < Constants.UA.length; i++) {
                            data.add(Constants.UA[i][0]);
                        }
                        return data;
                    }

                    @Override
                    protected void bindHolder(RvCommonAdapter<String> adapter, RecyclerView.ViewHolder holder, int position, int dataIndex) {
                        RvCommonAdapter.BaseViewHolder vh = (RvCommonAdapter.BaseViewHolder) holder;
                        TextView text = vh.findText(R.id.text);
                        text.setText(adapter.getItem(position));
                        text.setDuplicateParentStateEnabled(true);
                        vh.itemView.setPadding(SizeUtils.dip2px(mContext, 24), 0, SizeUtils.dip2px(mContext, 24), SizeUtils.dip2px(mContext, 16));
                        // The pressed-state stroke background is built only once per row view and
                        // kept when the row is rebound.
                        if (text.getBackground() == null) {
                            LayerDrawable bg = new DrawableBuilder()
                                    .addDrawable(new StrokeDrawable(new ColorStateListBuilder()
                                            .addState(-android.R.attr.state_pressed, 0xffececec)
                                            .addState(android.R.attr.state_pressed, 0xff3e7eff).build(), SizeUtils.dip2px(mContext, 1)))
                                    .createLayerDrawable();
                            text.setBackground(bg);
                        }

                        // The checked row gets the accent text colour, the others grey.
                        if (isSelected(position))
                            vh.findText(R.id.text).setTextColor(0xff3e7eff);
                        else
                            vh.findText(R.id.text).setTextColor(0xff7a7a7a);
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        // The checked index is saved, and every open tab's user agent is reset so
                        // the new choice applies to all of them.
                        int selected = getChecked();
                        AppSettings.setUASelected(mContext, selected);
                        changeUA();
                    }
                });
        showMyDialogFragment(builder.create(), "ua_list");
    }

    void showBookmarkDialog(final Bookmark mark) {
        // The bookmark's fields are captured before the dialog is built; initialization fills the
        // inputs from them and keeps the id.
        final long id = mark.getId();
        final String title = mark.getTitle();
        final String url = mark.getUrl();
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_edit_bookmark, null))
                .setFullWidth(true, "#00000000")
                .setViewDelegate(new DialogViewDelegate() {
                    EditTextLayout inputName;
                    EditTextLayout inputUrl;
                    long markId = 0;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), Color.WHITE));

                        inputName = view.findViewById(R.id.input_name);
                        inputUrl = view.findViewById(R.id.input_url);
                    }

                    @Override
                    public void initialization() {
                        markId = id;
                        inputName.setText(title);
                        inputUrl.setText(url);
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        // Both fields are trimmed, and an empty URL or title ends the save
                        // silently.
                        String newUrl = TextUtils.isEmpty(inputUrl.getText()) ? null : inputUrl.getText().toString().trim();
                        String newTitle = TextUtils.isEmpty(inputName.getText()) ? null : inputName.getText().toString().trim();
                        if (TextUtils.isEmpty(newUrl) || TextUtils.isEmpty(newTitle))
                            return;

                        // Passing the kept id makes the save update the entry addBookmark found,
                        // if there was one; a result above 0 counts as success.
                        long r = MyApplication.getInstances(mContext).getStorageManager(mContext).addBookmark(new Bookmark(newUrl, newTitle, markId));
                        if (r > 0) {
                            UMengUtils.favoriteEvent(mContext, Utils.getHost(newUrl), newUrl, newTitle, true);
                            ToastUtils.custom(mContext, "已添加书签");
                        } else if (BuildConfig.isDebug)
                            ToastUtils.custom(mContext, "添加书签失败");
                    }

                    @Override
                    public int getCloseViewId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }
                })
                .create();
        showMyDialogFragment(dialog, "bookmark");
    }

    void showReaderFontSizeDialog() {
        // The saved offset is kept so cancelling can restore it after the live preview.
        final int oldOffset = AppSettings.getReaderTextSizeOffset(mContext);
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_text_font_size_bar, null))
                .setFullWidth(true, "#00000000")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling puts the tab's reader text back to the offset it had before
                        // the dialog opened.
                        setReaderTextSizeOffset(oldOffset);
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setViewDelegate(new DialogViewDelegate() {
                    AppCompatSeekBar seekBar;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), Color.WHITE));
                        MySeekBar mySeekBar = (MySeekBar) view.findViewById(R.id.fontSizeBar);
                        mySeekBar.setTextCreator(new MySeekBar.ProgressTextCreator() {

                            @Override
                            public String generateText(int progress) {
                                // Labels show the offset plus 12: progress 4 gives 4 + 12 = 16
                                // first, then "16px", since Java adds the two ints before
                                // appending the text.
                                return progress + 12 + "px";
                            }
                        });
                        findTextView(R.id.tv_title).setText("小说字体");
                        findTextView(R.id.tv_min_value).setText("A");
                        findTextView(R.id.tv_min_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        findTextView(R.id.tv_max_value).setText("A");
                        findTextView(R.id.tv_max_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        seekBar = mySeekBar.getSeekBar();
                        // The bar runs from 0 to ReaderConstants.MAX_TEXT_SIZE_OFFSET and starts
                        // at the saved offset.
                        seekBar.setMax(ReaderConstants.MAX_TEXT_SIZE_OFFSET);
                        seekBar.setProgress(oldOffset);
                        // On release or cancel of a drag, the offset is applied to the current tab
                        // at once as a preview; returning false keeps the seek bar's own handling.
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                        setReaderTextSizeOffset(((AppCompatSeekBar) v).getProgress());
                                        break;
                                }
                                return false;
                            }
                        });
                    }

                    @Override
                    public void initialization() {
                    }

                    @Override
                    public int getNegativeButtonId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        // Only the OK button saves the offset to settings.
                        AppSettings.setReaderTextSizeOffset(mContext, seekBar.getProgress());
                    }
                })
                .create();
        showMyDialogFragment(dialog, "reader_font_size");
    }

    void showFontSizeDialog() {
        // The saved zoom is kept so cancelling can restore the current tab after the preview.
        final int oldTextZone = AppSettings.getTextZoom(mContext);
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_text_font_size_bar, null))
                .setFullWidth(true, "#00000000")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling sets the tab's font size back to the saved zoom.
                        getCurrTabWeb().setFontSize(oldTextZone);
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setViewDelegate(new DialogViewDelegate() {
                    AppCompatSeekBar seekBar;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), Color.WHITE));
                        MySeekBar mySeekBar = (MySeekBar) view.findViewById(R.id.fontSizeBar);
                        mySeekBar.setTextCreator(new MySeekBar.ProgressTextCreator() {

                            @Override
                            public String generateText(int progress) {
                                return progress + "%";
                            }
                        });
                        seekBar = mySeekBar.getSeekBar();
                        // Zoom runs from 0 to 200 percent, starting at the saved value.
                        seekBar.setMax(200);
                        seekBar.setProgress(oldTextZone);
                        // On release the chosen zoom is applied to the current tab as a preview;
                        // nothing is saved until OK.
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                        setTextZoom(((AppCompatSeekBar) v).getProgress());
                                        break;
                                }
                                return false;
                            }
                        });
                    }

                    @Override
                    public void initialization() {
                    }

                    @Override
                    public int getNegativeButtonId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        // OK stores the zoom in settings; other tabs pick it up through the reset
                        // action that applies getTextZoom.
                        AppSettings.setTextZoom(mContext, seekBar.getProgress());
                    }
                })
                .create();
        showMyDialogFragment(dialog, "font_size");
    }

    void showQRCodeResult(final String text, final boolean deeplink) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        CommonDialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_qrcode_scan_result, null))
                .setTransparentBackground()
                .setViewDelegate(new DialogViewDelegate() {

                    @Override
                    public void initialization() {
                        findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8), 0xffffffff));
                        TextView tvContent = findTextView(R.id.parse_content);
                        tvContent.setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8), 0xfff4f4f4));
                        tvContent.setText(text);
                        tvContent.setMovementMethod(new ScrollingMovementMethod());
                        // When the text is an app link, an extra button dismisses the dialog and
                        // launches it.
                        if (deeplink) {
                            findViewById(R.id.btn_applink).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_applink).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismissMyDialog();
                                    Utils.launchAppLink(mContext, text);
                                }
                            });
                        }
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_copy;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        // The copy button copies the raw scanned text and confirms with a toast.
                        Utils.copy(mContext, text);
                        ToastUtils.custom(mContext, "已复制到剪贴板");
                    }
                })
                .create();
        showMyDialogFragment(dialog, "qrcode");
    }

    void onToolClick(ToolItem tool) {
        // A click event is recorded as "main_menu_" plus the tool id before the tool runs.
        UMengUtils.clickEvent(mContext, "main_menu_" + tool.getId());
        if ("font".equals(tool.getId())) {
            showFontSizeDialog();
        } else if ("bookmark".equals(tool.getId())) {
            BookmarkActivity.startForResult((Activity) mContext);
        } else if ("history".equals(tool.getId())) {
            HistoryActivity.startForResult((Activity) mContext);
        } else if ("download".equals(tool.getId())) {
            DownloadActivity.start(mContext);
        } else if ("full_screen".equals(tool.getId())) {
            // The window is put into full screen first; if the view control was already in full
            // screen, the flag is cleared again, the toolbar moves down 25 dp and full screen is
            // left. Otherwise the toolbar margin drops to 0, the app bar collapses and full screen
            // starts.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (browserViewControl.isFullScreen()) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = SizeUtils
                        .dip2px(mContext, 25);
                toolbar.requestLayout();

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                browserViewControl.quitFullScreen();
            } else {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = 0;
                toolbar.requestLayout();

                AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
                appbar.setExpanded(false, true);

                browserViewControl.setFullScreen();
            }
        } else if ("add_bookmark".equals(tool.getId())) {
            // The same entry adds or deletes, depending on whether showMenuDialog found a bookmark
            // for the page.
            if (tempBookmark != null) {
                delBookmark();
            } else
                addBookmark();
        } else if ("overload".equals(tool.getId())) {
            reload();
        } else if ("settings".equals(tool.getId())) {
            SettingsActivity.start(mContext);
        } else if ("more_tools".equals(tool.getId())) {
            // nothing to do for this entry
        } else if ("ua".equals(tool.getId())) {
            showUaDialogFragment();
        } else if ("sys_share".equals(tool.getId())) {
            String url = getCurrTabWeb().getWebUrl();
            String title = getCurrTabWeb().getWebTitle();
            ShareActivity.start(mContext, title, url);
        } else if ("scan_qrcode".equals(tool.getId())) {
            dismissMyDialog();
            if (PermissionUtils.checkPermission((Activity) mContext, Manifest.permission.CAMERA, null)) {
                QRCodeScanActivity.start((Activity) mContext);
            }
        } else if ("stealth".equals(tool.getId())) {
            // The setting is flipped first and then read back, so the toast and the tab update
            // follow the new value; only the current tab is switched.
            AppSettings.setStealth(mContext, !AppSettings.isStealth(mContext));
            if (AppSettings.isStealth(mContext)) {
                ToastUtils.custom(mContext, "进入隐身模式");
                setStealth(true);
            } else {
                ToastUtils.custom(mContext, "退出隐身模式");
                setStealth(false);
            }
        }
    }

    String getCurrUrl() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            // Empty string when there is no current tab, so callers can test prefixes without a
            // null check.
            return web.getWebUrl();
        }
        return "";
    }

    void reload() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.reload();
        }
    }

    boolean canGoback() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            return web.canGoBack();
        }
        return false;
    }

    boolean canGoforward() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            return web.canGoForward();
        }
        return false;
    }

    void goBack() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            // When the tab has no history and sits on the blank home URL while the feed is hidden,
            // going back shows the feed page instead; goBack is still passed to the tab after
            // that.
            if (!web.canGoBack() && TextUtils.equals("file:///android_asset/html/about_blank.html", web.getWebUrl())
                    && emptyPageView.getVisibility() != View.VISIBLE) {
                aboutBlankVisibility(true);
            }
            web.goBack();
        }
    }

    void goForward() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.goForward();
        }
    }

    void goToTop() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.goToTop();
        }
    }

    void goToBottom() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.goToBottom();
        }
    }

    void inputReqFocus() {
        // Focuses whichever input is visible: the home page box when the feed shows, otherwise the
        // bottom bar.
        if (emptyPageView.getVisibility() == View.VISIBLE) {
            inputText.requestFocus();
            showSoftInput(emptyPageView.findViewById(R.id.input));
        } else {
            inputBar.getEditText().requestFocus();
            showSoftInput(inputBar.getEditText());
        }
    }

    void addBookmark() {
        Bookmark mark = getCurrTabWeb().generateBookMark();
        if (!TextUtils.isEmpty("") && mark.getUrl().startsWith("")) {
            return;
        }
        // Pages with a file URL, including the blank home page, cannot be bookmarked.
        if (mark != null && !mark.getUrl().startsWith("file")) {
            List<Bookmark> list = MyApplication.getInstances(mContext).getStorageManager(mContext).getBookmark(mark.getId(), mark.getUrl());
            // When a saved bookmark matches, its id and title replace the generated ones, so the
            // dialog edits the saved entry rather than adding a second one.
            if (list.size() >= 1) {
                list.size();
                mark.setId(list.get(0).getId());
                mark.setTitle(list.get(0).getTitle());
                list.clear();
            }
            showBookmarkDialog(mark);
        }
    }

    void delBookmark() {
        // Needs tempBookmark set; onToolClick calls this only when it is non-null.
        final long markId = tempBookmark.getId();
        final String title = tempBookmark.getTitle();
        final String url = tempBookmark.getUrl();
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_edit_bookmark, null))
                .setFullWidth(true, "#00000000")
                .setViewDelegate(new DialogViewDelegate() {
                    EditTextLayout inputName;
                    EditTextLayout inputUrl;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        // Reuses the edit layout with both inputs made non-focusable, so the
                        // dialog only shows what will be deleted.
                        super.bind(dialog, view);
                        ((EditTextLayout) findViewById(R.id.input_name)).getEditText().setFocusable(false);
                        ((EditTextLayout) findViewById(R.id.input_url)).getEditText().setFocusable(false);
                        findTextView(R.id.tv_title).setText("删除书签");
                        findTextView(R.id.positiveText).setText("删除");
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), Color.WHITE));
                        inputName = view.findViewById(R.id.input_name);
                        inputUrl = view.findViewById(R.id.input_url);
                    }

                    @Override
                    public void initialization() {
                        inputName.setText(title);
                        inputUrl.setText(url);
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        // The shown title and URL are only used for the analytics event; the
                        // delete itself goes by the captured id.
                        String newUrl = TextUtils.isEmpty(inputUrl.getText()) ? null : inputUrl.getText().toString().trim();
                        String newTitle = TextUtils.isEmpty(inputName.getText()) ? null : inputName.getText().toString().trim();
                        if (TextUtils.isEmpty(newUrl) || TextUtils.isEmpty(newTitle))
                            return;

                        // A result above 0 counts as a deleted row.
                        int result = MyApplication.getInstances(mContext).getStorageManager(mContext).delBookmark(markId);
                        if (result > 0) {
                            UMengUtils.favoriteEvent(mContext, Utils.getHost(newUrl), newUrl, newTitle, false);
                            ToastUtils.custom(mContext, "已删除书签");
                        } else if (BuildConfig.isDebug)
                            ToastUtils.custom(mContext, "删除书签失败");
                    }

                    @Override
                    public int getCloseViewId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }
                })
                .create();
        showMyDialogFragment(dialog, "del_bookmark");
    }

    void delFavorite(WebPageInfo web) {
        // System entries cannot be deleted; others are removed through the data source, which
        // sends back a new grid.
        if (web.isSystem()) {
            ToastUtils.custom(mContext, "");
            return;
        } else
            indexDataSource.delFavorite(web);
    }

    void setTextZoom(int value) {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            // Applies to the current tab only; other tabs read the zoom from settings.
            web.setFontSize(value);
        }
    }

    void setStealth(boolean enable) {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.setNotTraceEnable(enable);
        }
    }

    boolean currWebIsReaderState() {
        TabWebFragment webFragment = getCurrTabWeb();
        if (webFragment != null) {
            return webFragment.isReaderState();
        }
        return false;
    }

    void setReaderTextSizeOffset(int value) {
        TabWebFragment webFragment = getCurrTabWeb();
        // The offset applies only when the current fragment is also a ReaderViewDelegate.
        if (webFragment != null && ReaderViewDelegate.class.isInstance(webFragment))
            webFragment.setReaderTextSizeOffset(value);
    }

    void changeUA() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if (list != null && list.size() > 0) {
            // Passes null to setUserAgent on every open tab, not just the current one.
            for (int i = 0; i < list.size(); i++)
                if (TabWebFragment.class.isInstance(list.get(i))) {
                    ((TabWebFragment) list.get(i)).setUserAgent(null);
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1002 starts the scanner once the camera is granted; code 1212 runs the version
        // check once its permission is granted. Refusals do nothing.
        if (requestCode == 1002) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                QRCodeScanActivity.start(this);
            }
        } else if (requestCode == 1212) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateHelper.checkVersion("https://update.portal.example/api/Version/getNowVersion", false);
            }
        }
    }

    public void onParseQrCodeResult(String text) {
        if (Patterns.WEB_URL.matcher(text).matches()) {
            if (!text.startsWith("http://") && !text.startsWith("https://"))
                text = "http://" + text;
            loadUrl(text);
        } else {
            // Other text is shown in the result dialog, and the app-link button appears only when
            // some activity can handle it.
            boolean applink = AgentWebUtils.queryActivies(mContext, text) != null ? true : false;
            showQRCodeResult(text, applink);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // History, bookmark and quick-web editor results all return a "url" extra, which is
            // loaded in the current tab when present.
            if (requestCode == HistoryActivity.HISTORY_REQ_CODE || requestCode == BookmarkActivity.BOOKMARK_REQ_CODE || requestCode == EditQuickWebActivity.WEB_COLLECTION_REQ) {
                if (data != null) {
                    final String url = data.getStringExtra("url");
                    if (!TextUtils.isEmpty(url)) {
                        loadUrl(url);
                    }
                }
            } else if (requestCode == QRCodeScanActivity.QR_CODE_REQ) {
                // The scanner returns its text in the "parse_content" extra.
                String text = data.getStringExtra("parse_content");
                onParseQrCodeResult(text);
            }
        }
    }

    @Override
    protected void superBackPressed() {
        // The app is told this screen is going away before the base class handles back.
        MyApplication.getInstances(mContext).onMainActivityDestory();
        super.superBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The black list is torn down before the base onDestroy, and the favicon cache and update
        // helper after it.
        BlackList.getinstances(this).destory();
        super.onDestroy();
        FaviconCache.clear();
        if (updateHelper != null)
            updateHelper.onDestory();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Created here, before the first onResume uses it for version checks.
        updateHelper = new UpdateHelper(this);
        updateHelper.setMainActivity(getClass())
                .setVersionListener(new UpdateHelper.VersionListener() {
                    @Override
                    public boolean onGetNewestVersion(Version version, boolean isNew) {
                        // For a new version, debug builds drop the forced flag before the dialog
                        // is built, so cancelling never closes them.
                        if (isNew) {
                            if (BuildConfig.isDebug)
                                version.forceUpdate = false;
                            showVersionDialog("更新提示", version.forceUpdate ? "必须更新到最新版本才能继续使用" : "发现新版本, 立即更新?", version.messages);
                            return true;
                        } else {
                            if (BuildConfig.isDebug)
                                ToastUtils.custom(mContext, "当前版本已是最新");
                        }
                        // Returns true for a new version; otherwise it returns true only in debug
                        // builds.
                        return BuildConfig.isDebug;
                    }

                    @Override
                    public boolean onDownLoadApkProgress(int progress) {
                        return false;
                    }

                    @Override
                    public boolean onGetVersionFailure(String msg) {
                        return false;
                    }
                });
    }

    @Download.onTaskStart
    public void onTaskStart(DownloadTask task) {
        // Same snackbar as the download-add broadcast, shown when Aria reports that a task has
        // started.
        MySnackBar.show((Activity) mContext, "任务正在下载", "点击查看", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadActivity.start(mContext);
            }
        }, -ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent; only VIEW intents with a
        // non-empty data URI load it, in the current tab rather than a new one.
        setIntent(intent);
        if (getIntent().getData() != null) {
            String action = getIntent().getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                String url = getIntent().getData().toString();
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(url);
                }
            }
        }
    }
}
