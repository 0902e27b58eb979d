/*
 * Searches a remote endpoint for commodities matching a title and an optional short link, lists
 * the results, and opens a chosen item's coupon share URL in an embedded WebView that the user
 * cannot touch. The first onResume checks which shopping apps are installed and starts the first
 * search. After that, typed queries, the retry button and the broadcast-driven dialog all go
 * through searchCommodity, which runs one SearchAsyncTask at a time and fills the adapter. Tapping
 * a row, or a single exact-title match, calls clickCommodityItem. The WebViewClient then passes
 * each navigation to lookup, which records an app-link URL in applink and later launches it.
 * mTitle, mShortLink, applink, the two install flags and searchTask are shared by all these paths,
 * and every UI change from callbacks is posted through handler.
 */
package com.belnenex.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.drawable.StrokeDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.NumberFormatUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.utils.ToastUtils;
import com.base.views.DataStateView;
import com.base.views.input.edittext.EditTextLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.common.dialog.CommonDialogFragment;
import com.common.dialog.DialogViewDelegate;
import com.gm.webview.run.WebViewGmApi;
import com.gm.webview.util.DownloadHelper;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebViewClient;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.browser.SdAgentWebSettings;
import com.belnenex.browser.ctrl.UrlGet;
import com.belnenex.browser.ui.OnEditorActionDone;
import com.belnenex.browser.ui.SdAgentWebUIController;
import com.belnenex.browser.utils.Utils;
import com.belnenex.mall.CommodityBean;
import com.belnenex.mall.CouponBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityActivity extends BaseActivity {

    /**
     * Log tag used by every DebugLog call in this activity.
     */
    private final String TAG = "搜索商品";

    /**
     * The extras are stored under "title" and "link", which onCreate reads back into mTitle and
     * mShortLink; the search itself waits for the first onResume.
     */
    public static void start(Context pContext, String title, String shortlink) {
        Intent starter = new Intent(pContext ,CommodityActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("link", shortlink);
        pContext.startActivity(starter);
    }

    @Override
    protected boolean isLightStatus() {
        return true;
    }

    /**
     * The current search term: searchCommodity overwrites it, and the adapter and onPostExecute
     * compare item names against it for highlighting and auto-opening.
     */
    String mTitle;
    /**
     * The short link is sent only with searches from start, retry or the dialog; typed searches
     * set it to null.
     */
    String mShortLink;
    RequestManager glide;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity);
        mTitle = getIntent().getStringExtra("title");
        mShortLink = getIntent().getStringExtra("link");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarCustomView(R.layout.simple_edit_layout);

        // Must be created before initView, because the adapter's bind callback loads thumbnails
        // through it.
        glide = Glide.with(this);
        // initView builds the WebView first, so commodityInfoView and closeWeb exist before any
        // search or item click can touch them.
        initView();

        // Only the find action is acted on; it reads the "shortlink" extra, not "link" as start
        // uses, and asks the user before searching.
        registLocalBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    String action = intent.getAction();
                    if ("action.find.commodity".equals(action)) {
                        String title = intent.getStringExtra("title");
                        String link = intent.getStringExtra("shortlink");
                        showCommodityDialog(title, link);
                    }
                }
            }
        }, "action.reset.preference", "action.find.commodity");

    }

    /**
     * commodityStateView covers the result list, while detailStateView shows loading over the item
     * detail web page.
     */
    DataStateView commodityStateView;
    DataStateView detailStateView;
    RecyclerView commodityRecyclerView;
    RvCommonAdapter<CommodityBean> commodityAdapter;
    View commodityInfoView;
    FrameLayout webContainer;
    View closeWeb;
    void initView() {

        initWeb();

        commodityStateView = findViewById(R.id.state_view);
        commodityStateView.setLoadText("正在搜索");
        detailStateView = findViewById(R.id.detail_state_view);
        detailStateView.setLoadText("加载商品");

        // Retry repeats the last search with the stored title and short link, and does nothing
        // when no title has been set.
        commodityStateView.setRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mTitle)) {
                    searchCommodity(mTitle, mShortLink);
                }
            }
        });
        commodityRecyclerView = findViewById(R.id.recyclerview);
        commodityRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        commodityAdapter = new RvCommonAdapter<CommodityBean>(this, commodityRecyclerView, R.layout.item_commodity_layout) {
            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder viewHolder, int position, int viewType) {
                CommodityBean commodity = getItem(position);
                // Every item must carry a coupon, because its value is read below without a null
                // check.
                CouponBean coupon= commodity.getCoupon();

                BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;

                // Clearing first cancels any load still pending for this recycled view, so a late
                // image from an earlier row cannot replace this row's thumbnail.
                glide.clear(baseViewHolder.findImage(R.id.iv_commodity_thumb));
                glide.load(commodity.getPicUrl())
                        .into(baseViewHolder.findImage(R.id.iv_commodity_thumb));

                baseViewHolder.findText(R.id.tv_commodity_name).setText(commodity.getName());
                baseViewHolder.findText(R.id.tv_store_name).setText(commodity.getStoreName());

                baseViewHolder.findText(R.id.tv_after_price).setText("券后价 ¥" + commodity.getAfterPrice());
                baseViewHolder.findText(R.id.tv_coupon_value).setText(NumberFormatUtils.setDecimalNumber(coupon.getValue(), 0, 2) + "元券");
                String yuanjia = "原价";
                // Platform codes 1 and 2 pick the label shown before the original price; any other
                // code keeps the default label and is only logged.
                if(commodity.getPlatform() == 1) {
                    yuanjia = "淘宝";
                } else if(commodity.getPlatform() == 2) {
                    yuanjia = "天猫";
                } else {
                    DebugLog.i(TAG, "未知平台 " + commodity.getPlatform());
                }
                baseViewHolder.findText(R.id.tv_original_price).setText( yuanjia + " ¥" + commodity.getOriginalPrice());

                // Only row 0 is outlined, and only when its name equals mTitle exactly. With
                // mTitle "A" and a first item named "A", it gets a 1.5dp accent stroke with 6dp
                // corners. The else branch is needed because holders are recycled and would
                // otherwise keep a stroke from an earlier bind.
                if(position == 0 && commodity.getName().equals(mTitle)) {
                    baseViewHolder.itemView.setBackground(new StrokeDrawable(ResourceUtil.getColorAccent(mContext), SizeUtils.dip2px(mContext, 1.5f))
                        .setRadius(SizeUtils.dip2px(mContext, 6)));
                } else {
                    baseViewHolder.itemView.setBackground(null);
                }
            }
        };
        commodityAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                CommodityBean commodity = commodityAdapter.getDataItem(pos);
                clickCommodityItem(commodity);
            }
        });
        commodityRecyclerView.setAdapter(commodityAdapter);

    }

    /**
     * Shows the detail overlay and resumes the web lifecycle, which the close button pauses.
     * applink is reset so a link recorded for the previous item cannot be launched for this one.
     * The overlay stays in loading state until onPageFinished or lookup hides it.
     */
    void clickCommodityItem(CommodityBean commodity) {
        // 查询商品信息
        commodityInfoView.setVisibility(View.VISIBLE);
        agentWeb.getWebCreator().getWebView().setEnabled(false);
        agentWeb.getWebLifeCycle().onResume();
        applink = null;
        agentWeb.getUrlLoader().loadUrl(commodity.getCoupon().getCouponShareUrl());
        detailStateView.setLoading();
        DebugLog.i(TAG, "点击商品 " + commodity.getPlatform());
    }

    AgentWeb agentWeb;
    void initWeb() {
        commodityInfoView = findViewById(R.id.web_commodity);
        webContainer = findViewById(R.id.web_container);
        closeWeb = findViewById(R.id.close_commodity);
        closeWeb.setBackground(new RoundDrawable(Color.WHITE, 0x99000000, true));
        SvgUtils.setImageSvgDrawable(mContext, (ImageView) closeWeb,
                R.raw.ic_arrow_left, Color.rgb(43, 47, 52), Color.WHITE,
                SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        AgentWeb.AgentBuilder agentBuilder = AgentWeb.with(this);
        // Returning true consumes every touch, so the page can only move through its own
        // redirects, which shouldOverrideUrlLoading intercepts.
        WebView webView = new WebView(this);
        // 屏蔽商品详情页的触摸
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A new random value for each activity instance is handed to the script interface together
        // with the application's script store.
        String random = UUID.randomUUID().toString();
        // The web view fills webContainer, since -1 is MATCH_PARENT for both dimensions.
        AgentWeb.PreAgentWeb preAgentWeb = agentBuilder
            .setAgentWebParent((ViewGroup) webContainer, new ViewGroup.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .setAgentWebWebSettings(new SdAgentWebSettings())
            .setAgentWebUIController(new SdAgentWebUIController())
            .addJavascriptInterface("WebViewGM", new WebViewGmApi(webView, MyApplication.getInstances(this).getScriptStore(), random))
            .setWebViewClient(new com.just.agentweb.WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // handler belongs to the thread that built the activity, so hiding the loading
                    // view is posted there rather than done inside the client callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            detailStateView.hideAll();
                        }
                    });
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // With callOut false, lookup returns false in every case and only records an
                    // app-link URL, so the next check decides. For example, a redirect to an
                    // app-link URL stores it, and the next block then launches it and blocks the
                    // navigation. Once applink is set, any later navigation also triggers the
                    // launch instead of loading.
                    if(lookup(url, false)) {
                        return true;
                    }
                    if(!TextUtils.isEmpty(applink)) {
                        lookup(applink, true);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Below API 21 the URL is not read, so nothing new is recorded here and only
                    // an applink already stored can be launched.
                    if(Build.VERSION.SDK_INT >= 21) {
                        String url = request.getUrl().toString();
                        DebugLog.i(TAG, "shouldOverrideUrlLoading url: " + url);
                        if (lookup(url, false)) return true;
                    }
                    if(!TextUtils.isEmpty(applink)) {
                        lookup(applink, true);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }

            })
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .setWebView(webView)
            .createAgentWeb()
            .ready();
        agentWeb = preAgentWeb.get();
        // Pausing, loading about:blank and clearing history leave no page running or reachable
        // once the overlay is hidden. searchCommodity and onBackPressed reuse this listener
        // through performClick.
        closeWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agentWeb.getWebLifeCycle().onPause();
                agentWeb.getWebCreator().getWebView().loadUrl("about:blank");
                agentWeb.getWebCreator().getWebView().clearHistory();
                commodityInfoView.setVisibility(View.GONE);
                detailStateView.hideAll();
            }
        });
    }

    /**
     * The last app-link URL seen in the current detail page; it stays null until one of the two
     * link schemes is seen.
     */
    String applink;
    /**
     * Returns true only when callOut is set, the matching app was found installed and the URI
     * parsed, meaning a launch was queued. Every other case returns false. URLs of other schemes
     * leave applink unchanged.
     */
    boolean lookup(String url, boolean callOut) {
        if(!url.startsWith("tbopen://") && !url.startsWith("tmall://")) {
            return false;
        }

        // The URL is recorded before the callOut check, so a plain lookup still keeps it for a
        // later launch.
        applink = url;
        if(!callOut) {
            return false;
        }

        boolean hasInstall = false;

        String name = "";
        if(url.startsWith("tmall://")) { // 天猫
            hasInstall = tmallInstalled;
            name = "天猫";
        } else if(url.startsWith("tbopen://")) { // 淘宝
            hasInstall = taobaoInstalled;
            name = "淘宝";
        }
        // The install flags come from the first onResume, so an app installed after that is not
        // seen until the activity is created again.
        if(!hasInstall) {
            final String s = name;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    detailStateView.hideAll();
                    ToastUtils.custom(mContext, "请先安装 \"" + s + "\"");
                }
            });
            return false;
        }
        try {
            boolean result = false;
            // setComponent(null) and setSelector(null) drop any explicit target the URI carries,
            // and the BROWSABLE category limits delivery to activities that accept links from a
            // browser.
            final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // The launch and the toasts are posted to handler so they run on that thread after the
            // WebView callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.i(TAG, "唤起app " + url);
                    if(BuildConfig.isDebug) {
                        if(url.startsWith("tmall://")) {
                            ToastUtils.custom(mContext, "跳转 " + "天猫");
                        } else if(url.startsWith("tbopen://")) {
                            ToastUtils.custom(mContext, "跳转 " + "淘宝");
                        }
                    }
                    // With request code -1 no result is expected; startActivityIfNeeded does not
                    // launch when this activity would itself be the best match.
                    startActivityIfNeeded(intent, -1);
                    detailStateView.hideAll();
                }
            });
            // true here means the launch was queued, not that another app actually opened.
            result = true;
            return result;
        } catch (Exception e1) {
            final String s1 = name;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    detailStateView.hideAll();
                    ToastUtils.custom(mContext, "请先安装 \"" + s1 + "\"");
                }
            });
            return false;
        }
    }

    @Override
    protected void onSetActionBarCustomView(View pCustomView) {
        super.onSetActionBarCustomView(pCustomView);

        // inputSearch is assigned here; searchCommodity reads it, so this must have run before the
        // first search in onResume.
        inputSearch = pCustomView.findViewById(R.id.input_search);

        if(!TextUtils.isEmpty(mTitle)) {
            inputSearch.setText(mTitle);
        }
        inputSearch.getEditText().setSelectAllOnFocus(true);
        inputSearch.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        inputSearch.setInsideLabelIcon(SvgUtils.getSvgDrawable(mContext, R.raw.icon_search, Color.TRANSPARENT, Color.TRANSPARENT,
                SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 16)));
        inputSearch.setCleanIcon(SvgUtils.getSvgDrawable(mContext, R.raw.icon_remove, Color.TRANSPARENT, Color.TRANSPARENT,
                SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 16)), true);
        // Both the done and search keys drop the stored short link, because a typed query no
        // longer matches it, and search the typed text.
        inputSearch.setOnEditorActionListener(new OnEditorActionDone() {
            @Override
            protected boolean actionDone(TextView pTextView, int i, KeyEvent keyEvent, String text) {
                mShortLink = null;
                searchCommodity(text, null);
                return true;
            }

            @Override
            protected boolean actionSearch(TextView pTextView, int i, KeyEvent keyEvent, String text) {
                mShortLink = null;
                searchCommodity(text, null);
                return true;
            }
        });

    }

    EditTextLayout inputSearch;

    @Override
    protected void onResume() {
        super.onResume();
        // The created flag makes this block run once per activity instance. The install flags are
        // therefore filled in before the first search, whose results and lookup launches depend on
        // them.
        if(!created){
            created = true;
            taobaoInstalled = Utils.isAppInstalled(this, "com.taobao.taobao");
            tmallInstalled = Utils.isAppInstalled(this, "com.tmall.wireless");
            if(!TextUtils.isEmpty(mTitle)) {
                searchCommodity(mTitle, mShortLink);
            }
        }
    }

    boolean created;

    boolean taobaoInstalled = false;
    boolean tmallInstalled = false;

    /**
     * Stopping the task sets isStop, so a result delivered after destruction does not update the
     * views. agentWeb is built in onCreate, so it is not null here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(searchTask != null) {
            searchTask.stop();
        }

        agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the detail overlay is open, Back closes it instead of leaving the activity.
        if(commodityInfoView.getVisibility() == View.VISIBLE) {
            closeWeb.performClick();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Holds only the latest search; searchCommodity stops it before starting a new one.
     */
    SearchAsyncTask searchTask;

    /**
     * Created during construction of the activity, so it posts to the main looper.
     */
    Handler handler = new Handler();
    class SearchAsyncTask extends AsyncTask<String, String, List<CommodityBean>> {

        boolean isStop = false;
        boolean isError = false;
        String errMsg = null;

        /**
         * cancel(true) may interrupt the background download, and isStop is an extra guard checked
         * by the UI callbacks in case a result still arrives.
         */
        public void stop() {
            cancel(true);
            isStop = true;
        }

        public boolean isStop() {
            return isStop;
        }

        /**
         * Called from the background thread; onPostExecute reads isError and errMsg only after
         * doInBackground has returned.
         */
        public void setError(String pErrMsg) {
            isError = true;
            errMsg = pErrMsg;
        }

        public boolean isError() {
            return isError;
        }

        public String getErrMsg() {
            return errMsg;
        }

        @Override
        protected List<CommodityBean> doInBackground(String... pStrings) {
            return null;
        }

    }

    /**
     * An empty title is ignored and leaves the current list unchanged. mTitle is updated before
     * the task starts so that highlighting and auto-opening compare against the new query. Any
     * open detail page is closed and the keyboard hidden before the request URL is built.
     */
    void searchCommodity(final String title, final String shorlink) {
        if(TextUtils.isEmpty(title)) {
            return ;
        }
        mTitle = title;
        if(searchTask != null) {
            searchTask.stop();
        }

        // 关闭商品详情
        if(commodityInfoView.getVisibility() == View.VISIBLE) {
            closeWeb.performClick();
        }


        inputSearch.getEditText().clearFocus();
        hideSoftInput(inputSearch.getEditText());

        String searchUrl = UrlGet.searchCommodityUrl(title, shorlink);
        searchTask = new SearchAsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                commodityStateView.setLoading();
            }

            @Override
            protected List<CommodityBean> doInBackground(String... pStrings) {
                // The only parameter is the search URL passed to executeOnExecutor below.
                String url = pStrings[0];
                String json = DownloadHelper.loadStringData(url);

                // There are four outcomes. Code 200 with a list returns it, possibly empty. Code
                // 200 with a null list returns null with no error and shows the empty state.
                // Another code uses the server's msg as the error. An empty body or a missing key
                // also records an error, through the else branch or JSONException.
                if(!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        if(code == 200) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            if(!dataJson.isNull("list")) {
                                List<CommodityBean> listData = new ArrayList<>();
                                JSONArray jsonArray = dataJson.getJSONArray("list");
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject commodityJson = jsonArray.optJSONObject(i);
                                    // Each element is converted by CommodityBean; optJSONObject
                                    // yields null for an element that is not an object.
                                    CommodityBean commodity = CommodityBean.jsonToCommodity(commodityJson);
                                    if(!tmallInstalled && commodity.getPlatform() == 2) {
                                        DebugLog.i(TAG, "未安装天猫，过滤 " + commodity.getName());
                                    }
                                    if(!taobaoInstalled && commodity.getPlatform() == 1) {
                                        DebugLog.i(TAG, "未安装淘宝，过滤 " + commodity.getName());
                                    }
                                    listData.add(commodity);
                                }
                                return listData;
                            }
                        } else {
                            String msg = jsonObject.getString("msg");
                            setError(msg);
                        }
                    } catch (JSONException e) {
                        setError("网络异常!");
                    }
                } else {
                    setError("网络异常");
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                if(!isStop()) {
                    ToastUtils.custom(mContext, values[0]);
                }
            }

            @Override
            protected void onPostExecute(List<CommodityBean> pDataResult) {
                super.onPostExecute(pDataResult);

                // Results for a stopped task are dropped. An error takes precedence over data. An
                // empty list clears the adapter without setting an empty-state message. null shows
                // the empty-search text. The loading view is hidden in every remaining case.
                if(!isStop()) {
                    if(isError) {
                        commodityStateView.setError(-1, getErrMsg());
                    } else if(pDataResult != null) {
                        commodityAdapter.setData(pDataResult);
                        if(pDataResult.size() > 0) {
                            commodityRecyclerView.scrollToPosition(0);
                            // 只有一个且名称相同时，直接跳转点击
                            if(pDataResult.size() == 1 && pDataResult.get(0).getName().equals(mTitle)) {
                                clickCommodityItem(pDataResult.get(0));
                            }
                        }
                    } else {
                        commodityStateView.setEmptyData(ResourceUtil.getString(mContext, R.string.empty_search_commodity));
                    }
                    commodityStateView.setViewVisibility(commodityStateView.getLoadingView(), View.GONE);
                }
            }
        };
        // The thread-pool executor lets the new task start even if a stopped one has not finished;
        // the isStop check keeps the older result out of the views.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchUrl);
    }

    /**
     * Shown for the find broadcast. The dialog appears even when title is empty, but then its
     * positive button does nothing.
     */
    void showCommodityDialog(final String title,final String link) {
        CommonDialogFragment.Builder askBuilder = new CommonDialogFragment.Builder();
        askBuilder.setLayout(R.layout.dlg_ask_on_find_commodity)
            .setTransparentBackground()
            .setPositiveText("查询", null)
            .setViewDelegate(new DialogViewDelegate() {
                @Override
                public void initialization() {
                    // The dialog body gets a white background with rounded corners, using a radius
                    // of 8sp converted to pixels.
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
                    // The search box, mShortLink and mTitle are set before searching, so retry and
                    // highlighting use the dialog's title and link.
                    if (!TextUtils.isEmpty(title)) {
                        inputSearch.setText(title);
                        mShortLink = link;
                        mTitle = title;
                        searchCommodity(mTitle, mShortLink);
                    }
                }
            });
        showMyDialogFragment(askBuilder.create(), "search_commodity");
    }

}
