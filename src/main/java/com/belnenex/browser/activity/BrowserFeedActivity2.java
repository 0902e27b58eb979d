/*
 * Runs the browser's main screen: a home feed page, an address bar, a bottom tool bar, a tab-list
 * overlay and a full-screen mode with floating buttons, all built on the tab handling inherited
 * from BrowserActivity. onCreate builds every view through initView and registers broadcast
 * receivers. The first onResume starts the tab manager with the launch URL and creates the
 * IndexDataSource that fills the feed grid through this activity's listener methods; later resumes
 * only refresh state. Typed text, suggestions, QR results, broadcasts and results from other
 * screens all end in loadUrl or doSearch, which act on the current TabWebFragment. Scroll events
 * from the feed list and from the web view share two distance counters that show or hide the
 * floating buttons in full-screen mode, and the dialogs are CommonDialogFragments shown through
 * showMyDialogFragment under string tags.
 */
package com.belnenex.browser.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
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
import com.common.dialog.CommonDialogFragment;
import com.common.dialog.DialogViewDelegate;
import com.common.dialog.IDialog;
import com.common.popup.BasePopup;
import com.common.popup.ListPopup;
import com.common.update.UpdateHelper;
import com.common.update.Version;
import com.gm.webview.store.InternalScriptHelper;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.AgentWebUtils;
import com.just.agentweb.WebIndicator;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.MultiItemEntity;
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
import com.belnenex.browser.feed.HomeFeedAdapter;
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
import com.belnenex.browser.ui.index.OnQuickWebLongClickListener;
import com.belnenex.browser.utils.Utils;
import com.dalmetra.TTOBNativeExpressAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity implements the page, progress, scroll, URL-intercept and home-feed listener
 * interfaces itself. It is therefore passed wherever such a listener is needed, for example four
 * times to the IndexDataSource constructor in onResume.
 */
public class BrowserFeedActivity2 extends BrowserActivity implements InputBarDelegate,
        OnWebPageChangeListener, ProgressChangeListener, InterceptUrlListener, GmWebView.MyWebViewOnScrollChangeListener, IndexWebListener, QuickentryWebListener,
        SearchHintListener {

    protected BrowserRelativeLayout browserRelativeLayout;
    /**
     * Address bar at the top of the screen. Its AutoCompleteTextView shares one suggestion adapter
     * with the centre input of the home page, both set in updateSuggest.
     */
    protected InputBar inputBar;
    protected WebToolBar webToolBar;

    /**
     * Back-arrow picture. The set*EditAcionIcon methods show it rotated 180 degrees on a search
     * button when the typed text looks like a URL.
     */
    protected PictureDrawable picArrow;
    protected PictureDrawable picSearch;
    protected PictureDrawable picFullScreenSelected;
    /**
     * Remove icon drawn at 14dp, built at the start of initFeedWeb.
     */
    protected PictureDrawable icDel;

    protected RecyclerView feedRv;
    /**
     * False until the first onResume. That call does the one-time start-up, sets this flag, and
     * every later onResume takes the lighter refresh branch instead.
     */
    protected boolean isStart = false;
    /**
     * Created on the first onResume. Later resumes ask it to check scripts again, guarded by a
     * null check.
     */
    protected InternalScriptHelper internalScriptHelper;
    /**
     * Created in the first onResume, so the feed scroll handlers, addToMainPage, delFavorite and
     * the refresh branch of onResume all rely on that first resume having run.
     */
    protected IndexDataSource indexDataSource;
    /**
     * Bottom menu dialog. It is built on the first showMenuDialog call and reused on later calls,
     * so its delegate and tool adapter outlive a single showing.
     */
    protected CommonDialogFragment bottomMenu;
    protected WebIndicator webindicator;
    /**
     * Popup for a long-pressed home-page entry. initPopFavorite rebuilds it on every long press,
     * so its item handler always refers to the page pressed last.
     */
    protected ListPopup mPopFavorite;
    /**
     * Minus one means no entry is selected. The popup item handler resets it to minus one after
     * every choice.
     */
    protected int selectedFavoriteIndex = -1;
    protected HomeFeedAdapter feedAdapter;
    /**
     * Home overlay holding the centre search box and the feed list. Its visibility decides what
     * the home tool and goBack do, and aboutBlankVisibility switches it.
     */
    protected View emptyPageView;
    protected AutoCompleteTextView inputText;


    /**
     * Tab-list overlay. Its visibility is the only record of whether the tab list is open, and
     * tool bar taps, long taps and back presses close it first when it is visible.
     */
    protected View webManagerView;
    /**
     * Rows of the tab list. showWebManager fills it with a snapshot of the open tab fragments and
     * hideWebManager empties it, so the rows are not kept up to date while the list is closed.
     */
    protected RvCommonAdapter<TabWebInfo> currWebAdapter;
    protected PictureDrawable defFavicon;
    protected PictureDrawable deleteIcon;
    protected RecyclerView webManagerRv;
    protected View floatButtonsView;
    protected ImageView fvBtnBack;
    protected ImageView fvBtnForward;
    protected View fvQuitFullScreen;

    /**
     * Native ad object created on the first onResume. showChaPingAd does nothing before then.
     */
    protected TTOBNativeExpressAd nativeExpressAd;
    /**
     * Created in onPostCreate, which runs after onCreate and before the first onResume that reads
     * it.
     */
    protected UpdateHelper updateHelper;

    /**
     * Items of the bottom menu grid, refilled by initMenuList. The capacity 9 is only a starting
     * size; ten items are added.
     */
    protected final List<ToolItem> MainMenuTools = new ArrayList<>(9);
    /**
     * Five items of the bottom tool bar. Their ids are the strings matched by the tool bar click
     * and long-click listeners.
     */
    protected List<ToolItem> tools = new ArrayList<>();
    /**
     * Fallback icons keyed by tool id, used by the menu adapter when a ToolItem has no drawable.
     * Only the full_screen key is put here, in initView.
     */
    protected HashMap<String, PictureDrawable> menuPic = new HashMap<>();
    protected BrowserViewControl2 browserViewControl;
    /**
     * Stored bookmark for the current URL, looked up each time the menu opens. When it is not
     * null, the add_bookmark item shows its cancel state and onToolClick calls delBookmark instead
     * of addBookmark.
     */
    protected Bookmark tempBookmark;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Zero means none yet.
     */
    long lastQuitPress = 0;
    /**
     * Hint page set by setSearcHint. Submitting an empty centre input loads its URL.
     */
    protected WebPageInfo searchWeb;
    /**
     * Running sum of forward scroll deltas in pixels (dy greater than zero, or t greater than
     * oldt) since the direction last changed. The feed list and web view scroll handlers share it
     * and reset it to zero on the opposite motion.
     */
    int scrollUpDistance;
    /**
     * Running sum of backward scroll deltas as positive pixels, the mirror of scrollUpDistance. A
     * delta of zero also counts toward this one.
     */
    int scrollDownDistance;

    /**
     * setContentView has to run before initView, because every init step looks its views up with
     * findViewById. The receivers are registered after the views exist, so their handlers can
     * touch the input bar and the home page.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgentWebConfig.debug();
        // Registers this activity with Aria, so the method marked @Download.onTaskStart at the end
        // of the class receives download start events.
        Aria.download(this).register();
        setContentView(R.layout.activity_browser_feed);
        initView();
        MyApplication.getInstances(this).getScriptStore().open();
        // System broadcasts for finished downloads go to DownloadCompleteReceiver. Activity-local
        // events go to the local receiver that follows.
        registBroadcastReceiver(new DownloadCompleteReceiver(), DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The action strings listed after the receiver must match the strings tested inside it. An
        // action that is tested but not listed would never arrive.
        registLocalBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if ("action.reset.preference".equals(action)) {
                        // Reapplies the saved text zoom and user agent after preferences are
                        // reset. setTextZoom only touches the current tab, while changeUA walks
                        // every tab fragment.
                        setTextZoom(AppSettings.getTextZoom(mContext));
                        changeUA();
                    } else if ("action.find.commodity".equals(action)) {
                        String title = intent.getStringExtra("title");
                        String link = intent.getStringExtra("shortlink");
                        showCommodityDialog(title, link);
                    } else if ("action.download.add".equals(action)) {
                        // Shows the same download snackbar as onTaskStart, offset by the bottom
                        // tool bar height. Its action opens DownloadActivity.
                        MySnackBar.show((Activity) mContext, "任务正在下载", "点击查看", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DownloadActivity.start(mContext);
                            }
                        }, -ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height));
                    } else if ("action.web.openurl".equalsIgnoreCase(action)) {
                        String url = intent.getStringExtra("url");
                        boolean create = intent.getBooleanExtra("create", false);
                        // With the create extra true the URL opens in a new tab. Otherwise it
                        // loads in the current tab, and loadUrl drops it when there is no current
                        // tab.
                        if (create) {
                            createWeb(url);
                        } else {
                            loadUrl(url);
                        }
                    } else if ("action.quickweb.add".equals(action)) {
                        String url = intent.getStringExtra("url");
                        String title = intent.getStringExtra("title");
                        // Adds the page to the home entries with an empty icon URL.
                        addToMainPage(title, url, "");
                    } else if ("action.open.qq".equals(action)) {
                        // Loads a fixed page in the current tab, with no extras read from the
                        // intent.
                        loadUrl("https://jq.qq.com/?_wv=1027&k=5ntZ6CV");
                    }
                }
            }
        }, "action.reset.preference", "action.find.commodity", "action.download.add", "action.web.openurl",
                "action.quickweb.add", "action.open.qq");
    }

    /**
     * Creates the update helper after onCreate has finished. The version check itself starts from
     * onResume, which runs after this method.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateHelper = new UpdateHelper(this);
        updateHelper.setMainActivity(getClass())
                .setVersionListener(new UpdateHelper.VersionListener() {
                    @Override
                    public boolean onGetNewestVersion(Version version, boolean isNewestVersionHave) {
                        // Returning true means this listener handled the result. A new version
                        // shows the update dialog; with no new version, only debug builds show a
                        // toast and return true, and release builds return false.
                        if (isNewestVersionHave) {
                            if (BuildConfig.isDebug) {
                                // Debug builds never force an update. Because of this, the
                                // dialog's cancel listener does not finish the activity in debug
                                // builds.
                                version.forceUpdate = false;
                            }
                            // The message text depends on forceUpdate. The version's message lines
                            // go to the numbered list inside the dialog.
                            showVersionDialog("更新提示", version.forceUpdate ? "必须更新到最新版本才能继续使用" : "发现新版本, 立即更新?", version.messages);
                            return true;
                        } else {
                            if (BuildConfig.isDebug) {
                                ToastUtils.custom(mContext, "当前版本已是最新");
                                return true;
                            }
                        }
                        return false;
                    }

                    // Download progress and failure are left unhandled here by returning false.
                    @Override
                    public boolean onDownLoadApkProgress(int curr) {
                        return false;
                    }


                    @Override
                    public boolean onGetVersionFailure(String errMsg) {
                        return false;
                    }
                });
    }

    /**
     * Handles a new VIEW intent delivered to this running activity, such as a link opened from
     * another app, by loading its data URI in the current tab. setIntent makes later getIntent
     * calls return this new intent instead of the launch one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Intents without data, or with an action other than VIEW, change nothing apart from the
        // stored intent.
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

    /**
     * Id of the web_content view. initBrowserViewControl binds the same view as the web area.
     */
    @Override
    public int getContentLayoutId() {
        return R.id.web_content;
    }

    /**
     * The first resume does all the one-time start-up. Every later resume only re-checks scripts,
     * the blacklist and the favourites. Both paths then refresh suggestions and the update state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isStart) {
            isStart = true;
            // Tells the application object that the main activity has started. superBackPressed
            // sends the matching destroy notice.
            MyApplication.getInstances(mContext).onMainActivityStart();
            internalScriptHelper = new InternalScriptHelper(BrowserFeedActivity2.this);
            internalScriptHelper.checkInternalScript();
            // Debug builds show a visible label with the distribution channel appended to its
            // existing text.
            if (BuildConfig.isDebug) {
                TextView t = (TextView) findViewById(R.id.debug_flag);
                t.append(" 测试渠道: " + UMengUtils.getChannel(this));
                findViewById(R.id.debug_flag).setVisibility(View.VISIBLE);
            }
            BlackList.getinstances(this).init(this);
            // A URI in the launch intent becomes the first tab's URL. Without one, the tab manager
            // starts with an empty string.
            if (getIntent().getData() != null) {
                String action = getIntent().getAction();
                String url = getIntent().getData().toString();

                startWebManager(url);
            } else {
                startWebManager("");
            }
            // In stealth mode, every cookie and session cookie is removed at start-up.
            // interceptBackPressed does the same on exit.
            if (AppSettings.isStealth(mContext)) {
                AgentWebConfig.removeAllCookies();
                AgentWebConfig.removeSessionCookies();
            }
            // This activity is passed for all four listener parameters, so its setWebs, addWebs,
            // setError, setQuickentryWebs and setSearcHint overrides are the methods the data
            // source can call back.
            indexDataSource = new IndexDataSource(this, this, this, this);
            indexDataSource.init();
            nativeExpressAd = new TTOBNativeExpressAd(this);
        } else {
            // Later resumes refresh state that may have changed while another screen was in front.
            if (internalScriptHelper != null) {
                internalScriptHelper.checkScriptOnResume();
            }
            BlackList.getinstances(this).checkReload();
            indexDataSource.updateFavorite();
        }
        updateFavoriteWeb();
        // Rebuilds the suggestion adapter on every resume, so words recorded by doSearch during
        // the last visit can appear.
        updateSuggest();
        // With no new version cached, the server is asked only when the network is up. With one
        // cached, a forced update shows the stored dialog again under the tag "update" on each
        // resume.
        if (updateHelper != null) {
            if (updateHelper.getNewVersion() == null) {
                if (AgentWebUtils.checkNetwork(mContext)) {
                    updateHelper.checkVersion("https://update.example/api/Version/getNowVersion", false);
                }
            } else {
                if (updateHelper.isForceUpdate()) {
                    showMyDialogFragment(updateHelper.getDialogFragment(), "update");
                }
            }
        }
    }

    /**
     * Loads an ad for the given slot only after the first onResume has created nativeExpressAd.
     * Earlier calls do nothing.
     */
    public void showChaPingAd() {
        if (nativeExpressAd != null) {
            nativeExpressAd.loadAd("YOUR_AD_SLOT_ID");
        }
    }

    /**
     * Installs both tab listeners on mWebManager before calling the base method. This way the
     * first tab's replace and resume events already update the address bar and the tab count.
     */
    @Override
    protected void startWebManager(String url) {
        mWebManager.setOnTabWebChangeListener(new TabWebManager.OnTabWebReplaceListener() {
            @Override
            public void onTabWebReplace(Fragment f) {
                // Redraws the tab list only while it is open. A closed list is rebuilt from the
                // fragments the next time showWebManager runs.
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    currWebAdapter.notifyDataSetChanged();
                }
                // Only TabWebFragment replacements update the address bar and the back and forward
                // states. If the new tab shows the blank home asset, the home overlay appears; any
                // other URL hides it.
                if (TabWebFragment.class.isInstance(f)) {
                    setWebUrl(((TabWebFragment) f).getWebUrl());
                    setWebTitle(((TabWebFragment) f).getWebTitle());
                    setWebFavicon(((TabWebFragment) f).getWebFavicon());
                    webToolBar.setCanBack(((TabWebFragment) f).canGoBack());
                    webToolBar.setCanForward(((TabWebFragment) f).canGoForward());
                    if ("file:///android_asset/html/about_blank.html".equals(((TabWebFragment) f).getWebUrl())) {
                        aboutBlankVisibility(true);
                    } else {
                        aboutBlankVisibility(false);
                    }
                }
            }
        });
        mWebManager.setFragmentLifeListener(new TabWebManager.OnTabWebFragmentLifeListener() {
            @Override
            public void onFragmentResumed(Fragment fragment) {
                webToolBar.setWebCount(getTabWebCount());
            }

            @Override
            public void onFragmentDestroyed(Fragment fragment) {
                webToolBar.setWebCount(getTabWebCount());
            }
        });
        super.startWebManager(url);
    }

    /**
     * The order matters where later steps read fields set earlier. initEmptyPage sets
     * emptyPageView and inputText, and initWebManager sets webManagerView, both of which the tool
     * bar handlers read. browserViewControl is created last but is only read inside handlers that
     * run after initView returns.
     */
    protected void initView() {
        // 18dp converted to pixels, used as the square size of each SVG picture built here.
        int pictureWH = SizeUtils.dip2px(this.mContext, 18.0F);
        menuPic.put("full_screen", SvgUtils.getSvgDrawable(this.mContext, R.raw.icon_full_screen_normal,
                0, 0, pictureWH, pictureWH));
        picArrow = SvgUtils.getSvgDrawable(this.mContext, R.raw.icon_back, Color.rgb(57, 62, 67), Color.rgb(43, 47, 52),
                pictureWH, pictureWH);
        picSearch = SvgUtils.getSvgDrawable(this.mContext, R.raw.icon_search, Color.rgb(57, 62, 67), Color.rgb(57, 148, 253),
                pictureWH, pictureWH);

        picFullScreenSelected = SvgUtils.getSvgDrawable(this.mContext, R.raw.icon_full_screen_selected,
                0, 0, pictureWH, pictureWH);
        initGestureView();
        initInputBar();
        initWebToolBar();
        initFeedWeb();
        initEmptyPage();
        initWebManager();
        initFloatButtons();
        initBrowserViewControl();
        // The scanner opens at once only when the camera permission check passes. Otherwise
        // onRequestPermissionsResult opens it when request code 1002 reports a grant.
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtils.checkPermission((Activity) mContext, Manifest.permission.CAMERA, null)) {
                    QRCodeScanActivity.start((Activity) mContext);
                }
            }
        });
    }


    /**
     * true puts the back arrow, turned 180 degrees so it points forward, on the address bar's done
     * button; false restores the search icon. The false branch must reset the rotation, because
     * the view keeps its last rotation and would otherwise show the search icon upside down.
     */
    protected void setInputBarEditAcionIcon(boolean isArrow) {
        if (isArrow) {
            SvgUtils.setImageSvgDrawable((ImageView) inputBar.getBtnDone(), picArrow);
            ((ImageView) inputBar.getBtnDone()).setRotation(180);
        } else {
            ((ImageView) inputBar.getBtnDone()).setRotation(0);
            ((ImageView) inputBar.getBtnDone()).setImageResource(R.drawable.icon_search);
        }
    }

    /**
     * Same switch as setInputBarEditAcionIcon, applied to the search button of the centre input on
     * the home page.
     */
    protected void setCenterEditAcionIcon(boolean isArrow) {
        if (isArrow) {
            SvgUtils.setImageSvgDrawable((ImageView) emptyPageView.findViewById(R.id.iv_search), picArrow);
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setRotation(180);
        } else {
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setRotation(0);
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setImageResource(R.drawable.icon_search);
        }
    }

    /**
     * Wires the centre input on the home page. Typing switches the button icon, and submitting by
     * keyboard or by button follows the same rules: empty text loads the hint page, URL-like text
     * loads directly, and anything else is searched.
     */
    protected void initEmptyPage() {
        emptyPageView = findViewById(R.id.empty_page);

        // White rounded background with 2dp of padding above and below the input row.
        emptyPageView.findViewById(R.id.center_input_layout).setBackground(
                new RoundDrawable(0xffffffff, 0xffffffff)
                        .setBoundPadding(0, SizeUtils.dip2px(mContext, 2.0F), 0, SizeUtils.dip2px(mContext, 2.0F)));
        inputText = (AutoCompleteTextView) emptyPageView.findViewById(R.id.input);
        setCenterEditAcionIcon(false);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    setCenterEditAcionIcon(false);
                } else {
                    String text = s.toString();
                    if (text.startsWith("http://") || text.startsWith("https://")
                            || Patterns.WEB_URL.matcher(text).matches()) {
                        setCenterEditAcionIcon(true);
                    } else {
                        setCenterEditAcionIcon(false);
                    }
                }
            }
        });

        // Keyboard submit on the centre input. An empty text falls back to the hint page when one
        // is set; otherwise nothing loads.
        inputText.setOnEditorActionListener(new OnEditorActionDone() {
            @Override
            protected boolean actionDone(TextView v, int actionId, KeyEvent event, String text) {
                if (TextUtils.isEmpty(text)) {
                    if (searchWeb != null) {
                        loadUrl(searchWeb.getUrl());
                    }
                } else {
                    if (text.startsWith("http://") || text.startsWith("https://")
                            || Patterns.WEB_URL.matcher(text).matches()) {
                        if (!text.startsWith("http://") && !text.startsWith("https://")) {
                            if ("m.portal.example".equals(text)) {
                                text = "https://" + text;
                            } else {
                                text = "http://" + text;
                            }
                        }
                        getCurrTabWeb().loadUrl(text);
                    } else {
                        doSearch(text);
                    }
                }
                // Hides the keyboard whether the text was loaded, searched or ignored.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        ((AutoCompleteTextView) emptyPageView.findViewById(R.id.input)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tapped suggestion is opened or searched first, and then the keyboard is
                // hidden.
                clickSuggestItem(adapterView, view, position, l);
                hideSoftInput(emptyPageView.findViewById(R.id.input));
            }
        });
        // Button submit on the centre input. The text is trimmed first, so text made only of
        // spaces counts as empty and falls back to the hint page. The keyboard is hidden only when
        // there was text.
        emptyPageView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText tv = (EditText) emptyPageView.findViewById(R.id.input);
                String text = TextUtils.isEmpty(tv.getText()) ? "" :
                        tv.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (text.startsWith("http://") || text.startsWith("https://")
                            || Patterns.WEB_URL.matcher(text).matches()) {
                        if (!text.startsWith("http://") && !text.startsWith("https://")) {
                            if ("m.portal.example".equals(text)) {
                                text = "https://" + text;
                            } else {
                                text = "http://" + text;
                            }
                        }
                        getCurrTabWeb().loadUrl(text);
                    } else {
                        doSearch(text);
                    }
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                    }
                } else {
                    if (searchWeb != null) {
                        loadUrl(searchWeb.getUrl());
                    }
                }
            }
        });
    }


    /**
     * Gestures map to navigation: a slide along the bottom to the right goes forward, a slide to
     * the left goes back, and a pull at the edge reloads the current tab.
     */
    protected void initGestureView() {
        browserRelativeLayout = (BrowserRelativeLayout) findViewById(R.id.gesture_view);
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
     * Wires the address bar. InputBar decides whether submitted text is a URL or search words and
     * calls onActionGo or onActionSearch.
     */
    protected void initInputBar() {
        inputBar = (InputBar) findViewById(R.id.inputbar);
        inputBar.setOnEditorActionGo(new InputBar.OnEditorActionGo() {
            @Override
            public void onActionGo(String url) {
                // Both http forms of one portal address, with and without the trailing slash, are
                // replaced by its https form. Every other URL loads unchanged.
                if ("http://m.portal.example".equals(url) || "http://m.portal.example/".equals(url)) {
                    url = "https://m.portal.example";
                }
                getCurrTabWeb().loadUrl(url);
            }

            @Override
            public void onActionSearch(String words) {
                doSearch(words);
            }
        });
        inputBar.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
        inputBar.setOnReaderFontClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReaderFontSizeDialog();
            }
        });
        ((AutoCompleteTextView) this.inputBar.getEditText()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Focus is cleared and the keyboard hidden before the suggestion is opened, so the
                // address bar leaves edit mode.
                inputBar.clearFocus();
                hideSoftInput(inputBar.getEditText());
                clickSuggestItem(adapterView, view, position, l);
            }
        });

        ((AutoCompleteTextView) this.inputBar.getEditText()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Same URL test as on the centre input, switching the address bar's done button
            // between arrow and search icon.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    setInputBarEditAcionIcon(false);
                } else {
                    String text = s.toString();
                    if (text.startsWith("http://") || text.startsWith("https://")
                            || Patterns.WEB_URL.matcher(text).matches()) {
                        setInputBarEditAcionIcon(true);
                    } else {
                        setInputBarEditAcionIcon(false);
                    }
                }
            }
        });
    }


    /**
     * Clears the list first, so a repeated call does not add duplicates. The ids are matched both
     * in onToolClick and in the menu adapter's label logic, so renaming one breaks both.
     */
    protected void initMenuList() {
        MainMenuTools.clear();
        MainMenuTools.add(new ToolItem("bookmark", R.drawable.icon_bookmark, "书签"));
        MainMenuTools.add(new ToolItem("history", R.drawable.icon_history, "历史"));
        MainMenuTools.add(new ToolItem("overload", R.drawable.icon_overload, "刷新"));
        MainMenuTools.add(new ToolItem("ua", R.drawable.icon_ua, "UA设置"));
        // Two-state icon: not selected shows the normal picture and selected shows the cancel
        // picture. The menu adapter sets the selected flag from the full-screen, bookmark or
        // stealth state.
        MainMenuTools.add(new ToolItem("full_screen", new DrawableBuilder()
                .addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_full_screen_normal))
                .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_full_screen_cancel))
                .createStateListDrawable(), "全屏"));
        MainMenuTools.add(new ToolItem("add_bookmark", new DrawableBuilder()
                .addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_collection))
                .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_collection_cancel))
                .createStateListDrawable(), "收藏"));
        MainMenuTools.add(new ToolItem("download", R.drawable.icon_download, "下载"));
        MainMenuTools.add(new ToolItem("font", R.drawable.icon_font, "字体"));
        MainMenuTools.add(new ToolItem("stealth", new DrawableBuilder()
                .addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_stealth_normal))
                .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_stealth_cancel))
                .createStateListDrawable(), "隐身"));
        MainMenuTools.add(new ToolItem("scan_qrcode", R.drawable.icon_scan, "扫一扫"));
    }

    /**
     * Replaces the list with a new five-item list. The ids must match the branches in both tool
     * bar listeners of initWebToolBar.
     */
    protected void initTools() {
        tools = new ArrayList<>(5);
        tools.add(new ToolItem("go_back", R.raw.ic_arrow_left));
        tools.add(new ToolItem("go_forward", R.raw.ic_arrow_left));
        tools.add(new ToolItem("go_home", R.raw.ic_tab_home));
        tools.add(new ToolItem("tabs", R.raw.ic_tab_list));
        tools.add(new ToolItem("menus", R.raw.ic_tab_user));
    }

    /**
     * The menu list and tool list must be built before setTools, since the tool bar draws from the
     * tools list.
     */
    protected void initWebToolBar() {
        initMenuList();
        initTools();
        webToolBar = (WebToolBar) findViewById(R.id.web_tool_bar);
        webToolBar.setTools(tools);
        webToolBar.setOnToolItemClickListener(new WebToolBar.OnToolItemClickListener() {
            @Override
            public void onToolClick(String id, View view) {
                // While the tab list is open, a tap on any tool only closes the list and performs
                // no action.
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    hideWebManager();
                    return;
                }

                if ("go_back".equals(id)) {
                    goBack();
                } else if ("go_forward".equals(id)) {
                    goForward();
                } else if ("go_home".equals(id)) {
                    // On the home page the home tool scrolls the feed back to its first row.
                    // Elsewhere it loads the blank home asset in the current tab.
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
        // Long presses map to second actions: back scrolls to the top, forward scrolls to the
        // bottom, home focuses the input, tabs opens a new tab and menus reloads. Returning true
        // marks every long press as consumed.
        webToolBar.setOnToolItemLongClickListener(new WebToolBar.OnToolItemLongClickListener() {
            @Override
            public boolean onToolLongClick(String id, View view) {
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    hideWebManager();
                    return true;
                }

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
     * Builds the two-column feed grid, its adapter, click handling, paging at the bottom and the
     * full-screen scroll tracking.
     */
    protected void initFeedWeb() {
        icDel = SvgUtils.getSvgDrawable(this, R.raw.icon_remove, 0, 0, SizeUtils.dip2px(this, 14.0F), SizeUtils.dip2px(this, 14.0F));
        feedRv = (RecyclerView) findViewById(R.id.feed);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        // The lookup reads feedAdapter, which is assigned further down. This works because spans
        // are only asked for during layout, which happens after setAdapter.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = feedAdapter.getItemViewType(position);
                // Movie and TYPE_FEED_MEINV items take one of the two columns, so two of them sit
                // side by side. Every other type fills the whole row.
                if (type == EntityType.TYPE_FEED_MOVIE || type == EntityType.TYPE_FEED_MEINV) {
                    return 1;
                } else
                    return 2;
            }
        });
        feedRv.setLayoutManager(gridLayoutManager);

        // Besides the long-press handler, the adapter gets a click listener that asks
        // indexDataSource for the next page.
        feedAdapter = new HomeFeedAdapter(this, feedRv, new OnQuickWebLongClickListener() {
            @Override
            public boolean onQuickWebLongClick(View view, WebPageInfo web) {
                // The entry titled "add" is not consumed, so its long press gets no popup.
                if ("add".equals(web.getTitle())) {
                    return false;
                }
                initPopFavorite(web);
                // The popup is placed at the pressed item's position in the window, and the width
                // listener set in initPopFavorite then shifts it sideways.
                int[] location = new int[2];
                view.getLocationInWindow(location);
                mPopFavorite.showEverywhere(feedRv, location[0], location[1]);
                return true;
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                indexDataSource.loadNext();
            }
        });
        feedRv.setAdapter(feedAdapter);
        ((DefaultItemAnimator) feedRv.getItemAnimator()).setSupportsChangeAnimations(false);
        // Position 0 is never loaded. At later positions only WebPageInfo items open their URL;
        // other entity types ignore the tap.
        feedAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position > 0) {
                    Class<WebPageInfo> c = WebPageInfo.class;
                    MultiItemEntity entity = feedAdapter.getItem(position);
                    if (c.isInstance(entity)) {
                        loadUrl(((WebPageInfo) entity).getUrl());
                    }
                }
            }
        });

        feedRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page when scrolling stops and the list cannot move further
                // down, so one stop at the end gives one request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //触底动作
                    if (!feedRv.canScrollVertically(1)) {
                        indexDataSource.loadNext();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs only in full-screen mode. With a 150px bar height, deltas of 60, 60 and 60
                // raise scrollUpDistance to 180, which hides the floating buttons. A following
                // delta of minus 10 resets it to 0 and starts scrollDownDistance at 10.
                if (browserViewControl.isFullScreen()) {
                    if (dy > 0) {
                        scrollDownDistance = 0;
                        if (scrollUpDistance <= 0) {
                            // A counter at zero restarts from the current delta, so motion in the
                            // other direction in between throws away earlier progress.
                            scrollUpDistance = dy;
                        } else {
                            scrollUpDistance += dy;
                        }
                        if (scrollUpDistance >= ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height)) {
                            browserViewControl.showFloatBtnBody(false);
                        }
                    } else {
                        scrollUpDistance = 0;
                        if (scrollDownDistance <= 0) {
                            scrollDownDistance = Math.abs(dy);
                        } else {
                            scrollDownDistance += Math.abs(dy);
                        }
                        if (scrollDownDistance >= ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height)) {
                            browserViewControl.showFloatBtnBody(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the tab-list overlay and its adapter. The favicon and delete pictures are created
     * only once, even if this method runs again.
     */
    protected void initWebManager() {
        if (defFavicon == null) {
            int pictureSize = SizeUtils.dip2px(mContext, 15.0F);
            defFavicon = SvgUtils.getSvgDrawable(mContext, R.raw.icon_web_page, 0, 0, pictureSize,
                    pictureSize);
        }
        if (deleteIcon == null) {
            int pictureSize = SizeUtils.dip2px(mContext, 10.0F);
            deleteIcon = SvgUtils.getSvgDrawable(mContext, R.raw.icon_xxx, 0, 0, pictureSize,
                    pictureSize);
        }
        webManagerView = findViewById(R.id.web_manager);
        webManagerRv = (RecyclerView) findViewById(R.id.web_list);
        ((DefaultItemAnimator) webManagerRv.getItemAnimator()).setSupportsChangeAnimations(false);
        webManagerRv.setLayoutManager(new LinearLayoutManager(mContext));

        // The add button background layers a rounded accent shape under a drawn plus sign.
        ImageView icAdd = (ImageView) findViewById(R.id.ic_add);
        icAdd.setBackground(new DrawableBuilder()
                .addDrawable(new RoundDrawable(SizeUtils.sp2px(mContext, 3.0F), ResourceUtil.getColor(mContext, R.color.colorAccent)))
                .addDrawable(new CustomDrawable(mContext) {
                    @Override
                    protected void doDraw(Canvas canvas, Paint paint) {
                        paint.setColor(0xFF212121);
                        paint.setStrokeWidth(SizeUtils.dip2px(mContext, 1.0F));
                        // Each plus line is 12dp long and centred. With w=100 and 12dp=36px,
                        // offx=64, so the horizontal line runs from 32 to 68 at y=h/2.
                        float w = getBoundWidth();
                        float h = getBoundHeight();
                        int offx = (int) (w - SizeUtils.dip2px(mContext, 12.0F));
                        int offy = (int) (h - SizeUtils.dip2px(mContext, 12.0F));
                        canvas.drawLine(offx / 2, h / 2, w - offx / 2, h / 2, paint);
                        canvas.drawLine(w / 2, offy / 2, w / 2, h - offy / 2, paint);
                    }
                })
                .createLayerDrawable());
        // Tapping the dim backdrop of the overlay closes it.
        webManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWebManager();
            }
        });
        findViewById(R.id.btn_clear_webs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes every tab and then hides the list, which hideWebManager does by emptying
                // its rows.
                removeAllWeb();
                hideWebManager();
            }
        });
        findViewById(R.id.btn_add_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createWeb();
                hideWebManager();
            }
        });
        currWebAdapter = new RvCommonAdapter<TabWebInfo>((Activity) mContext, webManagerRv
                , R.layout.item_popup_tab_web_item) {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                super.onViewRecycled(holder);
                ((BaseViewHolder) holder).findImage(R.id.ic_favicon).setImageDrawable(null);
            }

            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int entityPos) {
                // Binds one tab row. The title falls back to the URL when the tab has no title.
                final TabWebInfo info = getItem(position);
                final BaseViewHolder vh = ((BaseViewHolder) holder);
                Drawable background = new RoundDrawable(SizeUtils.dip2px(mContext, 3.0F), 0xFFF6F6F6);
                String title = TextUtils.isEmpty(info.getTitle()) ? info.getUrl() : info.getTitle();
                vh.findText(R.id.text).setText(title);
                // The current tab is found by comparing fragment tags. It gets a rounded accent
                // outline, 1dp plus one pixel wide, layered over the grey background. equals is
                // called on the stored tag, which showWebManager copies from the fragment's
                // getTag.
                if (info.getFragmentTag().equals(getCurrTabWebTag())) {
                    Drawable bd = new StrokeDrawable(ResourceUtil.getColor(mContext, R.color.colorAccent), SizeUtils.dip2px(mContext, 1.0F) + 1).setRadius(SizeUtils.dip2px(mContext, 3.0F));
                    vh.findView(R.id.content).setBackground(new DrawableBuilder()
                            .addDrawable(background)
                            .addDrawable(bd)
                            .createLayerDrawable());

                    vh.findText(R.id.text).setTextColor(0xFF333333);
                } else {
                    vh.findView(R.id.content).setBackground(background);
                    vh.findText(R.id.text).setTextColor(0xFF333333);
                }
                SvgUtils.setImageSvgDrawable(vh.findImage(R.id.iv_del), deleteIcon);
                // A tab without a favicon bitmap shows the default web page picture.
                if (info.getFavicon() == null) {
                    SvgUtils.setImageSvgDrawable(vh.findImage(R.id.ic_favicon), defFavicon);
                } else {
                    vh.findImage(R.id.ic_favicon).setImageBitmap(info.getFavicon());
                }

                // The delete button removes the row from the adapter and then closes the matching
                // tab by tag. The list closes when it had exactly one row before removal, since it
                // is then empty.
                vh.setOnChildClickListener(vh.findImage(R.id.iv_del), new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int viewPos) {
                        int before = currWebAdapter.getDataCount();
                        final TabWebInfo info = currWebAdapter.removeDataItem(viewPos);
                        if (info != null) {
                            removeWeb(info.getFragmentTag());
                        }
                        if (before == 1) {
                            hideWebManager();
                        }
                    }
                });
            }
        };
        // Tapping a row switches to that tab by its fragment tag and then closes the list.
        currWebAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                final TabWebInfo info = currWebAdapter.getItem(postion);
                replaceWeb(info.getFragmentTag());
                hideWebManager();
            }
        });
        webManagerRv.setAdapter(currWebAdapter);
    }

    /**
     * Builds the floating back, forward and quit-full-screen buttons, plus the top page-load
     * indicator.
     */
    protected void initFloatButtons() {
        floatButtonsView = findViewById(R.id.float_tools);
        // Layered background: a translucent white rounded shape, a reddish rounded shape inside a
        // ClipDrawable, and a grey outline. A ClipDrawable shows only as much width, from the left
        // edge, as its level between 0 and 10000 allows.
        floatButtonsView.findViewById(R.id.buttons).setBackground(new DrawableBuilder()
                .addDrawable(new RoundDrawable(0xFFFFFFFF, 0xBFFFFFFF))
                .addDrawable(new ClipDrawable(new RoundDrawable(0xFFFFFFFF, 0xBFFF0000), Gravity.LEFT, ClipDrawable.HORIZONTAL))
                .addDrawable(new StrokeDrawable(0xFFCCCDDB, SizeUtils.dip2px(mContext, 1.0F)))
                .createLayerDrawable());
        fvBtnBack = (ImageView) findViewById(R.id.float_iv_back);
        fvBtnForward = (ImageView) findViewById(R.id.float_iv_forward);
        fvQuitFullScreen = findViewById(R.id.float_quit_fullscreen);
        fvQuitFullScreen.setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 9.0F), ResourceUtil.getColorAccent(mContext), true));


        fvBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        fvBtnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goForward();
            }
        });
        // Quitting through this button shows the tool bar through browserViewControl.
        fvQuitFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browserViewControl.showToolbar(true);
            }
        });
        // In full-screen mode, any touch down on the floating area shows the button body again.
        // Returning false leaves the event to the child buttons, so their clicks still work.
        floatButtonsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && browserViewControl.isFullScreen()) {
                    browserViewControl.showFloatBtnBody(true);
                }
                return false;
            }
        });

        // Back and forward share one 14dp arrow picture.
        PictureDrawable arrow = SvgUtils.getSvgDrawable(mContext, R.raw.ic_arrow_left, 0, 0, SizeUtils.dip2px(mContext, 14.0F), SizeUtils.dip2px(mContext, 14.0F));
        SvgUtils.setImageSvgDrawable(fvBtnBack, arrow);
        SvgUtils.setImageSvgDrawable(fvBtnForward, arrow);
        webindicator = (WebIndicator) findViewById(R.id.webindicator);
        webindicator.setColor(0x80FFDA3E);
        webindicator.setRound(true);
        // Progress 0 resets the indicator, so it starts empty.
        changeBottomProgress(0);
    }


    /**
     * Binds the web area, home page, address bar, bottom view, floating area and button body to
     * the view controller. The top bar and tool bar heights are its paddings. The status bar
     * height is given only on KitKat and later.
     */
    protected void initBrowserViewControl() {
        browserViewControl = new BrowserViewControl2();
        browserViewControl.bindViews(findViewById(R.id.web_content), findViewById(R.id.empty_page),
                findViewById(R.id.inputbar), findViewById(R.id.bottom_view), findViewById(R.id.float_tools),
                findViewById(R.id.buttons));
        browserViewControl.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.top_bar_height), mContext.getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            browserViewControl.setStatusbarHeight(getActionBarToppadding());
        }
    }


    /**
     * Maps page progress to indicator actions. 0 resets, 1 to 10 shows the indicator, 11 to 94
     * sets the value, and 95 or more sets the value and then hides it. For example, 100 ends in a
     * hide. A negative value falls through to the last step as well.
     */
    protected void changeBottomProgress(int progress) {
        if (progress == 0) {
            webindicator.reset();
            return;
        }

        if (progress > 0 && progress <= 10) {
            webindicator.show();
            return;
        }

        if (progress > 10 && progress < 95) {
            webindicator.setProgress(progress);
            return;
        }
        webindicator.setProgress(progress);
        webindicator.hide();
    }


    /**
     * After raising the given view, the debug label and then the_bottom are raised in turn. The
     * last call ends on top, so these two stay above the tab list and the home overlay.
     */
    protected void bringViewToFront(View v) {
        v.bringToFront();
        findViewById(R.id.debug_flag).bringToFront();
        findViewById(R.id.the_bottom).bringToFront();
    }

    /**
     * Builds the long-press popup for one home entry. Open-in-new-window and edit are always
     * listed, and delete only for entries that are not system entries.
     */
    protected void initPopFavorite(final WebPageInfo web) {
        List<String> data = new ArrayList<>();
        data.add("新窗口打开");
        data.add("编辑");
        if (!web.isSystem()) {
            data.add("删除链接");
        }
        mPopFavorite = ListPopup.create()
                .setContext(this)
                .setContentView(R.layout.popup_list)
                .setLayoutId(R.layout.item_popup_text)
                .setData(data)
                .setWidth(SizeUtils.dip2px(mContext, 120.0F))
                .setFocusAndOutsideEnable(true)
        .setOnItemClickListener(new ListPopup.OnPopupItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String text) {
                if ("删除链接".equals(text)) {
                    delFavorite(web);
                } else if ("新窗口打开".equals(text)) {
                    // Pages whose URL starts with "activity:" open a screen instead of a tab. Only
                    // "activity:history" is handled; any other such URL does nothing.
                    if (web.getUrl().startsWith("activity:")) {
                        if ("history".equals(web.getUrl().replace("activity:", ""))) {
                            HistoryActivity.startForResult((Activity) mContext);
                        }
                    } else {
                        createWeb(web.getUrl());
                    }
                } else if ("编辑".equals(text)) {
                    // Editing opens EditQuickWebActivity for a result. A URL it returns is loaded
                    // in onActivityResult.
                    EditQuickWebActivity.startForResult((Activity) mContext);
                }
                selectedFavoriteIndex = -1;
            }
        }).apply();
        mPopFavorite.setOnRealWHAlreadyListener(new BasePopup.OnRealWHAlreadyListener() {
            @Override
            public void onRealWHAlready(BasePopup basePopup, int realWidth, int realHeight, int anchorViewWidth, int anchorViewHeight) {
                // Shifts the popup left. With a 1080px screen, a 360px popup and 30dp=90px,
                // offx=(1080-360)/2-90=270, so the x offset becomes minus 270.
                int offx = (getResources().getDisplayMetrics().widthPixels - realWidth) / 2 - SizeUtils.dip2px(mContext, 30.0F);
                mPopFavorite.setOffsetX(-offx);
            }
        });
    }


    /**
     * Has no body in this class. onResume and addToMainPage call it after each change to the
     * favourites.
     */
    protected void updateFavoriteWeb() {
    }

    /**
     * One SuggestAdapter instance is built from the loaded words and set on both the centre input
     * and the address bar.
     */
    protected void updateSuggest() {
        SuggestWord.loadSuggestWord(mContext, new SuggestWord.OnGetSuggestWordCallback() {
            @Override
            public void onGetData(List<SuggestBean> data) {
                SuggestAdapter adapter = new SuggestAdapter((Activity) mContext, R.layout.item_suggest, data);
                ((AutoCompleteTextView) emptyPageView.findViewById(R.id.input)).setAdapter(adapter);
                ((AutoCompleteTextView) inputBar.getEditText()).setAdapter(adapter);
            }
        });
    }

    /**
     * Reads the texts shown in the tapped suggestion row. A non-empty subtitle is loaded as a URL;
     * otherwise a non-empty title is searched; if both are empty, nothing happens.
     */
    protected void clickSuggestItem(AdapterView<?> adapterView, View view, int position, long l) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvUrl = (TextView) view.findViewById(R.id.tv_subtitle);
        String title = null;
        String url = null;
        if (tvUrl.getText() != null) {
            url = tvUrl.getText().toString();
        }
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            if (tvTitle.getText() != null) {
                title = tvTitle.getText().toString();
            }
            if (!TextUtils.isEmpty(title)) {
                doSearch(title);
            }
        }
    }

    /**
     * Web view version of the feed list's full-screen tracking, using the vertical offset change t
     * minus oldt as the delta. With t equal to oldt it takes the second branch and resets the
     * forward counter.
     */
    @Override
    public void onScrollChanged(WebView webView, int l, int t, int oldl, int oldt) {
        if (browserViewControl.isFullScreen()) {
            if (t > oldt) {//向下滑动
                scrollDownDistance = 0;
                if (scrollUpDistance <= 0) {
                    scrollUpDistance = t - oldt;
                } else {
                    scrollUpDistance += (t - oldt);
                }
                if (scrollUpDistance >= ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height)) {
                    browserViewControl.showFloatBtnBody(false);
                }
            } else {//向上滑动
                scrollUpDistance = 0;
                if (scrollDownDistance <= 0) {
                    scrollDownDistance = oldt - t;
                } else {
                    scrollDownDistance += (oldt - t);
                }
                if (scrollDownDistance >= ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height)) {
                    browserViewControl.showFloatBtnBody(true);
                }
            }
        }
    }

    @Override
    public void onTouchFinish() {

    }

    /**
     * Calls the base method first, then stores the page as a home entry with a colour from
     * Utils.generateColor, shows a toast, and refreshes the favourite view.
     */
    @Override
    public void addToMainPage(String title, String url, String ico) {
        super.addToMainPage(title, url, ico);
        WebPageInfo web = new WebPageInfo();
        web.setTitle(title);
        web.setUrl(url);
        web.setIconUrl(ico);
        web.setDefaultColor(Utils.generateColor());
        indexDataSource.addFavoriteWeb(web);
        ToastUtils.custom(mContext, "已添加到浏览器主页");
        updateFavoriteWeb();
    }

    /**
     * Returns true for the status bar style requested from the base activity.
     */
    @Override
    protected boolean isLightStatus() {
        return true;
    }

    /**
     * Title updates come from navigation, so the back and forward states are read again from the
     * current tab at the same time.
     */
    @Override
    public void setWebTitle(String title) {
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

    /**
     * Shows the current page's favicon in the address bar.
     */
    @Override
    public void setWebFavicon(Bitmap icon) {
        inputBar.setWebIcon(icon);
    }


    /**
     * Drives the top indicator. The back and forward states are refreshed again once loading
     * reaches 100.
     */
    @Override
    public void onProgressChanged(View view, int progress) {
        changeBottomProgress(progress);
        if (progress == 100) {
            webToolBar.setCanBack(canGoback());
            webToolBar.setCanForward(canGoforward());
        }
    }

    /**
     * Showing the overlay raises it above the web area, clears the centre input and reloads
     * suggestions. Hiding it clears the input as well, so stale text does not come back.
     */
    @Override
    public void aboutBlankVisibility(boolean isVisible) {
        if (isVisible) {
            emptyPageView.setVisibility(View.VISIBLE);
            bringViewToFront(emptyPageView);
            inputText.setText("");
            updateSuggest();
        } else {
            inputText.setText("");
            emptyPageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false, so no URL is intercepted here.
     */
    @Override
    public boolean interceptUrl(String webTag, String url, boolean mainFrame) {
        return false;
    }

    @Override
    public void onPageStart(String url) {

    }

    @Override
    public void onPageFinish(String url) {

    }

    /**
     * Checks run in order and the first match consumes the press: the debug-only centre input
     * focus, the open tab list, the address bar, then the base activity. Only then does the
     * double-press exit apply.
     */
    @Override
    protected boolean interceptBackPressed() {
        if (BuildConfig.isDebug && emptyPageView.findViewById(R.id.input).hasFocus()) {
            emptyPageView.findViewById(R.id.input).clearFocus();
            return true;
        } else if (webManagerView.getVisibility() == View.VISIBLE) {
            hideWebManager();
            return true;
        } else if (inputBar.onBackPerssed()) {
            return true;
        } else if (super.interceptBackPressed()) {
            return true;
        } else {
            // With the last press at 0 and the current time 10000, the gap is over 2000ms, so the
            // time is stored and the hint shown. A second press at 11500 is 1500ms later and
            // returns false, which lets the activity close after stealth cookies are cleared.
            long currTime = System.currentTimeMillis();
            if (currTime - lastQuitPress > 2 * 1000) {
                lastQuitPress = currTime;
                ToastUtils.custom(mContext, "再按一次返回键退出");
                return true;
            }
            if (AppSettings.isStealth(mContext)) {
                AgentWebConfig.removeAllCookies();
                AgentWebConfig.removeSessionCookies();
            }
            return false;
        }
    }

    /**
     * The cast through List<?> hands the same list object to the adapter without copying. It
     * compiles because generic types are erased at run time.
     */
    @Override
    public void addWebs(List<WebPageInfo> data) {
        feedAdapter.addData((List<MultiItemEntity>) (List<?>) data);
    }

    @Override
    public void setWebs(List<WebPageInfo> data) {
        feedAdapter.setData((List<MultiItemEntity>) (List<?>) data);
    }

    @Override
    public void setError(int code, String errMsg) {
        feedAdapter.setError(code, errMsg);
    }

    @Override
    public void setEmpty() {

    }

    @Override
    public void setQuickentryWebs(List<WebPageInfo> data) {
        feedAdapter.setQuickWebs(data);
    }

    /**
     * A null page clears searchWeb but leaves the previous hint text in place.
     */
    @Override
    public void setSearcHint(WebPageInfo web) {
        searchWeb = web;
        if (web != null) {
            inputText.setHint(web.getTitle());
        }
    }

    /**
     * Loads in the current tab. When there is no current tab the URL is dropped.
     */
    private void loadUrl(String url) {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.loadUrl(url);
        }
    }


    /**
     * Records the search words on a background thread, so the storage write does not block the
     * interface thread.
     */
    private void doSearch(String text) {
        final String word = text;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstances(mContext).getStorageManager(mContext).recordSearchWord(word);
            }
        }).start();
        String engine = AppSettings.getSearchEngineUrl(mContext);
        // The search URL is the engine prefix followed by the URL-encoded text, e.g. prefix + "cat"
        // gives prefix + "cat". Nothing is added between them.
        text = engine + Uri.encode(text);
        // Uri.encode turns, for example, "a b" into "a%20b", so spaces and reserved characters
        // cannot break the engine URL.
        loadUrl(text);
    }

    private void handleBackgroundDim() {
        // Alpha 0x80 is 128 of 255, about half-transparent black behind the tab list.
        webManagerView.setBackgroundColor(Color.parseColor("#80000000"));
    }

    private void clearBackgroundDim() {
        webManagerView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Does nothing if the list is already open or there are no fragments. Otherwise it copies the
     * title, URL, favicon and tag of each TabWebFragment into rows. Other fragment types are
     * skipped, so the row count can be lower than the fragment count.
     */
    private void showWebManager() {
        if (this.webManagerView.getVisibility() == View.VISIBLE) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        handleBackgroundDim();
        List<TabWebInfo> data = new ArrayList<>(fragments.size());
        for (int i = 0; i < fragments.size(); i++) {
            if (TabWebFragment.class.isInstance(fragments.get(i))) {
                TabWebFragment webFragment = (TabWebFragment) fragments.get(i);
                String title = webFragment.getWebTitle();
                String url = webFragment.getWebUrl();
                TabWebInfo info = new TabWebInfo(title, url);
                Bitmap favicon = webFragment.getWebFavicon();
                if (favicon != null) {
                    info.setFavicon(favicon);
                }
                info.setFragmentTag(webFragment.getTag());
                data.add(info);
            }
        }
        currWebAdapter.setData(data);
        this.webManagerView.setVisibility(View.VISIBLE);
        bringViewToFront(webManagerView);
    }

    /**
     * Does nothing when the list is already hidden. Otherwise it removes the dim and empties the
     * rows, so the next showWebManager starts from a fresh snapshot.
     */
    protected void hideWebManager() {

        if (this.webManagerView.getVisibility() != View.VISIBLE) {
            return;
        }
        clearBackgroundDim();
        currWebAdapter.cleanData();
        this.webManagerView.setVisibility(View.GONE);
    }


    /**
     * Opens or closes the tab list depending on its current visibility; the tabs tool calls it.
     */
    protected void toggleWebManager() {
        if (this.webManagerView.getVisibility() == View.VISIBLE) {
            hideWebManager();
        } else {
            showWebManager();
        }
    }


    /**
     * The built dialog is stored in updateHelper, so onResume can show it again for a forced
     * update. Cancelling a forced update shows a toast and, outside debug builds, finishes the
     * activity. The positive button starts updateHelper.upgrade.
     */
    protected void showVersionDialog(String title, String message, final String[] messages) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_update_tip, null))
                .setFullWidth(true, "#00000000")
                .setTitle(title)
                .setMessage(message)
                .setPositiveText("马上更新", null)
                .setCanceledOnTouchOutside(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (updateHelper.isForceUpdate()) {
                            ToastUtils.custom(mContext, "请升级到最新版");
                            if (!BuildConfig.isDebug) {
                                finish();
                            }
                        }
                    }
                })
                .setViewDelegate(new DialogViewDelegate() {
                    @Override
                    public void initialization() {
                        findViewById(R.id.btn_layout).setBackground(ResourceUtil.getDrawable(mContext,
                                R.drawable.bg_bottom_corners, 0xFFFFFFFF));
                        // Only the not-pressed state is given the filled background.
                        findViewById(R.id.btn_ok).setBackground(new DrawableBuilder()
                                .addStateDrawable(-android.R.attr.state_pressed,
                                        ResourceUtil.getDrawable(mContext, R.drawable.bg_bottom_corners, 0xFFFFDA3E))
                                .createStateListDrawable());
                        // Draws the close mark as a horizontal and a vertical line through the
                        // centre. The canvas is turned 45 degrees around that centre, so the two
                        // lines form an X. save and restore keep the rotation out of later
                        // drawing.
                        findImageView(R.id.ic_close).setImageDrawable(new CustomDrawable(mContext) {
                            @Override
                            protected void doDraw(Canvas canvas, Paint paint) {
                                paint.setColor(0xFFFFFFFF);
                                paint.setStrokeWidth(SizeUtils.dip2px(mContext, 2.0F));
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
                        RvCommonAdapter<String> adapter = new RvCommonAdapter<String>((Activity) mContext, recyclerView, R.layout.item_update_tip) {
                            @Override
                            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int entityPosition) {
                                BaseViewHolder vh = ((BaseViewHolder) holder);
                                // Lines are numbered from 1: position 0 shows "1.".
                                vh.findText(R.id.tv_num).setText((position + 1) + ".");
                                vh.findText(R.id.text).setText("");
                                vh.findText(R.id.text).setText(getItem(position));
                            }
                        };
                        recyclerView.setAdapter(adapter);
                        List<String> data = new ArrayList<>();
                        // Copies the message array into a list for the adapter. The array must not
                        // be null.
                        for (int i = 0; i < messages.length; i++) {
                            data.add(messages[i]);
                        }
                        adapter.setData(data);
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
                        updateHelper.upgrade();
                    }
                });
        boolean forceUpdate = updateHelper.isForceUpdate();
        DialogFragment dialog = builder.create();
        updateHelper.setDialogFragment(dialog);
        DebugLog.i("升级测试", "showVersionDialog");
        showMyDialogFragment(dialog, "update");
    }

    /**
     * The bookmark lookup runs only for URLs starting with "http", which covers both http and
     * https. getCurrUrl gives "" without a tab, so no lookup happens then.
     */
    private void showMenuDialog() {
        tempBookmark = null;
        String url = getCurrUrl();
        if (url.startsWith("http")) {
            tempBookmark = StorageManager.getInstances(mContext).getBookmark(url);
        }
        // The dialog and its delegate are built once. Each later call reuses them, and the
        // delegate's resume redraws the items, so their labels follow the new tempBookmark,
        // full-screen and stealth state.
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
                            if (toolsAdapter != null) {
                                toolsAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void bind(IDialog dialog, View view) {
                            super.bind(dialog, view);
                            int pictureSize = SizeUtils.dip2px(mContext, 18.0F);
                            SvgUtils.setImageSvgDrawable(mContext, findImageView(R.id.ic_exit), R.raw.icon_exit, 0, 0, pictureSize, pictureSize);
                            SvgUtils.setImageSvgDrawable(mContext, findImageView(R.id.ic_close), R.raw.ic_arrow_left, 0, 0, pictureSize, pictureSize);
                            findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 8.0F), 0xFFFFFFFF));
                            btnExit = view.findViewById(R.id.btn_exit);
                            btnSet = view.findViewById(R.id.btn_settings);
                            rvTools = (RecyclerView) view.findViewById(R.id.tool_list);
                            // Five columns: the ten menu items fill two rows.
                            rvTools.setLayoutManager(new GridLayoutManager(mContext, 5));
                            toolsAdapter = new RvCommonAdapter<ToolItem>((Activity) mContext, rvTools, R.layout.item_main_menu_tool) {
                                @Override
                                public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int entityPosition) {
                                    ToolItem item = getItem(position);
                                    BaseViewHolder vh = ((BaseViewHolder) holder);
                                    // The SVG icons are PictureDrawables, which draw with
                                    // Canvas.drawPicture. Hardware-accelerated canvases do not
                                    // support that call on older API levels, so the icon view uses
                                    // a software layer.
                                    if (Build.VERSION.SDK_INT >= 11) {
                                        vh.findImage(R.id.icon).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    }
                                    // Icon precedence is the item's own drawable, then a menuPic
                                    // entry for its id, then its resource id.
                                    if (item.getDrawable() != null) {
                                        vh.findImage(R.id.icon).setImageDrawable(item.getDrawable());
                                    } else if (menuPic.containsKey(item.getId())) {
                                        vh.findImage(R.id.icon).setImageDrawable(menuPic.get(item.getId()));
                                    } else if (item.getIconRes() != 0) {
                                        vh.findImage(R.id.icon).setImageResource(item.getIconRes());
                                    }
                                    // Three items switch label and selected state with live
                                    // settings: full screen, bookmark and stealth. Every other
                                    // item shows its fixed title.
                                    if (item.getId().equals("full_screen")) {
                                        vh.findImage(R.id.icon).setSelected(browserViewControl.isFullScreen());
                                        if (browserViewControl.isFullScreen()) {
                                            vh.findText(R.id.text).setText("退出全屏");
                                        } else {
                                            vh.findText(R.id.text).setText(item.getTitle());
                                        }
                                    } else if (item.getId().equals("add_bookmark")) {
                                        vh.findImage(R.id.icon).setSelected(tempBookmark != null);
                                        if (tempBookmark != null) {
                                            vh.findText(R.id.text).setText("取消收藏");
                                        } else {
                                            vh.findText(R.id.text).setText(item.getTitle());
                                        }
                                    } else if (item.getId().equals("stealth")) {
                                        vh.findImage(R.id.icon).setSelected(AppSettings.isStealth(mContext));
                                        if (AppSettings.isStealth(mContext)) {
                                            vh.findText(R.id.text).setText("退出隐身");
                                        } else {
                                            vh.findText(R.id.text).setText(item.getTitle());
                                        }
                                    } else {
                                        vh.findText(R.id.text).setText(item.getTitle());
                                    }
                                }
                            };
                            rvTools.setAdapter(toolsAdapter);

                        }

                        @Override
                        public void initialization() {
                            // The exit button finishes the activity directly, without the
                            // double-press check or the stealth cookie clearing of the back path.
                            btnExit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BrowserFeedActivity2.this.finish();
                                }
                            });
                            btnSet.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SettingsActivity.start(mContext);
                                    getDialog().dismiss();
                                }
                            });

                            findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ShareActivity.start(mContext, null, null);
                                    getDialog().dismiss();
                                }
                            });
                            // The adapter shows MainMenuTools itself. Each tap runs onToolClick
                            // and then dismisses the menu.
                            toolsAdapter.setData(MainMenuTools);
                            toolsAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int viewPos) {
                                    ToolItem item = toolsAdapter.getItem(viewPos);
                                    onToolClick(item);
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
        dismissMyDialog();
        showMyDialogFragment(bottomMenu, "menu");
    }

    /**
     * Shows the found product's title. The positive button opens CommodityActivity with the same
     * title and link.
     */
    void showCommodityDialog(final String title, final String link) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setLayout(R.layout.dlg_ask_on_find_commodity)
                .setTransparentBackground()
                .setPositiveText("查询", null)
                .setViewDelegate(new DialogViewDelegate() {
                    @Override
                    public void initialization() {
                        findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8.0F), 0xFFFFFFFF));
                        findViewById(R.id.button_parent).setPadding(0, 0, 0, 0);
                        findTextView(R.id.positiveText).setText("查询");
                        findTextView(R.id.tv_commodity_title).setText(title);
                        setPositiveView(findViewById(R.id.btn_ok));
                        setNegativeView(findViewById(R.id.btn_cancel));
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        CommodityActivity.start(mContext, title, link);
                    }
                });
        showMyDialogFragment(builder.create(), "search_commodity");
    }

    /**
     * Lists the first column of each Constants.UA row, with the saved index preselected. The
     * positive button saves the new index and reapplies the user agent to every tab through
     * changeUA.
     */
    void showUaDialogFragment() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setView(LayoutInflater.from(mContext).inflate(
                R.layout.dlg_ua_list, null))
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
                        List<String> data = new ArrayList<>(Constants.UA.length);
                        for (int i = 0; i < Constants.UA.length; i++) {
                            data.add(Constants.UA[i][0]);
                        }
                        return data;
                    }

                    @Override
                    protected void bindHolder(RvCommonAdapter<String> objectRvCommonAdapter, RecyclerView.ViewHolder holder, int position, int entityPosition) {
                        RvCommonAdapter.BaseViewHolder vh = (RvCommonAdapter.BaseViewHolder) holder;
                        TextView text = vh.findText(R.id.text);
                        text.setText(objectRvCommonAdapter.getItem(position));
                        text.setDuplicateParentStateEnabled(true);
                        vh.itemView.setPadding(SizeUtils.dip2px(mContext, 24.0F), 0, SizeUtils.dip2px(mContext, 24.0F), SizeUtils.dip2px(mContext, 16.0F));
                        // The outline background is built only when the row has none yet, so a
                        // recycled row keeps the one it already has.
                        if (text.getBackground() == null) {
                            LayerDrawable d = new DrawableBuilder()
                                    .addDrawable(new StrokeDrawable(new ColorStateListBuilder().addState(-android.R.attr.state_pressed, 0xFFECECEC)
                                            .addState(android.R.attr.state_pressed, 0xFF3E7EFF).build(), SizeUtils.dip2px(mContext, 1.0F))).createLayerDrawable();
                            text.setBackground(d);
                        }
                        // The checked row's text is blue and all others are grey.
                        if (isSelected(position)) {
                            vh.findText(R.id.text).setTextColor(0xFF3E7EFF);
                        } else {
                            vh.findText(R.id.text).setTextColor(0xFF7A7A7A);
                        }
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        int select = getChecked();
                        AppSettings.setUASelected(mContext, select);
                        changeUA();
                    }
                });

        showMyDialogFragment(builder.create(), "ua_list");
    }

    /**
     * Edits a bookmark before saving it. markId carries the existing id, so saving an already
     * stored URL reuses its record. The trimmed name and URL must both be non-empty, and a result
     * above 0 from addBookmark counts as success.
     */
    void showBookmarkDialog(Bookmark result) {

        final long id = result.getId();
        final String title = result.getTitle();
        final String url = result.getUrl();
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext)
                .inflate(R.layout.dlg_edit_bookmark, null))
                .setFullWidth(true, "#00000000")
                .setViewDelegate(new DialogViewDelegate() {
                    EditTextLayout inputName;
                    EditTextLayout inputUrl;
                    long markId = 0;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10.0F), 0xffffffff));
                        inputName = (EditTextLayout) view.findViewById(R.id.input_name);
                        inputUrl = (EditTextLayout) view.findViewById(R.id.input_url);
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
                        String url = TextUtils.isEmpty(inputUrl.getText()) ? null :
                                inputUrl.getText().toString().trim();
                        String title = TextUtils.isEmpty(inputName.getText()) ? null :
                                inputName.getText().toString().trim();
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
                            return;
                        }
                        if (MyApplication.getInstances(mContext).getStorageManager(mContext).addBookmark(new Bookmark(url, title, markId)) > 0) {
                            UMengUtils.favoriteEvent(mContext, Utils.getHost(url), url, title, true);
                            ToastUtils.custom(mContext, "已添加书签");
                        } else {
                            if (BuildConfig.isDebug) {
                                ToastUtils.custom(mContext, "添加书签失败");
                            }
                        }
                    }

                    @Override
                    public int getCloseViewId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }
                }).create();
        showMyDialogFragment(dialog, "bookmark");
    }


    /**
     * Reader font dialog. The bar runs from 0 to MAX_TEXT_SIZE_OFFSET, and its label adds 12, so 0
     * shows "12px" and 4 shows "16px". Releasing the bar applies the offset at once, cancel
     * restores the old offset, and OK saves the bar value.
     */
    void showReaderFontSizeDialog() {
        final int oldOffset = AppSettings.getReaderTextSizeOffset(mContext);
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder
                .setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_text_font_size_bar, null))
                .setFullWidth(true, "#00000000")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setReaderTextSizeOffset(oldOffset);
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setViewDelegate(new DialogViewDelegate() {
                    AppCompatSeekBar seekBar;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10.0F), 0xffffffff));
                        MySeekBar mySeekBar = (MySeekBar) view.findViewById(R.id.fontSizeBar);
                        mySeekBar.setTextCreator(new MySeekBar.ProgressTextCreator() {
                            @Override
                            public String generateText(int progress) {
                                return (progress + 12) + "px";
                            }
                        });
                        findTextView(R.id.tv_title).setText("小说字体");
                        findTextView(R.id.tv_min_value).setText("A");
                        findTextView(R.id.tv_min_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        findTextView(R.id.tv_max_value).setText("A");
                        findTextView(R.id.tv_max_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        seekBar = mySeekBar.getSeekBar();
                        seekBar.setMax(ReaderConstants.MAX_TEXT_SIZE_OFFSET);
                        seekBar.setProgress(oldOffset);
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                int action = motionEvent.getAction();
                                // Applies the offset only when the finger lifts or the gesture is
                                // cancelled, not on every move.
                                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                                    setReaderTextSizeOffset(((AppCompatSeekBar) view).getProgress());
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
                        AppSettings.setReaderTextSizeOffset(mContext, seekBar.getProgress());
                    }
                }).create();
        showMyDialogFragment(dialog, "reader_font_size");
    }

    /**
     * Text zoom dialog with a bar from 0 to 200 labelled as a percentage. Releasing the bar zooms
     * the current tab at once, cancel restores the saved zoom, and OK saves the new value.
     */
    void showFontSizeDialog() {
        final int oldTextZone = AppSettings.getTextZoom(mContext);
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_text_font_size_bar, null))
                .setFullWidth(true, "#00000000")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        TabWebFragment web = getCurrTabWeb();
                        web.setFontSize(oldTextZone);
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setViewDelegate(new DialogViewDelegate() {
                    AppCompatSeekBar seekBar;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10.0F), 0xffffffff));
                        MySeekBar mySeekBar = (MySeekBar) view.findViewById(R.id.fontSizeBar);
                        mySeekBar.setTextCreator(new MySeekBar.ProgressTextCreator() {
                            @Override
                            public String generateText(int progress) {
                                return progress + "%";
                            }
                        });
                        seekBar = mySeekBar.getSeekBar();
                        seekBar.setMax(200);
                        seekBar.setProgress(oldTextZone);
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                int action = motionEvent.getAction();
                                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                                    setTextZoom(((AppCompatSeekBar) view).getProgress());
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
                        AppSettings.setTextZoom(mContext, seekBar.getProgress());
                    }
                }).create();
        showMyDialogFragment(dialog, "font_size");
    }

    /**
     * Shows scanned text that is not a web URL in a scrollable box. The app-link button appears
     * only when isApplink is true, and the positive button copies the text.
     */
    void showQRCodeResult(final String text, final boolean isApplink) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        CommonDialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_qrcode_scan_result, null))
                .setTransparentBackground()
                .setViewDelegate(new DialogViewDelegate() {
                    @Override
                    public void initialization() {
                        findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8.0F), 0xFFFFFFFF));
                        TextView tvContent = findTextView(R.id.parse_content);
                        tvContent.setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8.0F), 0xFFF4F4F4));
                        tvContent.setText(text);
                        tvContent.setMovementMethod(new ScrollingMovementMethod());
                        if (isApplink) {
                            findViewById(R.id.btn_applink).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_applink).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
                        Utils.copy(mContext, text);
                        ToastUtils.custom(mContext, "已复制到剪贴板");
                    }
                }).create();
        showMyDialogFragment(dialog, "qrcode");
    }

    /**
     * Sends a click event named "main_menu_" plus the item id, then runs the action that matches
     * the id.
     */
    void onToolClick(ToolItem item) {
        UMengUtils.clickEvent(mContext, "main_menu_" + item.getId());
        if ("font".equals(item.getId())) {
            showFontSizeDialog();
        } else if ("bookmark".equals(item.getId())) {
            BookmarkActivity.startForResult((Activity) mContext);
        } else if ("history".equals(item.getId())) {
            HistoryActivity.startForResult((Activity) mContext);
        } else if ("download".equals(item.getId())) {
            DownloadActivity.start(mContext);
        } else if ("full_screen".equals(item.getId())) {
            // FLAG_FULLSCREEN is set before the branch. The quit branch clears it again and
            // restores a 25dp toolbar top margin, while entering sets the margin to 0 and
            // collapses the app bar with animation.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (browserViewControl.isFullScreen()) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = SizeUtils.dip2px(mContext, 25.0f);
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
        } else if ("add_bookmark".equals(item.getId())) {
            // The current tempBookmark decides whether the item deletes the stored bookmark or
            // opens the add dialog.
            if (tempBookmark != null) {
                delBookmark();
            } else {
                addBookmark();
            }
        } else if ("overload".equals(item.getId())) {
            reload();
        } else if ("settings".equals(item.getId())) {
            SettingsActivity.start(mContext);
        } else if ("more_tools".equals(item.getId())) {
        } else if ("ua".equals(item.getId())) {
            showUaDialogFragment();
        } else if ("sys_share".equals(item.getId())) {
            String url = getCurrTabWeb().getWebUrl();
            String title = getCurrTabWeb().getWebTitle();
            ShareActivity.start(mContext, title, url);
        } else if ("scan_qrcode".equals(item.getId())) {
            dismissMyDialog();
            if (PermissionUtils.checkPermission((Activity) mContext, Manifest.permission.CAMERA, null)) {
                QRCodeScanActivity.start((Activity) mContext);
            }
        } else if ("stealth".equals(item.getId())) {
            // Flips the saved stealth setting first, then applies the new value to the current tab
            // only.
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


    /**
     * Returns "" when there is no current tab, so callers such as showMenuDialog can call
     * startsWith without a null check.
     */
    String getCurrUrl() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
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


    /**
     * When the tab cannot go back and is on the blank home asset while the overlay is hidden, the
     * overlay is shown before goBack runs.
     */
    void goBack() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            if ((!web.canGoBack()) && "file:///android_asset/html/about_blank.html".equals(web.getWebUrl()) && emptyPageView.getVisibility() != View.VISIBLE) {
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

    /**
     * Focuses whichever input is on screen: the centre input on the home page, otherwise the
     * address bar. The keyboard is opened for it.
     */
    void inputReqFocus() {
        if (emptyPageView.getVisibility() == View.VISIBLE) {
            inputText.requestFocus();
            showSoftInput(emptyPageView.findViewById(R.id.input));
        } else {
            inputBar.getEditText().requestFocus();
            showSoftInput(inputBar.getEditText());
        }
    }


    /**
     * Builds a bookmark from the current tab. URLs starting with "file" are skipped. When storage
     * already holds a match for this id and URL, the first match's id and title are used, so the
     * dialog edits that record.
     */
    void addBookmark() {
        Bookmark result = getCurrTabWeb().generateBookMark();
        String home = "";
        if (!TextUtils.isEmpty(home) && result.getUrl().startsWith(home)) {
            return;
        }
        if (result != null && !result.getUrl().startsWith("file")) {
            List<Bookmark> list = MyApplication.getInstances(mContext).getStorageManager(mContext).getBookmark(result.getId(), result.getUrl());
            int size = list.size();
            if (size >= 1) {
                list.size();
                result.setId(list.get(0).getId());
                result.setTitle(list.get(0).getTitle());
                list.clear();
            }
            showBookmarkDialog(result);
        }
    }


    /**
     * Confirms deletion of tempBookmark in the bookmark dialog with both fields made unfocusable.
     * It reads tempBookmark at once, so it is only called while showMenuDialog's lookup found one.
     * The record is deleted by id, and a result above 0 counts as success.
     */
    void delBookmark() {
        final long id = tempBookmark.getId();
        final String title = tempBookmark.getTitle();
        final String url = tempBookmark.getUrl();
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext)
                .inflate(R.layout.dlg_edit_bookmark, null))
                .setFullWidth(true, "#00000000")
                .setViewDelegate(new DialogViewDelegate() {
                    EditTextLayout inputName;
                    EditTextLayout inputUrl;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((EditTextLayout) findViewById(R.id.input_name)).getEditText().setFocusable(false);
                        ((EditTextLayout) findViewById(R.id.input_url)).getEditText().setFocusable(false);
                        findTextView(R.id.tv_title).setText("删除书签");
                        findTextView(R.id.positiveText).setText("删除");
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10.0F), 0xffffffff));
                        inputName = (EditTextLayout) view.findViewById(R.id.input_name);
                        inputUrl = (EditTextLayout) view.findViewById(R.id.input_url);
                    }

                    @Override
                    public void initialization() {
                        inputName.setText(title);
                        inputUrl.setText(url);
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        String url = TextUtils.isEmpty(inputUrl.getText()) ? null :
                                inputUrl.getText().toString().trim();
                        String title = TextUtils.isEmpty(inputName.getText()) ? null :
                                inputName.getText().toString().trim();
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
                            return;
                        }
                        int result = MyApplication.getInstances(mContext).getStorageManager(mContext).delBookmark(id);
                        if (result > 0) {
                            UMengUtils.favoriteEvent(mContext, Utils.getHost(url), url, title, false);
                            ToastUtils.custom(mContext, "已删除书签");
                        } else {
                            if (BuildConfig.isDebug) {
                                ToastUtils.custom(mContext, "删除书签失败");
                            }
                        }

                    }

                    @Override
                    public int getCloseViewId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }
                }).create();
        showMyDialogFragment(dialog, "del_bookmark");
    }

    /**
     * System entries are refused with a toast. Other entries are removed through indexDataSource.
     */
    void delFavorite(WebPageInfo web) {
        if (web.isSystem()) {
            ToastUtils.custom(mContext, "");
            return;
        }
        indexDataSource.delFavorite(web);
    }


    /**
     * Sets the zoom on the current tab only. Other tabs keep their zoom until they are current and
     * set again.
     */
    void setTextZoom(int value) {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.setFontSize(value);
        }
    }

    void setStealth(boolean isStealth) {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.setNotTraceEnable(isStealth);
        }
    }

    boolean currWebIsReaderState() {
        TabWebFragment webFragment = getCurrTabWeb();
        if (webFragment != null) {
            return webFragment.isReaderState();
        }
        return false;
    }

    /**
     * Applies only when the current fragment is also a ReaderViewDelegate.
     */
    void setReaderTextSizeOffset(int offset) {
        TabWebFragment webFragment = getCurrTabWeb();
        if (webFragment != null && ReaderViewDelegate.class.isInstance(webFragment)) {
            webFragment.setReaderTextSizeOffset(offset);
        }
    }

    /**
     * Applies to every TabWebFragment held by the fragment manager, not only the current one.
     */
    void changeUA() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if (TabWebFragment.class.isInstance(fragments.get(i))) {
                    TabWebFragment web = (TabWebFragment) fragments.get(i);
                    web.setUserAgent(null);
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1002 opens the scanner and request 1212 starts the version check, each only when
        // the first result is a grant.
        if (requestCode == 1002) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                QRCodeScanActivity.start(this);
            }
        } else if (requestCode == 1212) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateHelper.checkVersion("https://update.example/api/Version/getNowVersion", false);
            }
        }
    }


    public void onParseQrCodeResult(String text) {
        if (Patterns.WEB_URL.matcher(text).matches()) {
            if (!text.startsWith("http://") && !text.startsWith("https://")) {
                text = "http://" + text;
            }
            loadUrl(text);
        } else {
            String[] it = AgentWebUtils.queryActivies(mContext, text);
            showQRCodeResult(text, (it != null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // History, bookmark and quick-web results all return a "url" extra that is loaded when
            // non-empty. The QR scan result carries its text in "parse_content".
            if (requestCode == HistoryActivity.HISTORY_REQ_CODE || requestCode == BookmarkActivity.BOOKMARK_REQ_CODE || requestCode == EditQuickWebActivity.WEB_COLLECTION_REQ) {
                if (data != null) {
                    String url = data.getStringExtra("url");
                    if (!TextUtils.isEmpty(url)) {
                        loadUrl(url);
                    }
                }
            } else if (requestCode == QRCodeScanActivity.QR_CODE_REQ) {
                String text = data.getStringExtra("parse_content");
                onParseQrCodeResult(text);
            }
        }
    }

    /**
     * Tells the application the main activity is going away, before the base back handling runs.
     */
    @Override
    protected void superBackPressed() {
        MyApplication.getInstances(mContext).onMainActivityDestory();
        super.superBackPressed();
    }

    /**
     * The blacklist is released before the base onDestroy. The favicon cache and the update helper
     * are cleaned up after it.
     */
    @Override
    protected void onDestroy() {
        BlackList.getinstances(this).destory();
        super.onDestroy();
        FaviconCache.clear();
        if (updateHelper != null) {
            updateHelper.onDestory();
        }
    }

    /**
     * Called by Aria when a download starts, because onCreate registered this activity. It shows
     * the same snackbar as the action.download.add broadcast.
     */
    @Download.onTaskStart
    public void onTaskStart(DownloadTask task) {
        MySnackBar.show((Activity) mContext, "任务正在下载", "点击查看", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadActivity.start(mContext);
            }
        }, -ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height));
    }
}
