/*
 * Runs the main browser screen and connects its UI to the current tab fragment that the superclass
 * manages. The UI pieces are the top input bar, a blank start page with a central search box and a
 * quick-entry grid, a five-button bottom tool bar, a tab-list panel, floating back and forward
 * buttons, and a bottom menu dialog. Text typed in either input box is sent to loadUrl when it
 * looks like a URL and to doSearch otherwise; both paths end in the current tab. Tab changes
 * arrive through the TabWebManager listeners and refresh the title, URL, favicon and back/forward
 * state. onResume does the heavy setup once, guarded by isStart, and later resumes only re-check
 * scripts, the blacklist, suggestions and updates. Back presses peel off one overlay at a time
 * before the double-press exit check.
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import android.widget.Toast;

import com.base.drawable.CustomDrawable;
import com.base.drawable.DrawableBuilder;
import com.base.drawable.RoundDrawable;
import com.base.drawable.StrokeDrawable;
import com.base.prompt.MySnackBar;
import com.base.svg.SvgUtils;
import com.base.utils.ColorStateListBuilder;
import com.base.utils.DebugLog;
import com.base.utils.DeviceUtils;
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
import com.belnenex.browser.adapter.HomeWebAdapter;
import com.belnenex.browser.adapter.MyItemTouchHelperCallback;
import com.belnenex.browser.bean.TabWebInfo;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.browser.BrowserActivity;
import com.belnenex.browser.browser.InputBarDelegate;
import com.belnenex.browser.browser.InterceptUrlListener;
import com.belnenex.browser.browser.OnWebPageChangeListener;
import com.belnenex.browser.browser.ProgressChangeListener;
import com.belnenex.browser.browser.TabWebManager;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.doanload.DownloadCompleteReceiver;
import com.belnenex.browser.favicon.FaviconCache;
import com.belnenex.browser.fragment.TabWebFragment;
import com.belnenex.browser.reader.ReaderViewDelegate;
import com.belnenex.browser.share.ShareActivity;
import com.belnenex.browser.storage.Bookmark;
import com.belnenex.browser.storage.LocalWebCollection;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.browser.suggest.SuggestAdapter;
import com.belnenex.browser.suggest.SuggestBean;
import com.belnenex.browser.suggest.SuggestWord;
import com.belnenex.browser.ui.BrowserRelativeLayout;
import com.belnenex.browser.ui.BrowserViewControl;
import com.belnenex.browser.ui.GmWebView;
import com.belnenex.browser.ui.OnEditorActionDone;
import com.belnenex.browser.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 浏览器主类 中级角色 主要角色扮演者
 */
public class MiddleBrowserActivity extends BrowserActivity implements InputBarDelegate, OnWebPageChangeListener, LocalWebCollection.QuickEntryViewDelegate, ProgressChangeListener, InterceptUrlListener,
        GmWebView.MyWebViewOnScrollChangeListener {

    /**
     * One-shot flag for onResume. It becomes true on the first resume and is never cleared here,
     * so every later resume takes the lighter branch.
     */
    protected boolean isStart = false;
    /**
     * Read from the "no_main" intent extra in onCreate. When true, the start page is hidden at
     * launch and interceptBackPressed skips the double-press-to-exit step.
     */
    protected boolean noMain = false;   //主界面还是网站列表界面

    protected InputBar inputBar;
    protected BrowserRelativeLayout browserRelativeLayout;
    protected WebIndicator webindicator;
    protected View emptyPageView;
    protected WebToolBar webToolBar;
    /**
     * Created lazily the first time the user picks the drag-sort entry, then attached to
     * favoritesView and reused for all later drags.
     */
    protected ItemTouchHelper favoriteTouchHelper;
    protected HomeWebAdapter favoriteWebAdapter;
    protected RecyclerView favoritesView;
    /**
     * Rebuilt on every long press, because its entries depend on whether the pressed quick entry
     * is a system item; its offset listener is re-registered each time.
     */
    protected ListPopup mPopFavorite;

    protected InternalScriptHelper internalScriptHelper;

    protected UpdateHelper updateHelper;

    protected View floatButtonsView;
    protected ImageView fvBtnBack;
    protected ImageView fvBtnForward;
    protected View fvQuitFullScreen;

    protected View webManagerView;
    protected RecyclerView webManagerRv;
    /**
     * Holds a snapshot of the open tabs only while the panel is visible. showWebManager fills it
     * and hideWebManager empties it.
     */
    protected RvCommonAdapter<TabWebInfo> currWebAdapter;
    protected PictureDrawable defFavicon;
    protected PictureDrawable deleteIcon;

    /**
     * Adapter position of the quick entry that was long-pressed. The popup handler reads it, and
     * it is reset to -1 after any popup choice.
     */
    protected int selectedFavoriteIndex = -1;

    /**
     * Built on the first showMenuDialog call and reused afterwards; its delegate's resume()
     * rebinds items so each opening reflects the current state.
     */
    protected CommonDialogFragment bottomMenu;
    /**
     * Filled by initMenuList with ten entries. Their order is the order of the five-column menu
     * grid, so they form two rows of five.
     */
    protected final List<ToolItem> MainMenuTools = new ArrayList<>(9);
    /**
     * Holds the five bottom-bar items. Their ids must match the strings compared in the tool bar
     * click and long-click listeners.
     */
    protected List<ToolItem> tools = new ArrayList<>();
    /**
     * Icons keyed by tool id. Menu binding uses an entry here only when the ToolItem carries no
     * drawable of its own.
     */
    protected HashMap<String, PictureDrawable> menuPic = new HashMap<>();
    protected PictureDrawable picFullScreenSelected;
    protected PictureDrawable icDel;
    /**
     * Bookmark stored for the current page's URL, looked up again each time the menu opens.
     * Non-null means the collect item shows its cancel state, and a tap routes to delBookmark
     * instead of addBookmark.
     */
    protected Bookmark tempBookmark;

    protected PictureDrawable picArrow;  //搜索提交的箭头图标
    protected PictureDrawable picSearch;


    protected BrowserViewControl browserViewControl;

    /**
     * Pixels scrolled toward the top in the current run, used only in full screen. onScrollChanged
     * resets it to 0 whenever the scroll direction flips.
     */
    int scrollDownDistance;
    /**
     * Pixels scrolled toward the bottom in the current run. It is reset to 0 on a reversal, so
     * only an unbroken run in one direction can reach the threshold.
     */
    int scrollUpDistance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before initView, because initEmptyPage checks noMain to decide whether the
        // start page starts hidden.
        noMain = this.getIntent().getBooleanExtra("no_main", false);

        AgentWebConfig.debug();
        // Layout inflation must happen before initView, since every init step looks up its views
        // by id in this content view.
        setContentView(R.layout.activity_main_browser2);
        initView();

        MyApplication.getInstances(this).getScriptStore().open();

        // The download-complete receiver listens for the system DownloadManager broadcast, while
        // the local receiver below handles three in-app actions.
        registBroadcastReceiver(new DownloadCompleteReceiver(), DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registLocalBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // A preference reset re-applies the saved text zoom to the current tab and
                    // passes the user-agent change to every open tab.
                    if ("action.reset.preference".equals(action)) {
                        setTextZoom(AppSettings.getTextZoom(mContext));
                        changeUA();
                    } else if ("action.find.commodity".equals(action)) {
                        // The commodity action carries "title" and "shortlink" extras, which
                        // become the dialog title and the link opened on confirm.
                        String title = intent.getStringExtra("title");
                        String link = intent.getStringExtra("shortlink");
                        showCommodityDialog(title, link);
                    } else if ("action.download.add".equals(action)) {
                        // A newly added download gets a snackbar whose action opens the download
                        // list.
                        MySnackBar.show((Activity) mContext, "任务正在下载", "点击查看", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DownloadActivity.start(mContext);
                            }
                        }, -ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height));
                    }
                }
            }
        }, "action.reset.preference", "action.find.commodity", "action.download.add");

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper is created here, after onCreate has finished, so onResume's version check
        // finds it non-null on the first resume.
        updateHelper = new UpdateHelper(this);
        updateHelper.setMainActivity(this.getClass())
                .setVersionListener(new UpdateHelper.VersionListener() {
            @Override
            public boolean onGetNewestVersion(Version version, boolean hasNew) {
                // Returns true whenever a dialog or debug toast was shown. In release builds with
                // no newer version it returns false and shows nothing.
                if (hasNew) {
                    if (BuildConfig.isDebug) {
                        // Debug builds never force an update, so the cancel handler in
                        // showVersionDialog will not finish the activity during testing.
                        version.forceUpdate = false;
                    }
                    showVersionDialog("更新提示",
                            version.forceUpdate ? "必须更新到最新版本才能继续使用" : "发现新版本, 立即更新?",
                            version.messages);
                } else {
                    if (BuildConfig.isDebug) {
                        ToastUtils.custom(mContext, "当前版本已是最新");
                    } else {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean onGetVersionFailure(String msg) {
                return false;
            }

            @Override
            public boolean onDownLoadApkProgress(int progress) {
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls, including the ones in this
        // method, see the new data instead of the launch intent.
        setIntent(intent);
        if (getIntent().getData() != null) {
            String action = getIntent().getAction();
            // Only ACTION_VIEW intents with a non-empty data string are loaded, and they go into
            // the current tab rather than a new one.
            if (Intent.ACTION_VIEW.equals(action)) {
                String url = getIntent().getData().toString();
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(url);
                }
            }
        }
    }

    @Override
    public int getContentLayoutId() {
        // Id of the container for tab content; the same view is handed to BrowserViewControl as
        // its web content view.
        return R.id.web_content;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // First resume: app start hook, script check, quick-entry collection, blacklist, the first
        // tab and the stealth cookie wipe. All of these run exactly once per activity instance.
        if (!isStart) {
            isStart = true;
            MyApplication.getInstances(mContext).onMainActivityStart();
            internalScriptHelper = new InternalScriptHelper(this);
            internalScriptHelper.checkInternalScript();   //检查下载内置扩展
            if (BuildConfig.isDebug) {
                // 测试填入渠道名
                TextView t = (TextView) findViewById(R.id.debug_flag);
                t.append(" 测试渠道: " + UMengUtils.getChannel(this));
                findViewById(R.id.debug_flag).setVisibility(View.VISIBLE);
            }

            // The delegate is registered before init runs, so any quick-entry list delivered
            // through it during init arrives in setQuickEntryWeb.
            LocalWebCollection webCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
            webCollection.setQuickEntryViewDelegate(this);
            webCollection.init(this);
            //初始化黑名单
            BlackList.getinstances(this).init(this);

            // 通过外部链接唤起时打开传入的地址
            if (getIntent().getData() != null) {
                String action = getIntent().getAction();
                // An external launch passes its data URI as the first tab's address; otherwise
                // startWebManager receives an empty string.
                String url = getIntent().getData().toString();
                startWebManager(url);
            } else {
                startWebManager("");
            }

            // In stealth mode, all cookies and session cookies are wiped on start so nothing from
            // an earlier session carries over.
            if (AppSettings.isStealth(mContext)) {
                //阻止cookies
                AgentWebConfig.removeAllCookies();
                AgentWebConfig.removeSessionCookies();
            }
        } else {
            // Later resumes only recheck scripts and reload the blacklist; the setup above is not
            // repeated.
            if (internalScriptHelper != null) {
                internalScriptHelper.checkScriptOnResume();
            }
            BlackList.getinstances(this).checkReload();
        }

        // 主界面重启 搜索条目需要更新
        updateFavoriteWeb();
        // Runs on every resume, first or not, so the quick-entry grid and the suggestion list pick
        // up edits made in other screens.
        updateSuggest();

        if (updateHelper != null) {
            // With no newer version recorded yet and a network available, a fresh check is
            // started. If a version is already known and forced, its stored dialog is shown again
            // on each resume until the user upgrades.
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

    @Override
    protected void startWebManager(String url) {
        // Fires whenever the visible tab fragment is swapped. It copies the new tab's URL, title,
        // favicon and navigation state into the input bar and tool bar.
        mWebManager.setOnTabWebChangeListener(new TabWebManager.OnTabWebReplaceListener() {
            @Override
            public void onTabWebReplace(Fragment f) {
                // The tab list is refreshed only while the panel is shown; when it is hidden the
                // adapter is empty, because hideWebManager clears it.
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    currWebAdapter.notifyDataSetChanged();
                }
                if (TabWebFragment.class.isInstance(f)) {
                    setWebUrl(((TabWebFragment) f).getWebUrl());
                    setWebTitle(((TabWebFragment) f).getWebTitle());
                    setWebFavicon(((TabWebFragment) f).getWebFavicon());
                    webToolBar.setCanBack(((TabWebFragment) f).canGoBack());
                    webToolBar.setCanForward(((TabWebFragment) f).canGoForward());
                    // The bundled blank page shows the native start page in its place; any other
                    // URL hides it.
                    if ("file:///android_asset/html/about_blank.html".equals((((TabWebFragment) f).getWebUrl()))) {
                        aboutBlankVisibility(true);
                    } else {
                        aboutBlankVisibility(false);
                    }
                }
            }
        });

        // The tab count on the tool bar is recomputed each time a tab fragment resumes or is
        // destroyed, so opening and closing tabs keeps the badge current.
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

        // Both listeners are in place before the superclass starts the manager, so the first tab
        // it creates already reports through them.
        super.startWebManager(url);
    }

    /**
     * Each init step caches views into fields that later callbacks read. All steps run from
     * onCreate, before onResume uses favoriteWebAdapter, emptyPageView and inputBar.
     */
    protected void initView() {

        // 菜单全屏图标
        int iconSize = SizeUtils.dip2px(mContext, 18);
        // Icons are 18 dp squares. The full-screen entry is keyed by the tool id "full_screen",
        // which the menu binding looks up in menuPic.
        menuPic.put("full_screen", SvgUtils.getSvgDrawable(mContext, R.raw.icon_full_screen_normal, 0, 0, iconSize, iconSize));

        // 输入框返回图标
        picArrow = SvgUtils.getSvgDrawable(mContext, R.raw.icon_back, Color.rgb(57, 62, 67), Color.rgb(43, 47, 52), iconSize, iconSize);
        picSearch = SvgUtils.getSvgDrawable(mContext, R.raw.icon_search, Color.rgb(57, 62, 67), Color.rgb(57, 148, 253), iconSize, iconSize);

        picFullScreenSelected = SvgUtils.getSvgDrawable(mContext, R.raw.icon_full_screen_selected, 0, 0, iconSize, iconSize);

        initGestureView();
        initInputBar();
        initWebToolBar();
        initFavoriteWeb();
        initEmptyPage();
        initWebManager();
        initFloatButtons();
        initBrowserViewControl();

        findViewById(R.id.open_qr_code_scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the camera permission check fails, the scanner is not opened here;
                // onRequestPermissionsResult opens it if request code 1002 comes back granted.
                if (PermissionUtils.checkPermission((Activity) mContext, Manifest.permission.CAMERA, null)) {
                    QRCodeScanActivity.start((Activity) mContext);
                }
            }
        });

    }

    /*
        设置输入栏编辑框提交按钮图标
     */
    protected void setInputBarEditAcionIcon(boolean isForward) {
        // The back arrow rotated 180 degrees points forward and marks "go to URL". Otherwise the
        // button shows the search icon at normal rotation.
        if (isForward) {
            SvgUtils.setImageSvgDrawable((ImageView) inputBar.getBtnDone(), picArrow);
            ((ImageView) inputBar.getBtnDone()).setRotation(180);
        } else {
            ((ImageView) inputBar.getBtnDone()).setRotation(0);
            ((ImageView) inputBar.getBtnDone()).setImageResource(R.drawable.icon_search);
        }
    }

    protected void setCenterEditAcionIcon(boolean isForward) {
        // Same icon swap as the input bar, applied to the button beside the start page's centre
        // box.
        if (isForward) {
            SvgUtils.setImageSvgDrawable((ImageView) emptyPageView.findViewById(R.id.iv_search), picArrow);
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setRotation(180);
        } else {
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setRotation(0);
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setImageResource(R.drawable.icon_search);
        }
    }

    protected void initEmptyPage() {
        emptyPageView = findViewById(R.id.empty_page);
        // The centre input gets a 1 dp dark stroke as its border.
        emptyPageView.findViewById(R.id.center_input_layout).setBackground(new StrokeDrawable(0xFF25272C, SizeUtils.dip2px(mContext, 1.f)));
        //初始化中心输入框
        setCenterEditAcionIcon(false);
        // Hidden at once when the activity was opened as a site list, so the blank start page
        // never flashes.
        if (noMain) {
            emptyPageView.setVisibility(View.GONE);
        }
        ((EditText) emptyPageView.findViewById(R.id.input)).addTextChangedListener(new TextWatcher() {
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
                    String str = s.toString();
                    if (str.startsWith("http://") || str.startsWith("https://") || Patterns.WEB_URL.matcher(str).matches()) {
                        setCenterEditAcionIcon(true);
                    } else {
                        setCenterEditAcionIcon(false);
                    }
                }
            }
        });
        ((EditText) emptyPageView.findViewById(R.id.input)).setOnEditorActionListener(new OnEditorActionDone() {
            @Override
            protected boolean actionDone(TextView v, int actionId, KeyEvent event, String url) {
                if (url.startsWith("http://") || url.startsWith("https://") || Patterns.WEB_URL.matcher(url).matches()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        if ("m.home.example".equals(url)) {
                            url = "https://" + url;
                        } else {
                            url = "http://" + url;
                        }
                    }
                    getCurrTabWeb().loadUrl(url);
                } else {
                    doSearch(url);
                }
                // The keyboard is hidden after either a load or a search, so it does not cover the
                // page that is starting to load.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {//强制隐藏键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the editor action unconsumed for any further default
                // handling.
                return false;
            }
        });

        ((AutoCompleteTextView) emptyPageView.findViewById(R.id.input)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A suggestion tap loads the suggestion's URL or searches its title, then closes
                // the keyboard attached to the centre box.
                clickSuggestItem(parent, view, position, id);
                hideSoftInput(emptyPageView.findViewById(R.id.input));
            }
        });
        //默认确认按钮
        emptyPageView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button trims the text before classifying it. Empty or blank text does
                // nothing, so no search is run with an empty word.
                EditText tv = (EditText) emptyPageView.findViewById(R.id.input);
                String url = "";
                if (TextUtils.isEmpty((tv).getText())) {
                    url = "";
                } else {
                    url = tv.getText().toString().trim();
                }
                if (!TextUtils.isEmpty(url)) {
                    // Uses the same URL-versus-search rule and the same scheme prefixing as the
                    // editor action above.
                    if (url.startsWith("http://") || url.startsWith("https://") || Patterns.WEB_URL.matcher(url).matches()) {
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if ("m.home.example".equals(url)) {
                                url = "https://" + url;
                            } else {
                                url = "http://" + url;
                            }
                        }
                        getCurrTabWeb().loadUrl(url);
                    } else {
                        doSearch(url);
                    }
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {//强制隐藏键盘
                        imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                    }
                }

            }
        });

    }

    protected void initGestureView() {
        // Gestures on the root layout map to navigation: bottom swipe right goes forward, bottom
        // swipe left goes back, and an edge pull reloads.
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

    protected void initInputBar() {
        inputBar = (InputBar) findViewById(R.id.inputbar);
        inputBar.setOnEditorActionGo(new InputBar.OnEditorActionGo() {
            @Override
            public void onActionGo(String url) {
                // 主页改用 https
                if ("http://m.home.example".equals(url) || "http://m.home.example/".equals(url)) {
                    url = "https://m.home.example";
                }
                getCurrTabWeb().loadUrl(url);
            }

            @Override
            public void onActionSearch(String key) {
                // Non-URL input from the bar goes through doSearch, so the word is recorded and
                // sent to the configured engine.
                doSearch(key);
            }
        });
        inputBar.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        inputBar.setOnReaderFontClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reader font button adjusts the offset only for tabs that are in reader mode;
                // see setReaderTextSizeOffset.
                showReaderFontSizeDialog();
            }
        });

        ((AutoCompleteTextView) inputBar.getEditText()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focus is cleared and the keyboard hidden before the suggestion is handled, so
                // the dropdown and keyboard do not stay over the loading page.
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
                // Mirrors the centre box's watcher, but drives the input bar's submit icon.
                if (TextUtils.isEmpty(s)) {
                    setInputBarEditAcionIcon(false);
                } else {
                    String str = s.toString();
                    if (str.startsWith("http://") || str.startsWith("https://") || Patterns.WEB_URL.matcher(str).matches()) {
                        setInputBarEditAcionIcon(true);
                    } else {
                        setInputBarEditAcionIcon(false);
                    }
                }
            }
        });

    }

    /*
        初始化底部菜单内容
     */
    protected void initMenuList() {
        // Clearing first keeps a repeated call from adding a second set of ten items.
        MainMenuTools.clear();
        MainMenuTools.add(new ToolItem("bookmark", R.drawable.icon_bookmark, "书签"));
        MainMenuTools.add(new ToolItem("history", R.drawable.icon_history, "历史"));
        MainMenuTools.add(new ToolItem("overload", R.drawable.icon_overload, "刷新"));
        MainMenuTools.add(new ToolItem("ua", R.drawable.icon_ua, "UA设置"));
        // The toggle items carry state-list drawables. The menu binding sets the icon's selected
        // state, which switches to the cancel artwork while full screen, collect or stealth is
        // active.
        MainMenuTools.add(new ToolItem("full_screen",
                new DrawableBuilder().addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_full_screen_normal))
                        .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_full_screen_cancel)).createStateListDrawable(),
                "全屏"));
        MainMenuTools.add(new ToolItem("add_bookmark",
                new DrawableBuilder().addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_collection))
                        .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_collection_cancel)).createStateListDrawable(),
                "收藏"));
        MainMenuTools.add(new ToolItem("download", R.drawable.icon_download, "下载"));
        MainMenuTools.add(new ToolItem("font", R.drawable.icon_font, "字体"));
        MainMenuTools.add(new ToolItem("stealth",
                new DrawableBuilder().addStateDrawable(-android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_stealth_normal))
                        .addStateDrawable(android.R.attr.state_selected, ResourceUtil.getDrawable(mContext, R.drawable.icon_stealth_cancel)).createStateListDrawable(),
                "隐身"));
        MainMenuTools.add(new ToolItem("scan_qrcode", R.drawable.icon_scan, "扫一扫"));
    }

    /**
     * 初始化工具列表
     */
    protected void initTools() {
        // The ids listed here are the strings the click and long-click listeners below switch on.
        // An id added without a matching branch does nothing.
        tools = new ArrayList<>(5);
        tools.add(new ToolItem("go_back", R.raw.ic_arrow_left));
        tools.add(new ToolItem("go_forward", R.raw.ic_arrow_left));
        tools.add(new ToolItem("go_home", R.raw.ic_tab_home));
        tools.add(new ToolItem("tabs", R.raw.ic_tab_list));
        tools.add(new ToolItem("menus", R.raw.ic_tab_user));
    }

    protected void initWebToolBar() {
        // The menu and tool lists are built before the tool bar receives them through setTools.
        initMenuList();
        initTools();
        webToolBar = (WebToolBar) findViewById(R.id.web_tool_bar);
        webToolBar.setTools(tools);
        webToolBar.setOnToolItemClickListener(new WebToolBar.OnToolItemClickListener() {
            @Override
            public void onToolClick(String id, View view) {
                // While the tab panel is open, any tool tap only closes it; the tool's own action
                // is skipped.
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    hideWebManager();
                    return;
                }
                if ("go_back".equals(id)) {
                    goBack();
                } else if ("go_forward".equals(id)) {
                    goForward();
                } else if ("go_home".equals(id)) {
                    // Depending on the build flag, home either loads an empty URL or loads the
                    // bundled blank page, which brings up the native start page.
                    if (BuildConfig.isNezha) {
                        loadUrl("");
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
                // A long press while the tab panel is open also only closes it, and it returns
                // true so the press counts as handled.
                if (webManagerView.getVisibility() == View.VISIBLE) {
                    hideWebManager();
                    return true;
                }
                // Long presses give secondary actions: back scrolls to the top, forward scrolls to
                // the bottom, home focuses the input, tabs opens a new tab and menus reloads.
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

    protected void initFavoriteWeb() {
        // The 14 dp remove icon is handed to HomeWebAdapter for the per-item delete badge.
        icDel = SvgUtils.getSvgDrawable(this, R.raw.icon_remove, 0, 0, SizeUtils.dip2px(this, 14), SizeUtils.dip2px(this, 14));
        favoritesView = (RecyclerView) findViewById(R.id.favorite_webs);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        favoritesView.setLayoutManager(new GridLayoutManager(mContext, ResourceUtil.getInteger(mContext, R.integer.quick_column_count)));
        favoriteWebAdapter = new HomeWebAdapter((Activity) mContext, favoritesView, icDel, new HomeWebAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                // Dragging starts only for positions the adapter allows; other items ignore the
                // drag request.
                if (favoriteWebAdapter.canDrop(viewHolder.getAdapterPosition())) {
                    favoriteTouchHelper.startDrag(viewHolder);
                }
            }
        });
        favoriteWebAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WebPageInfo web = favoriteWebAdapter.getItem(position);
                // In drag mode, a tap on the null slot (the add item) leaves drag mode and taps on
                // real items do nothing. Outside drag mode, the null slot opens the collection
                // editor.
                if (favoriteWebAdapter.isDragState()) {
                    if (web == null) {
                        favoriteWebAdapter.setDragState(false);
                    }
                } else {
                    if (web == null) {
                        EditWebCollectionActivity.startForResult((Activity) mContext);
                    } else {
                        // Entries starting with http load in the current tab. The pseudo-URL
                        // "activity:history" opens history, and any other value is ignored.
                        if (web.getUrl().startsWith("http")) {
                            loadUrl(web.getUrl());
                        } else if (web.getUrl().startsWith("activity:") && "history".equals(web.getUrl().replace("activity:", ""))){
                            HistoryActivity.startForResult((Activity) mContext);
                        }
                    }
                }
            }
        });
        favoriteWebAdapter.setOnItemLongClickListener(new RvCommonAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Long presses are ignored during drag mode and on the add item, which is null or
                // titled "add"; returning false lets the touch continue normally.
                if (!favoriteWebAdapter.isDragState()) {
                    WebPageInfo web = favoriteWebAdapter.getItem(position);
                    if (web == null || "add".equals(web.getTitle())) {  //添加按钮元素
                        return false;
                    }
                    // The popup is built before the index is stored, and the popup handler reads
                    // the index later when the user picks an entry.
                    initPopFavorite(web.isSystem());
                    selectedFavoriteIndex = position;
                    int w = DeviceUtils.getScreenWidth(mContext);
                    int[] position2 = new int[2];
                    view.getLocationInWindow(position2);
                    // X is centred for a 100 dp width: on a 1080 px screen at density 3 that is
                    // 540 - 150 = 390. Y is the item's top edge in the window, and the offset
                    // listener set in initPopFavorite then adjusts X.
                    mPopFavorite.showEverywhere(favoritesView, w / 2 - SizeUtils.dip2px(mContext, 100) / 2, position2[1]);
                    return true;
                }
                return false;
            }
        });
        favoritesView.setAdapter(favoriteWebAdapter);
        ((DefaultItemAnimator) favoritesView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    protected void initWebManager() {
        // The default favicon and the delete icon are built once and kept across repeated calls.
        if (defFavicon == null) {
            int size = SizeUtils.dip2px(mContext, 15);
            defFavicon = SvgUtils.getSvgDrawable(mContext, R.raw.icon_web_page, 0, 0, size, size);
        }

        if (deleteIcon == null) {
            int size = SizeUtils.dip2px(mContext, 10);
            deleteIcon = SvgUtils.getSvgDrawable(mContext, R.raw.icon_xxx, 0, 0, size, size);
        }

        webManagerView = findViewById(R.id.web_manager);
        webManagerRv = (RecyclerView) findViewById(R.id.web_list);
        ((DefaultItemAnimator) webManagerRv.getItemAnimator()).setSupportsChangeAnimations(false);
        // A vertical list of tab rows; change animations are turned off so rebinding a row does
        // not flash it.
        webManagerRv.setLayoutManager(new LinearLayoutManager(mContext));

        ((ImageView) findViewById(R.id.ic_add)).setBackground(new DrawableBuilder()
                .addDrawable(new RoundDrawable(SizeUtils.sp2px(mContext, 3f), ResourceUtil.getColor(mContext, R.color.colorAccent)))
                .addDrawable(new CustomDrawable(mContext) {
                    @Override
                    protected void doDraw(Canvas canvas, Paint paint) {
                        // Draws a plus sign over the rounded accent background, using 1 dp dark
                        // strokes.
                        paint.setColor(0xFF212121);
                        paint.setStrokeWidth(SizeUtils.dip2px(mContext, 1));
                        float bW = getBoundWidth();
                        float bH = getBoundHeight();
                        // The gap left on each side is half of (width - 12 dp). For a 60 px box
                        // and 36 px for 12 dp, x is 24, so the horizontal line runs from 12 to 48
                        // and the plus arms are 12 dp long.
                        int x = (int) (bW - SizeUtils.dip2px(mContext, 12));
                        int y = (int) (bH - SizeUtils.dip2px(mContext, 12));
                        canvas.drawLine(x / 2, bH / 2, bW - x / 2, bH / 2, paint);
                        canvas.drawLine(bW / 2, y / 2, bW / 2, bH - y / 2, paint);
                    }
                })
                .createLayerDrawable());
        // Tapping the dimmed backdrop outside the list closes the panel.
        webManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWebManager();
            }
        });
        findViewById(R.id.btn_clear_webs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every tab, then hides the panel, which also empties its adapter.
                removeAllWeb();
                hideWebManager();
            }
        });
        findViewById(R.id.btn_add_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new tab is opened and the panel closed, so the new tab is visible right away.
                createWeb();
                hideWebManager();
            }
        });

        currWebAdapter = new RvCommonAdapter<TabWebInfo>((Activity) mContext, webManagerRv, R.layout.item_popup_tab_web_item) {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Favicons are bitmaps held by each row, so the image is dropped when a row is
                // recycled.
                super.onViewRecycled(holder);
                ((BaseViewHolder) holder).findImage(R.id.ic_favicon).setImageDrawable(null);
            }

            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, final int position, int dataIndex) {
                TabWebInfo web = getItem(position);
                BaseViewHolder bHolder = (BaseViewHolder) holder;

                Drawable bg = new RoundDrawable(SizeUtils.dip2px(mContext, 3), 0xFFF6F6F6);
                // Rows with an empty title show the URL instead.
                bHolder.findText(R.id.text).setText(TextUtils.isEmpty(web.getTitle()) ? web.getUrl() : web.getTitle());
                // The current tab's row gets an accent stroke, 1 dp plus 1 px wide, layered over
                // the grey rounded fill; other rows get only the fill.
                if (web.getFragmentTag().equals(getCurrTabWebTag())) {
                    Drawable checkBg = new StrokeDrawable(ResourceUtil.getColor(mContext, R.color.colorAccent), SizeUtils.dip2px(mContext, 1) + 1).setRadius(SizeUtils.dip2px(mContext, 3));
                    bHolder.findView(R.id.content).setBackground(new DrawableBuilder().addDrawable(bg).addDrawable(checkBg).createLayerDrawable());
                    bHolder.findText(R.id.text).setTextColor(0xFF333333);
                } else {
                    bHolder.findView(R.id.content).setBackground(bg);
                    bHolder.findText(R.id.text).setTextColor(0xFF333333);
                }
                SvgUtils.setImageSvgDrawable(bHolder.findImage(R.id.iv_del), deleteIcon);
                if (web.getFavicon() == null) {
                    SvgUtils.setImageSvgDrawable(bHolder.findImage(R.id.ic_favicon), defFavicon);
                } else {
                    bHolder.findImage(R.id.ic_favicon).setImageBitmap(web.getFavicon());
                }
                // The delete badge removes the row from the adapter first, then closes the
                // matching tab by its fragment tag.
                bHolder.setOnChildClickListener(bHolder.findImage(R.id.iv_del), new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The count is taken before the removal: a value of 1 means the last tab
                        // was just closed, so the panel is hidden.
                        int count = currWebAdapter.getDataCount();
                        TabWebInfo web = currWebAdapter.removeDataItem(position);
                        if (web != null) {
                            removeWeb(web.getFragmentTag());
                        }
                        if (count == 1) {
                            // 无web了 退出
                            hideWebManager();
                        }
                    }
                });
            }
        };
        currWebAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on a row switches to that tab by its fragment tag and closes the panel.
                TabWebInfo web = currWebAdapter.getItem(position);
                replaceWeb(web.getFragmentTag());
                hideWebManager();
            }
        });
        webManagerRv.setAdapter(currWebAdapter);
    }

    protected void initFloatButtons() {
        floatButtonsView = findViewById(R.id.float_tools);
        // Three layers: a translucent white round base, a red-tinted clip layer that draws nothing
        // until its level is raised, and a 1 dp grey outline.
        floatButtonsView.findViewById(R.id.buttons).setBackground(new DrawableBuilder()
                .addDrawable(new RoundDrawable(0xFFFFFFFF, 0xBFFFFFFF))
                .addDrawable(new ClipDrawable(new RoundDrawable(0xFFFFFFFF, 0xBFFF0000), Gravity.LEFT, ClipDrawable.HORIZONTAL))
                .addDrawable(new StrokeDrawable(0xFFCCCDDB, SizeUtils.dip2px(mContext, 1.f)))
                .createLayerDrawable());

        fvBtnBack = (ImageView) findViewById(R.id.float_iv_back);
        fvBtnForward = (ImageView) findViewById(R.id.float_iv_forward);
        fvQuitFullScreen = findViewById(R.id.float_quit_fullscreen);
        // The quit-full-screen button is a 9 dp rounded shape in the accent colour.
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
                // Brings the tool bars back with showToolbar(true).
                browserViewControl.showToolbar(true);
            }
        });
        floatButtonsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In full screen, touching the floating area reveals the button body. Returning
                // false lets the buttons themselves still receive their clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (browserViewControl.isFullScreen()) {
                        browserViewControl.showFloatBtnBody(true);
                    }
                }
                return false;
            }
        });
        // One arrow drawable serves both buttons; the forward button's artwork comes from its
        // layout.
        PictureDrawable pd = SvgUtils.getSvgDrawable(mContext, R.raw.ic_arrow_left, 0, 0, SizeUtils.dip2px(mContext, 14), SizeUtils.dip2px(mContext, 14));
        SvgUtils.setImageSvgDrawable(fvBtnBack, pd);
        SvgUtils.setImageSvgDrawable(fvBtnForward, pd);

        webindicator = (WebIndicator) findViewById(R.id.webindicator);
        // The alpha byte 0x80 makes the indicator about half opaque.
        webindicator.setColor(0x80FFDA3E);
        webindicator.setRound(true);
        // Starts the indicator in its reset state, the same as progress 0.
        changeBottomProgress(0);

    }

    protected void initBrowserViewControl() {
        browserViewControl = new BrowserViewControl();
        // Hands the controller the views it shows, hides or pads when switching between normal and
        // full-screen layouts.
        browserViewControl.bindViews(findViewById(R.id.web_content), findViewById(R.id.empty_page), findViewById(R.id.inputbar),
                findViewById(R.id.bottom_view), findViewById(R.id.float_tools), findViewById(R.id.buttons));
        // Top padding is the top bar height and bottom padding is the main tool bar height.
        browserViewControl.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.top_bar_height),
                mContext.getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height));
        // The status bar height is passed only on KitKat and later; earlier releases leave the
        // controller's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = getActionBarToppadding();
            browserViewControl.setStatusbarHeight(height);
        }
    }

    /**
     * Maps page progress onto the indicator. For example, 0 resets it, 7 shows it, 50 sets the
     * bar, and 100 sets the bar then hides it. Any value above 94 or below 0 takes the
     * set-then-hide branch.
     */
    protected void changeBottomProgress(int value) {
        if (value == 0) {
            webindicator.reset();
        } else if (value > 0 && value <= 10) {
            webindicator.show();
        } else if (value > 10 && value < 95) {
            webindicator.setProgress(value);
        } else {
            webindicator.setProgress(value);
            webindicator.hide();
        }
    }

    protected void initPopFavorite(boolean isSystem) {
        // Open-in-new-tab and drag-sort are always listed; the delete entry is added only for
        // non-system items.
        List<String> list = new ArrayList<>();
        list.add("新窗口打开");
        list.add("拖拽排序");
        if (!isSystem) {
            list.add("删除链接");
        }

        mPopFavorite = ListPopup.create()
                .setContext(this).setContentView(R.layout.popup_list)
                .setLayoutId(R.layout.item_popup_text)
                .setData(list).setWidth(SizeUtils.dip2px(mContext, 120)).setFocusAndOutsideEnable(true)
                .setOnItemClickListener(new ListPopup.OnPopupItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId, String value) {
                // The item is re-read by the stored index, and the choice is then matched by its
                // label text.
                WebPageInfo web = favoriteWebAdapter.getItem(selectedFavoriteIndex);
                if ("删除链接".equals(value)) {
                    delFavorite(web);
                } else if ("新窗口打开".equals(value)) {
                    // Pseudo-URLs with the "activity:" prefix are not opened in a tab. Only
                    // "activity:history" does anything, and it opens the history screen.
                    if (web.getUrl().startsWith("activity:")) {
                        if ("history".equals(web.getUrl().replace("activity:", ""))){
                            HistoryActivity.startForResult((Activity) mContext);
                        }
                    } else {
                        createWeb(web.getUrl());
                    }
                } else if ("拖拽排序".equals(value)) {
                    // The touch helper is attached once; later drag-sort choices only switch drag
                    // mode back on.
                    if (favoriteTouchHelper == null) {
                        ItemTouchHelper.Callback callback = new MyItemTouchHelperCallback(favoriteWebAdapter);
                        favoriteTouchHelper = new ItemTouchHelper(callback);
                        favoriteTouchHelper.attachToRecyclerView(favoritesView);
                    }
                    favoriteWebAdapter.setDragState(true);
                    ToastUtils.custom(mContext, R.layout.toast_tip, "拖拽图标排序", Toast.LENGTH_LONG);
                }
                // Cleared after any choice, so a stale index is never reused.
                selectedFavoriteIndex = -1;
            }
        }).apply();

        mPopFavorite.setOnRealWHAlreadyListener(new BasePopup.OnRealWHAlreadyListener() {
            @Override
            public void onRealWHAlready(BasePopup basePopup, int popWidth, int popHeight, int anchorWidth, int anchorHeight) {
                // Centres the popup horizontally, then shifts it by 30 dp. With a 1080 px screen,
                // a 360 px popup and density 3: (1080 - 360) / 2 = 360, minus 90 gives 270, so the
                // X offset becomes -270.
                int anchorCenterX = (getResources().getDisplayMetrics().widthPixels - popWidth) / 2;
                anchorCenterX -= SizeUtils.dip2px(mContext, 30);   //起始坐标x
                mPopFavorite.setOffsetX(-anchorCenterX);
            }
        });
    }

    protected void updateFavoriteWeb() {
        // Copies the collection's quick-entry list into a fresh list before handing it to the
        // adapter.
        LocalWebCollection localWebCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
        List<WebPageInfo> data = new ArrayList<>();
        if (localWebCollection.getQuickEntryWebs().size() > 0) {
            data.addAll(localWebCollection.getQuickEntryWebs());
        }
        // The grid is only ever made visible here, never hidden, so an empty list leaves its
        // current visibility as it was.
        if (data.size() > 0) {
            if (favoritesView.getVisibility() != View.VISIBLE) {
                favoritesView.setVisibility(View.VISIBLE);
            }
        }
        favoriteWebAdapter.setData(data);
    }


    protected void updateSuggest() {
        // Both input boxes share one SuggestAdapter, built from whatever data the callback
        // delivers.
        SuggestWord.loadSuggestWord(mContext, new SuggestWord.OnGetSuggestWordCallback() {
            @Override
            public void onGetData(List<SuggestBean> data) {
                SuggestAdapter suggestAdapter = new SuggestAdapter((Activity) mContext, R.layout.item_suggest, data);
                ((AutoCompleteTextView) emptyPageView.findViewById(R.id.input)).setAdapter(suggestAdapter);
                ((AutoCompleteTextView) inputBar.getEditText()).setAdapter(suggestAdapter);
            }
        });
    }

    /**
     * Reads the suggestion row's own text views. A non-empty subtitle is treated as a URL and
     * loaded; otherwise the title is searched, and an empty title does nothing.
     */
    protected void clickSuggestItem(AdapterView<?> parent, View view, int position, long id) {
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_url = (TextView) view.findViewById(R.id.tv_subtitle);
        String str = null;
        String url = null;
        if (tv_url.getText() != null) {
            url = tv_url.getText().toString();
        }
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            if (textView.getText() != null) {
                str = textView.getText().toString();
            }
            if (TextUtils.isEmpty(str)) {
                return;
            }
            doSearch(str);
        }
    }

    @Override
    public void onScrollChanged(WebView v, int left, int top, int oldl, int oldt) {
        // Scroll tracking only matters in full screen, where the floating buttons follow the
        // scroll direction.
        if (browserViewControl.isFullScreen()) {
            // A larger top means the content moved toward the bottom of the page. For example,
            // steps of 30 and then 40 px add up to 70, and with a 48 px tool bar the floating body
            // hides once the total reaches 48.
            if (top > oldt) {
                scrollDownDistance = 0;
                if (scrollUpDistance <= 0) {
                    scrollUpDistance = top - oldt;
                } else {
                    scrollUpDistance += (top - oldt);
                }
                // The threshold is the main tool bar height, so short jitters do not toggle the
                // buttons.
                if (scrollUpDistance >= ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height)) {
                    browserViewControl.showFloatBtnBody(false);
                }
            } else {
                // Equal offsets also land here. They reset the other counter, but do not add to
                // this one beyond 0.
                scrollUpDistance = 0;
                if (scrollDownDistance <= 0) {
                    scrollDownDistance = oldt - top;
                } else {
                    scrollDownDistance += (oldt - top);
                }
                // Scrolling back toward the top by at least one tool bar height shows the floating
                // body again.
                if (scrollDownDistance >= ResourceUtil.getDimension(mContext, R.dimen.main_tool_bar_height)) {
                    browserViewControl.showFloatBtnBody(true);
                }
            }
        }
    }

    @Override
    public void onTouchFinish() {

    }

    @Override
    public void addToMainPage(String title, String url, String iconUrl) {
        // The superclass handles first. Then a WebPageInfo with a generated colour is appended to
        // the quick entries, saved, and the grid is refreshed.
        super.addToMainPage(title, url, iconUrl);
        LocalWebCollection localWebCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
        WebPageInfo web = new WebPageInfo();
        web.setTitle(title);
        web.setUrl(url);
        web.setIconUrl(iconUrl);
        web.setDefaultColor(Utils.generateColor());
        localWebCollection.addFavoriteWeb(web);
        // Saving happens before the refresh, so the grid reads a collection that already contains
        // the new entry.
        localWebCollection.save(mContext);
        ToastUtils.custom(mContext, "已添加到浏览器主页");
        updateFavoriteWeb();   //刷新界面元素
    }

    @Override
    protected boolean isLightStatus() {
        // Always true, so the status bar is styled for a light background.
        return true;
    }


    @Override
    public void setWebTitle(String title) {
        // Updating the title also re-reads back/forward state from the current tab, so the arrows
        // track page changes.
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
        // Only the input bar shows the favicon; the tab panel reads favicons directly from the
        // fragments when it opens.
        inputBar.setWebIcon(icon);
    }

    @Override
    public void onProgressChanged(View view, int newProgress) {
        // The tool bar arrows are refreshed again at 100, since history may change only after the
        // page finishes loading.
        changeBottomProgress(newProgress);

        if (newProgress == 100) {
            webToolBar.setCanBack(canGoback());
            webToolBar.setCanForward(canGoforward());
        }
    }

    @Override
    public void aboutBlankVisibility(boolean visibility) {
        // Showing the start page clears its box and reloads suggestions. Hiding it also clears the
        // box, so old text never remains when it reappears.
        if (visibility) {
            emptyPageView.setVisibility(View.VISIBLE);
            ((EditText) emptyPageView.findViewById(R.id.input)).setText("");
            updateSuggest();
        } else {
            ((EditText) emptyPageView.findViewById(R.id.input)).setText("");
            emptyPageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean interceptUrl(String tag, String url, boolean navigate) {
        // Always returns false, so every URL passes through without interception.
        return false;
    }

    @Override
    public void onPageStart(String url) {

    }

    @Override
    public void onPageFinish(String url) {

    }

    /**
     * Time of the last "press again to exit" prompt, in milliseconds. It starts at 0, so the first
     * back press always prompts.
     */
    long lastQuitPress = 0;

    @Override
    protected boolean interceptBackPressed() {
        // Debug builds only: a focused centre input loses focus and the back press is consumed.
        if (BuildConfig.isDebug && (((EditText) emptyPageView.findViewById(R.id.input)).hasFocus())) {
            (((EditText) emptyPageView.findViewById(R.id.input))).clearFocus();
            return true;
        }
        // Overlays close in a fixed order, one per press: drag mode, then the tab panel, then the
        // input bar's own state, then page history through the superclass.
        if (favoriteWebAdapter.isDragState()) {
            favoriteWebAdapter.setDragState(false);
            return true;
        }
        if (webManagerView.getVisibility() == View.VISIBLE) {
            hideWebManager();
            return true;
        }
        if (inputBar.onBackPerssed()) {
            return true;
        }

        // A true result from the superclass means the press was used for navigation inside the
        // page, so the activity stays open.
        boolean intercept = super.interceptBackPressed();
        if (intercept) {
            //阻止跳转页面直接退出
            return true;
        }
        // 下面处理的是back 退出
        if (!noMain) {  //主界面才执行 mainActivity销毁操作
            // Double-press exit on the main screen. A press at 10000 ms prompts and returns true.
            // A second press at 11500 ms is within 2000 ms, so it falls through and exits. A press
            // 2500 ms after the prompt prompts again.
            long now = System.currentTimeMillis();
            if (now - lastQuitPress > 2000) {
                lastQuitPress = now;
                ToastUtils.custom(mContext, "再按一次返回键退出");
                return true;
            } else {
                // Leaving in stealth mode wipes cookies before the activity goes away.
                if (AppSettings.isStealth(mContext)) {
                    AgentWebConfig.removeAllCookies();
                    AgentWebConfig.removeSessionCookies();
                }
            }
        }
        // False lets the superclass perform the normal back action.
        return false;
    }

    @Override
    public void setQuickEntryWeb(List<WebPageInfo> data) {
        // Called through the quick-entry delegate. The list is used as given, with no copy, and
        // the grid is made visible even if the list is empty.
        if (favoritesView.getVisibility() != View.VISIBLE) {
            favoritesView.setVisibility(View.VISIBLE);
        }
        favoriteWebAdapter.setData(data);
    }

    /**
     * Loads in the current tab; when there is no current tab, nothing happens.
     */
    private void loadUrl(String url) {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.loadUrl(url);
        }
    }

    private void doSearch(final String word) {
        // The search word is recorded on a background thread while the page loads at once. The URL
        // is the engine prefix followed directly by the URL-encoded word.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstances(mContext).getStorageManager(mContext).recordSearchWord(word);
            }
        }).start();


        String searchUrl = AppSettings.getSearchEngineUrl(mContext);
        // For example, the word "a b" becomes "a%20b" appended directly to the engine prefix.
        String url = searchUrl + Uri.encode(word);
        loadUrl(url);
    }

    private void handleBackgroundDim() {
        // Alpha 0x80 on black gives a half-transparent dim behind the tab list.
        webManagerView.setBackgroundColor(Color.parseColor("#80000000"));
    }

    private void clearBackgroundDim() {
        // Fully transparent, which removes the dim while the panel is hidden.
        webManagerView.setBackgroundColor(Color.parseColor("#00000000"));
    }


    private void showWebManager() {

        // Opens only when currently hidden and the fragment manager holds at least one fragment.
        // Fragments that are not tab fragments are skipped, so the list can open empty.
        if (webManagerView.getVisibility() != View.VISIBLE) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> list = fm.getFragments();
            if (list != null && list.size() > 0) {

                handleBackgroundDim();

                List<TabWebInfo> infos = new ArrayList<TabWebInfo>(list.size());
                for (int i = 0; i < list.size(); i++) {
                    if (TabWebFragment.class.isInstance(list.get(i))) {
                        TabWebFragment webFragment = (TabWebFragment) list.get(i);
                        String title = webFragment.getWebTitle();
                        String url = webFragment.getWebUrl();
                        TabWebInfo info = new TabWebInfo(title, url);
                        Bitmap favicon = webFragment.getWebFavicon();
                        if (favicon != null) {
                            info.setFavicon(favicon);
                        }
                        // The fragment tag is the link between a row and its tab. Switching and
                        // deleting both look up the tab by this tag.
                        info.setFragmentTag(webFragment.getTag());
                        infos.add(info);
                    }
                }
                // Data is set before the panel becomes visible, so the first frame already shows
                // the rows.
                currWebAdapter.setData(infos);
                webManagerView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideWebManager() {
        // Hiding clears the dim and the adapter data, so the next opening rebuilds the list from
        // the live fragments.
        if (webManagerView.getVisibility() == View.VISIBLE) {
            clearBackgroundDim();
            currWebAdapter.cleanData();
            webManagerView.setVisibility(View.GONE);
        }
    }

    protected void toggleWebManager() {
        if (webManagerView.getVisibility() == View.VISIBLE) {
            hideWebManager();
        } else {
            showWebManager();
        }
    }

    protected void showVersionDialog(String title, String message, String[] messages) {

        // Builds the update dialog; it cannot be dismissed by touching outside.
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
                        // Cancelling a forced update shows a toast and, in release builds,
                        // finishes the activity.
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
                        // Rounded bottom corners in white for the button bar, and yellow for the
                        // OK button in its unpressed state.
                        findViewById(R.id.btn_layout).setBackground(ResourceUtil.getDrawable(mContext, R.drawable.bg_bottom_corners, 0xFFFFFFFF));
                        findViewById(R.id.btn_ok).setBackground(
                                new DrawableBuilder().addStateDrawable(-android.R.attr.state_pressed, ResourceUtil.getDrawable(mContext, R.drawable.bg_bottom_corners, 0xFFFFDA3E))
                                        .createStateListDrawable()
                        );
                        // Draws the close icon as a plus sign rotated 45 degrees about the centre,
                        // which gives an X. The save/restore pair keeps the rotation from leaking
                        // into later drawing.
                        findImageView(R.id.ic_close)
                                .setImageDrawable(new CustomDrawable(mContext) {
                                    @Override
                                    protected void doDraw(Canvas canvas, Paint paint) {
                                        paint.setColor(Color.WHITE);
                                        paint.setStrokeWidth(SizeUtils.dip2px(mContext, 2));
                                        canvas.save();
                                        float bW = getBoundWidth();
                                        float bH = getBoundHeight();
                                        canvas.rotate(45, bW / 2, bH / 2);
                                        canvas.drawLine(0, bH / 2, bW, bH / 2, paint);
                                        canvas.drawLine(bW / 2, 0, bW / 2, bH, paint);
                                        canvas.restore();
                                    }
                                });
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listview);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        RvCommonAdapter<String> adapter = new RvCommonAdapter<String>((Activity) mContext, recyclerView, R.layout.item_update_tip) {
                            @Override
                            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                                BaseViewHolder bHolder = (BaseViewHolder) holder;
                                // Each release note is numbered from 1, so position 0 shows "1.".
                                bHolder.findText(R.id.tv_num).setText((position + 1) + ".");
                                bHolder.findText(R.id.text).setText("");
                                bHolder.findText(R.id.text).setText(getItem(position));
                            }
                        };
                        recyclerView.setAdapter(adapter);

                        List<String> mMessges = new ArrayList<>();
                        // Copies the notes array into a list in order; an empty array gives an
                        // empty list.
                        for (int i = 0; i < messages.length; i++) {
                            mMessges.add(messages[i]);
                        }
                        adapter.setData(mMessges);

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
                        // Confirming runs the default dialog handling first, then starts the
                        // upgrade through the helper.
                        updateHelper.upgrade();
                    }
                });

        updateHelper.isForceUpdate();
        CommonDialogFragment dialog = builder.create();
        // The helper keeps the dialog, so onResume can show the same instance again while the
        // update is forced.
        updateHelper.setDialogFragment(dialog);
        DebugLog.i("升级测试", "showVersionDialog");
        showMyDialogFragment(dialog, "update");
    }

    private void showMenuDialog() {
        // Recomputed on every opening. Only http(s) pages are looked up, so blank and file pages
        // always show the uncollected state.
        tempBookmark = null;
        String url = getCurrUrl();
        if (url.startsWith("http")) {
            tempBookmark = StorageManager.getInstances(mContext).getBookmark(url);
        }
        // The dialog is created once. Later openings reuse it, and the delegate's resume() rebinds
        // the toggle items.
        if (bottomMenu == null) {
            CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
            builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_main_menu, null))
                    .setGravityBottom(true)
                    .setTransparentBackground()
                    .setViewDelegate(new DialogViewDelegate() {
                        RecyclerView rvTools;
                        RvCommonAdapter<ToolItem> toolsAdapter;

                        View btnExit;
                        View btnSet;

                        @Override
                        public void resume() {
                            super.resume();
                            // Rebinding on each resume makes the full-screen, collect and stealth
                            // items reflect the state at the moment the menu opens.
                            if (toolsAdapter != null) {
                                toolsAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void bind(IDialog dialog, View view) {
                            super.bind(dialog, view);
                            int iconSize = SizeUtils.dip2px(mContext, 18);
                            SvgUtils.setImageSvgDrawable(mContext, findImageView(R.id.ic_exit), R.raw.icon_exit, 0, 0, iconSize, iconSize);
                            SvgUtils.setImageSvgDrawable(mContext, findImageView(R.id.ic_close), R.raw.ic_arrow_left, 0, 0, iconSize, iconSize);

                            //背景圆角
                            findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 8), Color.WHITE));

                            btnExit = view.findViewById(R.id.btn_exit);
                            btnSet = view.findViewById(R.id.btn_settings);
                            rvTools = (RecyclerView) view.findViewById(R.id.tool_list);
                            // Five columns, so the ten items of MainMenuTools form two rows.
                            rvTools.setLayoutManager(new GridLayoutManager(mContext, 5));
                            toolsAdapter = new RvCommonAdapter<ToolItem>((Activity) mContext, rvTools, R.layout.item_main_menu_tool) {
                                @Override
                                public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                                    ToolItem tool = getItem(position);
                                    BaseViewHolder bHolder = (BaseViewHolder) holder;
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                        bHolder.findImage(R.id.icon).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    }
                                    // Icon source priority is the item's own drawable, then
                                    // menuPic by id, then a non-zero resource id. An item with
                                    // none of these keeps the icon its recycled view already had.
                                    if (tool.getDrawable() != null) {
                                        bHolder.findImage(R.id.icon).setImageDrawable(tool.getDrawable());
                                    } else if (menuPic.containsKey(tool.getId())) {
                                        bHolder.findImage(R.id.icon).setImageDrawable(menuPic.get(tool.getId()));
                                    } else if (tool.getIconRes() != 0) {
                                        bHolder.findImage(R.id.icon).setImageResource(tool.getIconRes());
                                    }
                                    // The three toggle items set their icon's selected state and
                                    // swap their label to an exit or cancel wording while active;
                                    // every other item shows its own title.
                                    if (tool.getId().equals("full_screen")) {
                                        bHolder.findImage(R.id.icon).setSelected(browserViewControl.isFullScreen());
                                        if (browserViewControl.isFullScreen()) {
                                            bHolder.findText(R.id.text).setText("退出全屏");
                                        } else {
                                            bHolder.findText(R.id.text).setText(tool.getTitle());
                                        }
                                    } else if (tool.getId().equals("add_bookmark")) {
                                        bHolder.findImage(R.id.icon).setSelected(tempBookmark != null);
                                        if (tempBookmark != null) {
                                            bHolder.findText(R.id.text).setText("取消收藏");
                                        } else {
                                            bHolder.findText(R.id.text).setText(tool.getTitle());
                                        }
                                    } else if (tool.getId().equals("stealth")) {
                                        bHolder.findImage(R.id.icon).setSelected(AppSettings.isStealth(mContext));
                                        if (AppSettings.isStealth(mContext)) {
                                            bHolder.findText(R.id.text).setText("退出隐身");
                                        } else {
                                            bHolder.findText(R.id.text).setText(tool.getTitle());
                                        }
                                    } else {
                                        bHolder.findText(R.id.text).setText(tool.getTitle());
                                    }
                                }
                            };
                            rvTools.setAdapter(toolsAdapter);
                        }

                        @Override
                        public void initialization() {
                            // The exit button finishes the activity directly, without the
                            // double-press check.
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

                            // Items come from MainMenuTools by reference, and a tap runs the
                            // tool's action and then dismisses the menu.
                            toolsAdapter.setData(MainMenuTools);
                            toolsAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ToolItem tool = toolsAdapter.getItem(position);
                                    onToolClick(tool);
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
        // Any dialog already showing is dismissed first, so the menu never stacks on top of
        // another dialog.
        dismissMyDialog();
        showMyDialogFragment(bottomMenu, "menu");

    }

    /**
     * 显示商品前往相关网站dialog
     */
    void showCommodityDialog(final String title, final String link) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setLayout(R.layout.dlg_ask_on_find_commodity)
                .setTransparentBackground()
                .setPositiveText("查询", null)
                .setViewDelegate(new DialogViewDelegate() {
                    @Override
                    public void initialization() {
                        //背景圆角
                        findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8f), Color.WHITE));
                        // The button row's padding is removed, and the OK and cancel views are
                        // chosen explicitly from this layout.
                        findViewById(R.id.button_parent).setPadding(0, 0, 0, 0);

                        findTextView(R.id.positiveText).setText("查询");
                        findTextView(R.id.tv_commodity_title).setText(title);

                        setPositiveView(findViewById(R.id.btn_ok));
                        setNegativeView(findViewById(R.id.btn_cancel));
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        // Confirming opens the commodity screen with the title and short link from
                        // the broadcast.
                        CommodityActivity.start(mContext, title, link);
                    }
                });
        showMyDialogFragment(builder.create(), "search_commodity");
    }


    // 更换UA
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
                        // The saved user-agent index becomes the pre-checked row.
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
                        // Each row of Constants.UA contributes its first element as the label
                        // shown in the list, in array order.
                        List<String> data = new ArrayList<>(Constants.UA.length);
                        for (int i = 0; i < Constants.UA.length; i++) {
                            data.add(Constants.UA[i][0]);
                        }
                        return data;
                    }

                    @Override
                    protected void bindHolder(RvCommonAdapter<String> adapter, RecyclerView.ViewHolder holder, int position, int dataIndex) {
                        RvCommonAdapter.BaseViewHolder bHolder = (RvCommonAdapter.BaseViewHolder) holder;
                        TextView text = bHolder.findText(R.id.text);
                        text.setText(adapter.getItem(position));
                        text.setDuplicateParentStateEnabled(true);

                        bHolder.itemView.setPadding(SizeUtils.dip2px(mContext, 24), 0, SizeUtils.dip2px(mContext, 24), SizeUtils.dip2px(mContext, 16));

                        // The border is created only once per text view; recycled views keep the
                        // one they already have.
                        if (text.getBackground() == null) {
                            LayerDrawable bg = new DrawableBuilder()
                                    .addDrawable(new StrokeDrawable(new ColorStateListBuilder()
                                            .addState(-android.R.attr.state_pressed, 0xFFECECEC)
                                            .addState(android.R.attr.state_pressed, 0xFF3E7EFF)
                                            .build(), SizeUtils.dip2px(mContext, 1)))
                                    .createLayerDrawable();
                            text.setBackground(bg);
                        }
                        // The checked row's text is blue and the others are grey.
                        if (isSelected(position)) {
                            bHolder.findText(R.id.text).setTextColor(0xFF3E7EFF);
                        } else {
                            bHolder.findText(R.id.text).setTextColor(0xFF7A7A7A);
                        }
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        // The checked index is saved, then every open tab receives the user-agent
                        // change.
                        int uaIndex = getChecked();
                        AppSettings.setUASelected(mContext, uaIndex);
                        changeUA();
                    }
                });
        showMyDialogFragment(builder.create(), "ua_list");
    }

    void showBookmarkDialog(Bookmark mark) {
        // The id, title and URL are captured as finals so the delegate can read them after this
        // method returns.
        final long id = mark.getId();
        final String title = mark.getTitle();
        final String url = mark.getUrl();
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_edit_bookmark, null))
                .setFullWidth(true, "#00000000")
                .setViewDelegate(new DialogViewDelegate() {


                    EditTextLayout inputName;
                    EditTextLayout inputUrl;

                    // Starts at 0 and is set to the captured id in initialization. addBookmark
                    // passes an existing record's id there, so saving edits that record.
                    long markId = 0;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), 0xFFFFFFFF));
                        inputName = (EditTextLayout) (view.findViewById(R.id.input_name));
                        inputUrl = (EditTextLayout) (view.findViewById(R.id.input_url));
                    }

                    @Override
                    public void initialization() {
                        markId = id;
                        inputName.setText(title);
                        inputUrl.setText(url);
                    }

                    @Override
                    public int getCloseViewId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();

                        // Both fields are trimmed. If either is empty after trimming, nothing is
                        // saved, and the dialog still closes through the default handling above.
                        String url_name = TextUtils.isEmpty(inputUrl.getText()) ? null : inputUrl.getText().toString().trim();
                        String title_name = TextUtils.isEmpty(inputName.getText()) ? null : inputName.getText().toString().trim();
                        if (TextUtils.isEmpty(url_name) || TextUtils.isEmpty(title_name)) {
                            return;
                        }
                        // A result above 0 counts as success, which logs an analytics event and
                        // shows a toast. Failures are reported only in debug builds.
                        long r = MyApplication.getInstances(mContext).getStorageManager(mContext).addBookmark(new Bookmark(url_name, title_name, markId));
                        if (r > 0) {
                            UMengUtils.favoriteEvent(mContext, Utils.getHost(url_name), url_name, title_name, true);
                            ToastUtils.custom(mContext, "已添加书签");
                        } else {
                            if (BuildConfig.isDebug) {
                                ToastUtils.custom(mContext, "添加书签失败");
                            }
                        }

                    }
                })
                .create();
        showMyDialogFragment(dialog, "bookmark");
    }

    void showReaderFontSizeDialog() {
        // Captured so a cancel can restore the offset that was live before the dialog opened.
        final int oldOffset = AppSettings.getReaderTextSizeOffset(mContext);
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_text_font_size_bar, null))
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
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), 0xFFFFFFFF));

                        MySeekBar mySeekBar = (MySeekBar) view.findViewById(R.id.fontSizeBar);
                        mySeekBar.setTextCreator(new MySeekBar.ProgressTextCreator() {
                            @Override
                            public String generateText(int progress) {
                                // The label is the offset plus 12: progress 4 shows "16px".
                                return (progress + 12) + "px";
                            }
                        });
                        findTextView(R.id.tv_title).setText("小说字体");
                        findTextView(R.id.tv_min_value).setText("A");
                        findTextView(R.id.tv_min_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        findTextView(R.id.tv_max_value).setText("A");
                        findTextView(R.id.tv_max_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        seekBar = mySeekBar.getSeekBar();
                        // The bar's range is 0 to ReaderConstants.MAX_TEXT_SIZE_OFFSET.
                        seekBar.setMax(ReaderConstants.MAX_TEXT_SIZE_OFFSET);  //最大的字体偏移
                        seekBar.setProgress(oldOffset);
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                // The preview is applied when the finger lifts or the gesture is
                                // cancelled, not on every move; returning false keeps normal seek
                                // handling.
                                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                                    setReaderTextSizeOffset(((AppCompatSeekBar) v).getProgress());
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
                        // Only the confirm button stores the offset. The touch preview changes the
                        // tab but not the saved setting.
                        AppSettings.setReaderTextSizeOffset(mContext, seekBar.getProgress());
                    }
                })
                .create();

        showMyDialogFragment(dialog, "reader_font_size");
    }

    /**
     * 设置网页字体缩放, 最大200%
     */
    void showFontSizeDialog() {
        // The saved zoom percent is both the bar's starting position and the value restored on
        // cancel.
        final int oldTextZone = AppSettings.getTextZoom(mContext);
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        DialogFragment dialog = builder.setView(LayoutInflater.from(mContext).inflate(R.layout.dlg_text_font_size_bar, null))
                .setFullWidth(true, "#00000000")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel restores the old zoom on the current tab only.
                        getCurrTabWeb().setFontSize(oldTextZone);
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setViewDelegate(new DialogViewDelegate() {

                    AppCompatSeekBar seekBar;

                    @Override
                    public void bind(IDialog dialog, View view) {
                        super.bind(dialog, view);
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), 0xFFFFFFFF));

                        MySeekBar mySeekBar = (MySeekBar) view.findViewById(R.id.fontSizeBar);
                        mySeekBar.setTextCreator(new MySeekBar.ProgressTextCreator() {
                            @Override
                            public String generateText(int progress) {
                                // The label is the raw progress as a percentage, so 120 shows
                                // "120%".
                                return progress + "%";
                            }
                        });

                        seekBar = mySeekBar.getSeekBar();
                        // Zoom runs from 0 to 200 percent.
                        seekBar.setMax(200);  //最大的缩放百分比
                        seekBar.setProgress(oldTextZone);
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                // The zoom is applied to the current tab on release, so the user
                                // sees the effect before confirming.
                                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                                    setTextZoom(((AppCompatSeekBar) v).getProgress());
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
                        // Confirm persists the percent that the preference-reset broadcast later
                        // re-applies.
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
                        findViewById(R.id.body).setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8f), Color.WHITE));
                        TextView tvContent = findTextView(R.id.parse_content);
                        tvContent.setBackground(new RoundDrawable(SizeUtils.sp2px(mContext, 8f), 0xFFF4F4F4));
                        // Long scanned text scrolls inside its box.
                        tvContent.setText(text);
                        tvContent.setMovementMethod(new ScrollingMovementMethod());

                        // The app-link button appears only when some activity can handle the text.
                        // Tapping it closes the dialog before launching the link.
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
                        // The copy button puts the raw scanned text on the clipboard.
                        Utils.copy(mContext, text);
                        ToastUtils.custom(mContext, "已复制到剪贴板");
                    }
                })
                .create();

        showMyDialogFragment(dialog, "qrcode");
    }

    void onToolClick(ToolItem tool) {
        // 友盟统计点击数据
        UMengUtils.clickEvent(mContext, "main_menu_" + tool.getId());
        // Dispatches on the tool id. Every menu tap is logged as an analytics event with the
        // prefix "main_menu_" before the dispatch.
        if ("font".equals(tool.getId())) {
            showFontSizeDialog();
        } else if ("bookmark".equals(tool.getId())) {
            BookmarkActivity.startForResult((Activity) mContext);
        } else if ("history".equals(tool.getId())) {
            HistoryActivity.startForResult((Activity) mContext);
        } else if ("download".equals(tool.getId())) {
            DownloadActivity.start(mContext);
        } else if ("full_screen".equals(tool.getId())) {
            // The fullscreen window flag is set first. If the browser was already in full screen,
            // the flag is cleared again and the controller leaves full screen; otherwise the
            // controller enters it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (browserViewControl.isFullScreen()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                browserViewControl.quitFullScreen();
            } else {
                browserViewControl.setFullScreen();
            }
        } else if ("add_bookmark".equals(tool.getId())) {
            // tempBookmark, looked up when the menu opened, decides whether this tap removes or
            // adds.
            if (tempBookmark != null) {
                delBookmark();
            } else {
                addBookmark();
            }
        } else if ("overload".equals(tool.getId())) {
            reload();
        } else if ("settings".equals(tool.getId())) {
            SettingsActivity.start(mContext);
        } else if ("more_tools".equals(tool.getId())) {
        } else if ("ua".equals(tool.getId())) {
            showUaDialogFragment();
        } else if ("sys_share".equals(tool.getId())) {
            String url = getCurrTabWeb().getWebUrl();
            String title = getCurrTabWeb().getWebTitle();
            ShareActivity.start(mContext, title, url);
        } else if ("scan_qrcode".equals(tool.getId())) {
            // Any dialog is closed before the camera permission check and the scanner launch.
            dismissMyDialog();
            if (PermissionUtils.checkPermission((Activity) mContext, Manifest.permission.CAMERA, null)) {
                QRCodeScanActivity.start((Activity) mContext);
            }
        } else if ("stealth".equals(tool.getId())) {
            // Flips the stored stealth flag, then applies the new value to the current tab only.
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
     * Returns an empty string without a tab, which showMenuDialog treats as a non-http page.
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

    void goBack() {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            // Going back onto the bundled blank page at the start of history does not trigger
            // onPageFinish, so the start page is shown by hand before navigating.
            if (!web.canGoBack() && "file:///android_asset/html/about_blank.html".equals(web.getWebUrl())) {
                // 点击 Back 到达 about_black 后 onPageFinish 回调不被执行的解决
                if (emptyPageView.getVisibility() != View.VISIBLE) {
                    aboutBlankVisibility(true);
                }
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
        // Focuses whichever input is on screen: the centre box when the start page is visible, the
        // input bar otherwise.
        if (emptyPageView.getVisibility() == View.VISIBLE) {
            (((EditText) emptyPageView.findViewById(R.id.input))).requestFocus();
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
        // File URLs are never bookmarked.
        if (mark != null && !mark.getUrl().startsWith("file")) {
            List<Bookmark> list = MyApplication.getInstances(mContext).getStorageManager(mContext).getBookmark(mark.getId(), mark.getUrl());
            if (list.size() >= 1) {
                int n = list.size();
                // An existing record for this id and URL supplies its id and title, so the dialog
                // edits it instead of adding a duplicate.
                mark.setId(list.get(0).getId());
                mark.setTitle(list.get(0).getTitle());
                list.clear();
            }
            showBookmarkDialog(mark);
        }
    }

    void delBookmark() {
        // Only called from onToolClick after tempBookmark was checked to be non-null.
        final long id = tempBookmark.getId();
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
                        // The dialog reuses the edit layout but makes both fields non-focusable
                        // and relabels the title and button, so it only confirms the deletion.
                        super.bind(dialog, view);
                        ((EditTextLayout) findViewById(R.id.input_name)).getEditText().setFocusable(false);
                        ((EditTextLayout) findViewById(R.id.input_url)).getEditText().setFocusable(false);
                        findTextView(R.id.tv_title).setText("删除书签");
                        findTextView(R.id.positiveText).setText("删除");
                        ((ViewGroup) view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(mContext, 10), 0xFFFFFFFF));
                        inputName = (EditTextLayout) (view.findViewById(R.id.input_name));
                        inputUrl = (EditTextLayout) (view.findViewById(R.id.input_url));
                    }

                    @Override
                    public void initialization() {
                        inputName.setText(title);
                        inputUrl.setText(url);
                    }

                    @Override
                    public int getCloseViewId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();

                        String url_name = TextUtils.isEmpty(inputUrl.getText()) ? null : inputUrl.getText().toString().trim();
                        String title_name = TextUtils.isEmpty(inputName.getText()) ? null : inputName.getText().toString().trim();
                        if (TextUtils.isEmpty(url_name) || TextUtils.isEmpty(title_name)) {
                            return;
                        }
                        // Deletes by the captured id. The field values are used only for the
                        // emptiness check and the analytics event.
                        int r = MyApplication.getInstances(mContext).getStorageManager(mContext).delBookmark(id);
                        if (r > 0) {
                            UMengUtils.favoriteEvent(mContext, Utils.getHost(url_name), url_name, title_name, false);
                            ToastUtils.custom(mContext, "已删除书签");
                        } else {
                            if (BuildConfig.isDebug) {
                                ToastUtils.custom(mContext, "删除书签失败");
                            }
                        }
                    }
                })
                .create();
        showMyDialogFragment(dialog, "del_bookmark");
    }

    void delFavorite(WebPageInfo web) {
        // System entries cannot be deleted and end with just a toast.
        if (web.isSystem()) {
            ToastUtils.custom(mContext, "");
            return;
        }
        LocalWebCollection localWebCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
        localWebCollection.removeFavoriteWeb(mContext, web.getUrl());

        // After removal, the grid is reloaded from a copy of the collection's current list.
        List<WebPageInfo> data = new ArrayList<>();
        if (localWebCollection.getQuickEntryWebs().size() > 0) {
            data.addAll(localWebCollection.getQuickEntryWebs());
        }
        favoriteWebAdapter.setData(data);
    }

    void setTextZoom(int percent) {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            // Applied only to the current tab; the other tabs keep their zoom.
            web.setFontSize(percent);
        }
    }

    void setStealth(boolean isStealth) {
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            // Switches no-trace mode on or off for the current tab.
            web.setNotTraceEnable(isStealth);
        }
    }

    boolean currWebIsReaderState() {
        TabWebFragment webFragment = getCurrTabWeb();
        if (webFragment != null) {
            // False when there is no current tab.
            return webFragment.isReaderState();
        }
        return false;
    }

    /**
     * 字体增量  range 0 - 24
     *
     * @param offset
     */
    void setReaderTextSizeOffset(int offset) {
        TabWebFragment webFragment = getCurrTabWeb();
        // Applied only when the current fragment also implements ReaderViewDelegate; otherwise the
        // call is ignored.
        if (webFragment != null && ReaderViewDelegate.class.isInstance(webFragment)) {
            webFragment.setReaderTextSizeOffset(offset);
        }

    }

    void changeUA() {
        FragmentManager fm = getSupportFragmentManager();
        // Every tab fragment receives setUserAgent(null), not only the current one.
        List<Fragment> list = fm.getFragments();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (TabWebFragment.class.isInstance(list.get(i))) {
                    ((TabWebFragment) list.get(i)).setUserAgent(null);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On request code 1002, a granted first result opens the scanner. Denial, or an empty
        // results array, does nothing.
        if (requestCode == 1002) {    //相机权限
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 开始扫描
                QRCodeScanActivity.start(this);
            }
        } else if (requestCode == 1212) {
            // On request code 1212, a granted first result starts the version check.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateHelper.checkVersion("https://update.example/api/Version/getNowVersion", false);
            }
        }
    }

    /**
     * 扫二维码
     */
    public void onParseQrCodeResult(String text) {
        //web link
        if (Patterns.WEB_URL.matcher(text).matches()) {
            if (!text.startsWith("http://") && !text.startsWith("https://")) {
                text = "http://" + text;
            }
            loadUrl(text);
        } else {
            boolean applink = AgentWebUtils.queryActivies(mContext, text) != null;
            showQRCodeResult(text, applink);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when the launched screen returned RESULT_OK.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // History, bookmarks and the quick-entry editor all return an "url" extra; a
                // non-empty value loads in the current tab.
                case HistoryActivity.HISTORY_REQ_CODE:
                case BookmarkActivity.BOOKMARK_REQ_CODE:
                case EditQuickWebActivity.WEB_COLLECTION_REQ:
                    if (data != null) {
                        String url = data.getStringExtra("url");
                        if (!TextUtils.isEmpty(url)) {
                            loadUrl(url);
                        }
                    }
                    break;

                case QRCodeScanActivity.QR_CODE_REQ:
                    // The scanner returns its decoded text in the "parse_content" extra.
                    String text = data.getStringExtra("parse_content");
                    onParseQrCodeResult(text);
                    break;
            }

        }

    }

    @Override
    protected void superBackPressed() {
        // The application is told the main screen is going away before the superclass performs the
        // actual back.
        MyApplication.getInstances(mContext).onMainActivityDestory();
        super.superBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The blacklist is torn down before the superclass destroy, and the favicon cache is
        // cleared after it.
        BlackList.getinstances(this).destory();

        super.onDestroy();
        FaviconCache.clear();

        if (updateHelper != null) {
            updateHelper.onDestory();
        }
    }

}
