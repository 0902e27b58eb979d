/*
 * Runs the browser's home screen. It combines a top input bar, a centre search box on the empty
 * page, and a two-column feed list whose header is a paged grid of recommended site tiles. Typed
 * text, suggestions and tiles are routed either to loadUrl or to doSearch, and both load into the
 * current tab web fragment. The tile list is fetched from the network, merged with a saved custom
 * selection, and mirrored into the CacheStatic lists that the edit screen's result (request code
 * 1, result code 1) reloads from. Gestures and the refresh button go through mBrowserHelper, which
 * initData creates after initView has attached every listener.
 */
package com.belnenex.newbw.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.arialyy.aria.core.Aria;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.PermissionUtils;
import com.base.utils.SizeUtils;
import com.base.views.input.InputBar;
import com.base.views.webtool.WebToolBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.common.popup.BasePopup;
import com.common.popup.ListPopup;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.just.agentweb.AgentWebConfig;
import com.rd.PageIndicatorView;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.activity.HistoryActivity;
import com.belnenex.browser.activity.QRCodeScanActivity;
import com.belnenex.browser.browser.BrowserActivity;
import com.belnenex.browser.browser.InputBarDelegate;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.fragment.TabWebFragment;
import com.belnenex.browser.helper.BrowserHelper;
import com.belnenex.browser.ui.BrowserRelativeLayout;
import com.belnenex.browser.ui.OnEditorActionDone;
import com.belnenex.newbw.adapter.HomeFeedNewAdapter;
import com.belnenex.newbw.adapter.RecommendAdapter;
import com.belnenex.newbw.adapter.RecommendAdapter1;
import com.belnenex.newbw.base.BaseListener;
import com.belnenex.newbw.config.CacheStatic;
import com.belnenex.newbw.customviews.CustomLoadMoreView;
import com.belnenex.newbw.helper.UCDataSourceHelper;
import com.belnenex.newbw.net.BaseResult;
import com.belnenex.newbw.net.Net;
import com.belnenex.newbw.net.UCBaseResult;
import com.belnenex.newbw.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets page title, URL and favicon updates through the InputBarDelegate overrides at the end, and
 * shows them in the input bar and tool bar.
 */
public class BrowserFeedNewActivity extends BrowserActivity implements InputBarDelegate {

    protected WebToolBar webToolBar;

    private HomeFeedNewAdapter mFeedNewAdapter;

    protected InputBar inputBar;

    protected AutoCompleteTextView inputText;

    /**
     * Only picArrow, picSearch and picFullScreenSelected are built in initView; picArrow, rotated,
     * serves as the "go" icon on both action buttons.
     */
    protected PictureDrawable picSearch,picArrow,defFavicon,picFullScreenSelected,deleteIcon,icDel;

    protected View emptyPageView;

    private RecyclerView feedRv;

    private BrowserRelativeLayout browserRelativeLayout;

    private RecommendAdapter1 mRecommendAdapter;
    /**
     * Backing list of mRecommendAdapter. onActivityResult and the popup's delete action edit it in
     * place and then notify the adapter, so it must stay the same list object.
     */
    private List<RecommendAdapter.RecommentItem> mRecommentItemList = new ArrayList<>();

    private BrowserHelper mBrowserHelper;

    private PageIndicatorView recommendIndicator;
    /**
     * Last page index reported by the tile grid's page listener, mirrored into recommendIndicator.
     */
    private int recommendSelIndex = 0;

    /**
     * Rebuilt on every tile long press, so each popup's handlers capture that tile and its
     * position.
     */
    private ListPopup mPopFavorite;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgentWebConfig.debug();
        // Registers this activity with the Aria download library so it can receive download
        // callbacks.
        Aria.download(this).register();
        setContentView(R.layout.activity_browser_feed_new);
        // initView must run before initData. The listeners it attaches only use mBrowserHelper
        // when an event fires, and mBrowserHelper exists by then.
        initView();
        initData();
    }


    protected void initView(){
        // 18 dp is converted to pixels once, and each SVG icon below is rasterised as a square of
        // that size.
        int iconSize = SizeUtils.dip2px(mContext,18);

        picArrow = SvgUtils.getSvgDrawable(mContext, R.raw.icon_back,
                Color.rgb(0x39, 0x3e, 0x43), Color.rgb(0x2b, 0x2f, 0x34), iconSize, iconSize);
        picSearch = SvgUtils.getSvgDrawable(mContext, R.raw.icon_search,
                Color.rgb(0x39, 0x3e, 0x43), Color.rgb(0x39, 0x94, 0xfd), iconSize, iconSize);
        picFullScreenSelected = SvgUtils.getSvgDrawable(mContext, R.raw.icon_full_screen_selected,
                0, 0, iconSize, iconSize);
        initInputBar();
        initFeedWeb();
        initEmptyPage();
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner opens only when checkPermission returns true; otherwise the tap does
                // nothing more here.
                if (PermissionUtils.checkPermission((Activity) mContext,Manifest.permission.CAMERA,null)) {
                    QRCodeScanActivity.start((Activity) mContext);
                }
            }
        });
    }

    private void initData(){

        // Wraps whatever tab web fragment getCurrTabWeb returns at this moment; the reload, back
        // and forward actions go through it.
        mBrowserHelper = new BrowserHelper(getCurrTabWeb());

        initGestureView();

    }

    protected void initInputBar() {
        inputBar = findViewById(R.id.inputbar);

        inputBar.setOnEditorActionGo(new InputBar.OnEditorActionGo() {
            @Override
            public void onActionGo(String url) {
                // The plain-http portal address, with or without a trailing slash, is rewritten to
                // its https form; any other URL is loaded unchanged.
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
                mBrowserHelper.reload();
            }
        });
        inputBar.setOnReaderFontClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The input bar's edit text is cast to AutoCompleteTextView so suggestion clicks can be
        // handled.
        AutoCompleteTextView edi2 = (AutoCompleteTextView) inputBar.getEditText();
        edi2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focus is cleared and the keyboard hidden before the suggestion is handled, so
                // the page loads without the keyboard covering it.
                inputBar.clearFocus();
                hideSoftInput(inputBar.getEditText());
                clickSuggestItem(parent, view, position, id);

            }
        });

        edi2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    setInputBarEditAcionIcon(false);
                } else {
                    String input = s.toString();
                    if (input.startsWith("http://") || input.startsWith("https://")) {
                        setInputBarEditAcionIcon(true);
                    } else if (Patterns.WEB_URL.matcher(input).matches()) {
                        setInputBarEditAcionIcon(true);
                    } else {
                        setInputBarEditAcionIcon(false);
                    }
                }
            }
        });
    }

    protected void initEmptyPage() {
        emptyPageView = findViewById(R.id.empty_page);

        emptyPageView.findViewById(R.id.center_input_layout)
                .setBackground(new RoundDrawable(Color.WHITE, Color.WHITE)
                        .setBoundPadding(0, SizeUtils.dip2px(mContext, 2), 0, SizeUtils.dip2px(mContext, 2)));

        inputText = emptyPageView.findViewById(R.id.input);

        // Starts with the search icon because the box is empty when the page is built.
        setCenterEditAcionIcon(false);

        // Uses the same URL-or-search test as the input bar, but for the centre box's iv_search
        // button.
        inputText.addTextChangedListener(new BaseListener.BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (TextUtils.isEmpty(s)) {
                    setCenterEditAcionIcon(false);
                } else {
                    String input = s.toString();
                    if (input.startsWith("http://") || input.startsWith("https://")) {
                        setCenterEditAcionIcon(true);
                    } else if (Patterns.WEB_URL.matcher(input).matches()) {
                        setCenterEditAcionIcon(true);
                    } else {
                        setCenterEditAcionIcon(false);
                    }
                }
            }
        });

        inputText.setOnEditorActionListener(new OnEditorActionDone() {
            @Override
            protected boolean actionDone(TextView v, int actionId, KeyEvent event, String text) {
                if (!TextUtils.isEmpty(text)) {
                    if (text.startsWith("http://") || text.startsWith("https://")) {
                        getCurrTabWeb().loadUrl(text);
                    } else if (Patterns.WEB_URL.matcher(text).matches()) {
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
                // The keyboard is hidden whether or not anything was loaded.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the editor action unconsumed, so the widget's default
                // handling still runs.
                return false;

            }
        });

        // Same view as inputText. A picked suggestion is loaded first and the keyboard hidden
        // afterwards.
        AutoCompleteTextView edi = emptyPageView.findViewById(R.id.input);
        edi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickSuggestItem(parent, view, position, id);
                hideSoftInput(emptyPageView.findViewById(R.id.input));
            }
        });

        emptyPageView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText tv = emptyPageView.findViewById(R.id.input);
                // Null text counts as empty and the text is trimmed, so a field holding only
                // spaces does nothing and the keyboard stays up, since hiding happens only inside
                // the non-empty branch.
                String text = tv.getText() == null ? "" : tv.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (text.startsWith("http://") || text.startsWith("https://")) {
                        getCurrTabWeb().loadUrl(text);
                    } else if (Patterns.WEB_URL.matcher(text).matches()) {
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
                }

            }
        });
    }

    /**
     * Both branches set the rotation because the same ImageView toggles between icons. Without the
     * reset to 0, the search icon would show upside down after a URL had been typed.
     */
    protected void setInputBarEditAcionIcon(boolean isUrl) {
        if (isUrl) {
            SvgUtils.setImageSvgDrawable((ImageView) inputBar.getBtnDone(), picArrow);
            ((ImageView) inputBar.getBtnDone()).setRotation(180);
        } else {
            ((ImageView) inputBar.getBtnDone()).setRotation(0);
            ((ImageView) inputBar.getBtnDone()).setImageResource(R.drawable.icon_search);
        }
    }

    /**
     * Same toggle as setInputBarEditAcionIcon, applied to the centre box's iv_search view, which
     * is looked up again on each call.
     */
    protected void setCenterEditAcionIcon(boolean isUrl){
        if (isUrl) {
            SvgUtils.setImageSvgDrawable(((ImageView) emptyPageView.findViewById(R.id.iv_search)), picArrow);
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setRotation(180);
        } else {
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setRotation(0);
            ((ImageView) emptyPageView.findViewById(R.id.iv_search)).setImageResource(R.drawable.icon_search);
        }
    }



    /**
     * Each suggestion row carries a URL in tv_subtitle and a word in tv_title. A non-empty
     * subtitle wins and is loaded; otherwise a non-empty title is searched; if both are empty,
     * nothing happens.
     */
    protected void clickSuggestItem(AdapterView<?> parent, View view, int position, long id) {
        TextView tv1 = view.findViewById(R.id.tv_title);
        TextView tv2 = view.findViewById(R.id.tv_subtitle);

        String url = null;
        if (tv2.getText() != null) {
            url = tv2.getText().toString();
        }
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
            return;
        }

        String word = null;
        if (tv1.getText() != null) {
            word = tv1.getText().toString();
        }
        if (!TextUtils.isEmpty(word)) {
            doSearch(word);
        }
    }

    /**
     * The word is written to storage on a new background thread so the write does not block the
     * UI, and the search page is loaded straight away without waiting for it.
     */
    private void doSearch(String word) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstances(mContext).getStorageManager(mContext).recordSearchWord(word);
            }
        }).start();


        // For example, an engine prefix ending in "q=" and the word "a b" give a URL ending in
        // "q=a%20b".
        String engine = AppSettings.getSearchEngineUrl(mContext);
        // The encoded word is appended to the engine URL, so the engine URL must end where the
        // query text belongs.
        String url = engine + Uri.encode(word);

        loadUrl(url);
    }

    /**
     * 加载网页
     */
    private void loadUrl(String url) {
        // With no current tab the URL is dropped without any message.
        TabWebFragment web = getCurrTabWeb();
        if (web != null) {
            web.loadUrl(url);
        }
    }

    /**
     * Data list of the feed adapter; it starts empty, and the recommendation header sits above it.
     */
    private List<MultiItemEntity> mFeedList = new ArrayList<>();

    protected void initFeedWeb(){

        feedRv = (RecyclerView) findViewById(R.id.feed);
        ((DefaultItemAnimator)feedRv.getItemAnimator()).setSupportsChangeAnimations(false);
        // Two spans per row. getSpanSize returns 1 for a half-width cell and 2 for a full-width
        // one, and the header's own view type falls through to full width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemType = mFeedNewAdapter.getItemViewType(position);
                // view types 102 and 105 take half a row
                if (itemType == 102 ||
                        itemType == 105) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        feedRv.setLayoutManager(gridLayoutManager);

        mFeedNewAdapter = new HomeFeedNewAdapter(mFeedList, mContext);
        feedRv.setAdapter(mFeedNewAdapter);
        // Fires getNew when the feed is scrolled to its end; CustomLoadMoreView supplies the
        // footer shown while more items load.
        mFeedNewAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                              @Override
                                              public void onLoadMoreRequested() {
                                                  getNew();
                                              }
                                          }, feedRv
        );

        mFeedNewAdapter.setLoadMoreView(new CustomLoadMoreView());

        mFeedNewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position > 0) {
                    MultiItemEntity newsItem = mFeedNewAdapter.getItem(position);
                }

            }
        });

        // The header is inflated without a parent and attached later through addHeaderView.
        View headView = View.inflate(mContext, R.layout.header_index_feed_new, null);
        RecyclerView headContent = headView.findViewById(R.id.headContent);

        recommendIndicator = (PageIndicatorView) headView.findViewById(R.id.recommendIndicator);

        // Each page holds 2 × 5 = 10 tiles. For example, 13 tiles including the add tile make 2
        // pages, so the indicator count becomes 2.
        int rows = 2;
        int column = 5;
        // orientation 1: horizontal paging
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(rows, column, 1);
        headContent.setLayoutManager(layoutManager);
        layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {
                recommendIndicator.setCount(pageSize);
                // Selects the first dot only when the indicator has no selection yet, so a resize
                // keeps the current page.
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
        // Makes a fling stop on page boundaries instead of part-way through a page.
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        pageSnapHelper.attachToRecyclerView(headContent);

        // The adapter is built on mRecommentItemList, so later edits to that list appear after a
        // notify call.
        mRecommendAdapter = new RecommendAdapter1(mRecommentItemList, mContext);
        headContent.setAdapter(mRecommendAdapter);

        mRecommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendAdapter.RecommentItem newsItem = mRecommendAdapter.getItem(position);
                // The "add" tile opens the edit screen with request code 1, which onActivityResult
                // matches. A URL starting with "activity:" names an internal screen, and only
                // "history" is handled; for example, "activity:history" opens HistoryActivity. Any
                // other non-empty URL loads in the current tab.
                if ("add".equals(newsItem.getName())) {
                    Intent i = new Intent(mContext, EditRecommentActivity.class);
                    startActivityForResult(i, 1);
                } else if (!TextUtils.isEmpty(newsItem.getUrl()) && newsItem.getUrl().startsWith("activity:")) {
                    if ("history".equals(newsItem.getUrl().replace("activity:", ""))) {
                        HistoryActivity.startForResult(BrowserFeedNewActivity.this);
                    }
                } else {
                    if (!TextUtils.isEmpty(newsItem.getUrl())) {
                        loadUrl(newsItem.getUrl());
                    }
                }
            }
        });

        mRecommendAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Builds the popup for this tile and shows it at the tile's window coordinates,
                // using feedRv as the anchor. Returning true consumes the long press so the click
                // handler does not also run.
                initPopFavorite(mRecommendAdapter.getItem(position), position);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                mPopFavorite.showEverywhere(feedRv, location[0], location[1]);

                return true;
            }
        });

        // The header is added once its grid is set up, and the tile request is sent last.
        mFeedNewAdapter.addHeaderView(headView);

        getRecomment();


    }


    /**
     * System items are always marked selected and kept in server order. Non-system items are
     * appended to CacheStatic.noSysRecommentList and are shown only if their name appears in the
     * saved SP_SYSRECOMMEND JSON, in the saved order. For example, server items [A system, B, C]
     * with a saved list of [C] give [A, C, add].
     */
    private List<RecommendAdapter.RecommentItem> getDefRecomment(List<RecommendAdapter.RecommentItem> list) {
        List<RecommendAdapter.RecommentItem> sysList = new ArrayList<>();
        List<RecommendAdapter.RecommentItem> cusList = new ArrayList<>();
        for (RecommendAdapter.RecommentItem item : list) {
            if (item.isSystem()) {
                item.setSel(true);
                sysList.add(item);
            } else {
                CacheStatic.noSysRecommentList.add(item);
            }
        }

        String webListNoSysRecommentJson = (String) SPUtils.get(mContext, "SP_SYSRECOMMEND", "");
        if (!TextUtils.isEmpty(webListNoSysRecommentJson)) {
            List<RecommendAdapter.RecommentItem> cacheData = JSON.parseArray(webListNoSysRecommentJson, RecommendAdapter.RecommentItem.class);
            for (RecommendAdapter.RecommentItem item : cacheData) {
                if (!item.isSystem()) {
                    for (RecommendAdapter.RecommentItem newitem : list) {
                        if (item.getName().equals(newitem.getName())) {
                            newitem.setSel(true);
                            cusList.add(newitem);
                        }
                    }
                }
            }
        }
        // Both shared lists are replaced rather than appended to, so the edit screen and
        // onActivityResult see exactly this split.
        CacheStatic.customRecommentList.clear();
        CacheStatic.customRecommentList.addAll(cusList);

        CacheStatic.sysRecommentList.clear();
        CacheStatic.sysRecommentList.addAll(sysList);

        List<RecommendAdapter.RecommentItem> result = new ArrayList<>();
        result.addAll(sysList);
        result.addAll(cusList);
        // Final order is system tiles, then custom tiles, then the add tile.
        addAddICon(result);
        return result;
    }


    /**
     * Appends the "add" tile only when the list is empty or does not already end with one. This
     * keeps rebuilds from adding a second one; an empty list gets just the add tile.
     */
    private void addAddICon(List<RecommendAdapter.RecommentItem> list) {
        if (list.isEmpty() || !"add".equals(list.get(list.size() - 1).getName())) {
            RecommendAdapter.RecommentItem addItem = new RecommendAdapter.RecommentItem();
            addItem.setName("add");
            list.add(addItem);
        }
    }


    /**
     * The first two labels are always offered, and the third, which deletes the link, only for
     * non-system tiles. The handler below tells the actions apart by label text, so each label
     * must match the string compared there.
     */
    private void initPopFavorite(final RecommendAdapter.RecommentItem web, final int pos) {
        List<String> list = new ArrayList<>();
        list.add("新窗口打开");
        list.add("编辑");

        if (web.isSystem()) {
        } else {
            list.add("删除链接");
        }

        mPopFavorite = ListPopup.create()
                .setContext(BrowserFeedNewActivity.this)
                .setContentView(R.layout.popup_list).setLayoutId(R.layout.item_popup_text)
                .setData(list).setWidth(SizeUtils.dip2px(mContext, 120)).setFocusAndOutsideEnable(true)
                .setOnItemClickListener(new ListPopup.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, String text) {
                        if ("删除链接".equals(text)) {
                            // Removes the tile from the shared custom list, saves it through
                            // updateCustomRecomment, and removes position pos from the tile list.
                            // pos is the position captured when the popup was built.
                            CacheStatic.customRecommentList.remove(web);
                            CacheStatic.updateCustomRecomment(mContext);
                            mRecommentItemList.remove(pos);
                            mRecommendAdapter.notifyItemRemoved(pos);

                        } else if ("新窗口打开".equals(text)) {

                            // "activity:" URLs are handled as on a tile click; any other URL is
                            // passed to createWeb.
                            if (web.getUrl().startsWith("activity:")) {
                                if ("history".equals(web.getUrl().replace("activity:", ""))) {
                                    HistoryActivity.startForResult((Activity) mContext);
                                }
                            } else {
                                createWeb(web.getUrl());
                            }

                        } else if ("编辑".equals(text)) {
                            // Opens the same edit screen with request code 1 as the add tile, so
                            // its result also rebuilds the tiles.
                            Intent i = new Intent(mContext, EditRecommentActivity.class);
                            startActivityForResult(i, 1);
                        }
                    }
                }).apply();

        mPopFavorite.setOnRealWHAlreadyListener(new BasePopup.OnRealWHAlreadyListener() {
            @Override
            public void onRealWHAlready(BasePopup basePopup, int popWidth, int popHeight, int anchorViewWidth, int anchorViewHeight) {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // For example, a 1080 px screen, a 360 px popup and 30 dp at 90 px give (1080 −
                // 360) / 2 − 90 = 270, applied as an offset of −270.
                int offsetX = (screenWidth - popWidth) / 2 - SizeUtils.dip2px(mContext, 30);

                mPopFavorite.setOffsetX(-offsetX);
            }
        });


    }


    private void getRecomment() {
        String recommendUrl = "https://api.browser.example/api/RecommendSwitch/itemList";
        Net.netCommonDefault(mContext, recommendUrl, null, new Net.SimpleCallback() {
            @Override
            public void callback(BaseResult result) {
                // Only visible items that have a logo become tiles. An empty response, or a failed
                // request (its data is the error text), leaves the current tiles unchanged.
                if (result.getCode() == Net.OK && !TextUtils.isEmpty(result.getData())) {
                    // The response data is parsed as a JSON array of RecommentItem.
                    List<RecommendAdapter.RecommentItem> deflist = JSON.parseArray(result.getData(), RecommendAdapter.RecommentItem.class);
                    List<RecommendAdapter.RecommentItem> list = new ArrayList<>();
                    for (RecommendAdapter.RecommentItem item : deflist) {
                        if (item.isVisibility() && !TextUtils.isEmpty(item.getLogo_url())) {
                            list.add(item);
                        }
                    }

                    // The filtered server list goes through getDefRecomment, which merges it with
                    // the saved custom selection and adds the add tile before the adapter shows
                    // it.
                    mRecommendAdapter.replaceData(getDefRecomment(list));

                }
            }
        });
    }

    private void getNew() {
        // Called from the feed's load-more listener; asks UCDataSourceHelper for the default news,
        // and the reply arrives as a UCBaseResult.
        UCDataSourceHelper.getNewsDefault(mContext, new UCDataSourceHelper.UCCallback() {
            @Override
            public void callback(UCBaseResult result) {
                result.getStatus();
            }
        });
    }


    protected void initGestureView(){
        browserRelativeLayout = findViewById(R.id.gesture_view);
        // A right slide along the bottom goes forward, a left slide goes back (with the blank-page
        // check in goBack), and a drop from the edge reloads.
        browserRelativeLayout.setCustomGestureListener(new BrowserRelativeLayout.CustomGestureListener() {
            @Override
            public void onBottomSlideRight() {
                mBrowserHelper.goForward();
            }

            @Override
            public void onBottomSlideLeft() {
                goBack();

            }

            @Override
            public void onDropEdgeRefresh() {
                mBrowserHelper.reload();
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        // Returns a view id, not a layout resource: the container that BrowserActivity uses for
        // web content.
        return R.id.web_content;
    }


    /**
     * Returns false when there is no current tab.
     */
    boolean canGoforward(){
        TabWebFragment tabWebFragment = getCurrTabWeb();
        if (tabWebFragment != null) {
            return tabWebFragment.canGoForward();
        }
        return false;
    }

    /**
     * Goes back through the helper, then checks the current tab. If it can go back no further and
     * is showing the bundled blank page asset, aboutBlankVisibility(true) is called, but only when
     * the empty page is not already visible.
     */
    void goBack(){
        mBrowserHelper.goBack();
        TabWebFragment tabWebFragment = getCurrTabWeb();
        if(tabWebFragment!=null){
            if(!tabWebFragment.canGoBack()){
                if("file:///android_asset/html/about_blank.html".equals(tabWebFragment.getWebUrl())){
                    if (emptyPageView.getVisibility() != View.VISIBLE) {
                        aboutBlankVisibility(true);
                    }
                }
            }
        }

    }


    @Override
    public void aboutBlankVisibility(boolean show) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 rebuilds the tiles. They are rebuilt from the
        // shared system and custom lists in that order, with the add tile last, followed by a full
        // refresh; any other result leaves the tiles unchanged.
        if(requestCode==1){
            if(resultCode==1){
                mRecommentItemList.clear();
                mRecommentItemList.addAll(CacheStatic.sysRecommentList);
                mRecommentItemList.addAll(CacheStatic.customRecommentList);
                addAddICon(mRecommentItemList);

                mRecommendAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void setWebTitle(String title) {
        // Each title or URL change also refreshes the tool bar: back state comes from
        // mBrowserHelper and forward state from the current tab.
        inputBar.setWebTitle(title);
        webToolBar.setCanBack(mBrowserHelper.canGoback());
        webToolBar.setCanForward(canGoforward());
    }

    @Override
    public void setWebUrl(String url) {
        inputBar.setUrl(url);
        webToolBar.setCanBack(mBrowserHelper.canGoback());
        webToolBar.setCanForward(canGoforward());
    }

    @Override
    public void setWebFavicon(Bitmap icon) {
        // The favicon bitmap is passed straight to the input bar.
        inputBar.setWebIcon(icon);
    }
}
