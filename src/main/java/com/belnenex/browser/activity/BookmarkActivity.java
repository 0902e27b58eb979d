/*
 * Shows the saved bookmarks in a list and lets the user search them, open one, delete it or pin it
 * to the browser home page. Setup happens once in onStart: an RvListHelper loads rows from
 * BookmarkDataSource into adapter, and filter() fills a second list, searchListView with
 * searchAdapter, with matches copied from adapter's rows. Only one of the two lists is visible at
 * a time, and filter() and onBackPressed switch between them. Tapping a row in either list ends
 * the activity with RESULT_OK and the row's URL under the "url" extra. A long press opens mRvPop,
 * whose actions apply to the row stored in longClickIndex.
 */
package com.belnenex.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.base.activity.BaseActivity;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.DeviceUtils;
import com.base.utils.SizeUtils;
import com.base.utils.ToastUtils;
import com.base.utils.UMengUtils;
import com.base.views.actionbar.CommonToolBar;
import com.base.views.input.edittext.EditTextLayout;
import com.common.popup.BasePopup;
import com.common.popup.ListPopup;
import com.zenretec.listhelper.data.DataRequest;
import com.zenretec.listhelper.view.RvListHelper;
import com.zenretec.listhelper.view.adapter.RvAdapterContainer;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.bookmark.BookmarkDataSource;
import com.belnenex.browser.favicon.FaviconCache;
import com.belnenex.browser.storage.Bookmark;
import com.belnenex.browser.storage.LocalWebCollection;
import com.belnenex.browser.ui.OnEditorActionDone;

import java.util.ArrayList;
import java.util.List;

public class BookmarkActivity extends BaseActivity {

    private final String TAG = "Bookmark";

    /**
     * Starts the activity with startActivity, so no request code is attached; use startForResult
     * when the caller needs the tapped URL back.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, BookmarkActivity.class);
        context.startActivity(starter);
    }

    /**
     * Request code used by startForResult; a caller matches it in onActivityResult and reads the
     * "url" extra from the returned Intent.
     */
    public static final int BOOKMARK_REQ_CODE = 102;
    public static void startForResult(Activity a) {
        Intent starter = new Intent(a, BookmarkActivity.class);
        a.startActivityForResult(starter, BOOKMARK_REQ_CODE);
    }

    CommonToolBar commonToolBar;

    RecyclerView recyclerView, searchListView;
    RvListHelper<Bookmark> rvListHelper;
    RvCommonAdapter<Bookmark> adapter, searchAdapter;

    EditTextLayout inputSearch;

    @Override
    protected boolean isLightStatus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        commonToolBar = new CommonToolBar(this);

        setActionBarCustomView(commonToolBar);

        inputSearch = findViewById(R.id.input_search);

        recyclerView = findViewById(R.id.recyclerview);

        searchListView = findViewById(R.id.search_result);

        // The layout manager reports 200 pixels of extra layout space, so rows just beyond the
        // visible area are laid out ahead of scrolling; the full list below uses the same value.
        searchListView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 200;
            }
        });

        // Binds matches the same way as the full list: the title, or the URL when the title is
        // empty, plus the cached favicon or else the generic page icon. webFavicon is only
        // assigned in onStart, which runs before any search can fill this adapter.
        searchAdapter = new RvCommonAdapter<Bookmark>(this, recyclerView, R.layout.item_history, R.layout.footer_state_layout) {
            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                Bookmark bookmark = getItem(position);

                BaseViewHolder viewHolder = (BaseViewHolder) holder;

                viewHolder.findText(R.id.text).setText(TextUtils.isEmpty(bookmark.getTitle()) ? bookmark.getUrl() : bookmark.getTitle());

                Bitmap favc = FaviconCache.getFavicon(bookmark.getUrl());

                if (favc != null) {
                    viewHolder.findImage(R.id.icon).setImageBitmap(favc);
                } else {
                    SvgUtils.setImageSvgDrawable(viewHolder.findImage(R.id.icon), (PictureDrawable) webFavicon);
                }
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                super.onViewRecycled(holder);
                BaseViewHolder viewHolder = (BaseViewHolder) holder;
                // Clearing the icon on recycle keeps a reused row from briefly showing the
                // previous bookmark's favicon.
                viewHolder.findImage(R.id.icon).setImageDrawable(null);
            }
        };
        searchListView.setAdapter(searchAdapter);
        // A filtered row returns its URL the same way as a row of the full list.
        searchAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent data = new Intent();
                data.putExtra("url", searchAdapter.getItem(position).getUrl());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onSetActionBarCustomView(View customView) {
        super.onSetActionBarCustomView(customView);

        commonToolBar.setTitle("书签");

        // 18dp converted to pixels for the back arrow; at a density of 3.0 this is about 54
        // pixels.
        int size = SizeUtils.dip2px(mContext, 18);

        SvgUtils.setImageSvgDrawable(mContext, commonToolBar.getIcBack(), R.raw.icon_back, 0, 0, size, size);
    }

    /**
     * Guards the one-time setup in onStart. onStart runs again each time the activity returns to
     * the foreground, and without this flag the listeners, list helper and popup would be rebuilt
     * and the bookmarks loaded again.
     */
    boolean isStarted = false;

    private Drawable webFavicon;

    @Override
    protected void onStart() {
        super.onStart();

        if (!isStarted) {
            isStarted = true;
            int size = SizeUtils.dip2px(mContext, 18);

            webFavicon = SvgUtils.getSvgDrawable(mContext, R.raw.icon_web_page, 0, 0, size, size);

            // The keyboard's action key is set to Search. Both the done and the search actions
            // below run filter() on the submitted text, so matching happens only on submit, not
            // while typing.
            inputSearch.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            inputSearch.setInsideLabelIcon(SvgUtils.getSvgDrawable(mContext, R.raw.icon_search, 0, 0, SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 16)));

            inputSearch.setCleanIcon(SvgUtils.getSvgDrawable(mContext, R.raw.icon_remove, 0, 0, SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 16)), true);

            inputSearch.setOnEditorActionListener(new OnEditorActionDone() {
                @Override
                protected boolean actionDone(TextView v, int actionId, KeyEvent event, String input) {

                    filter(input);

                    return true;
                }

                @Override
                protected boolean actionSearch(TextView v, int actionId, KeyEvent event, String input) {
                    filter(input);
                    return true;
                }
            });

            inputSearch.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only an emptied field, for example after the clean icon is tapped, triggers
                    // filtering, which restores the full list; non-empty edits wait for the
                    // keyboard action.
                    if (TextUtils.isEmpty(s)) {
                        filter("");
                    }
                }
            });

            rvListHelper = new RvListHelper<Bookmark>(this) {
                @Override
                protected DataRequest generateRequest(boolean first, boolean more) {

                    // Every request, first or paged, carries this same fixed URI; the rows
                    // themselves come from the BookmarkDataSource passed to bind below.
                    String url = "0,0";

                    DataRequest.Builder builder = new DataRequest.Builder<>().setUri(url);

                    return builder.create();
                }

            };

            adapter = new RvCommonAdapter<Bookmark>(this, recyclerView, R.layout.item_history, R.layout.footer_state_layout) {
                @Override
                public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                    Bookmark bookmark = getItem(position);

                    BaseViewHolder viewHolder = (BaseViewHolder) holder;

                    viewHolder.findText(R.id.text).setText(TextUtils.isEmpty(bookmark.getTitle()) ? bookmark.getUrl() : bookmark.getTitle());

                    Bitmap favc = FaviconCache.getFavicon(bookmark.getUrl());

                    if (favc != null) {
                        viewHolder.findImage(R.id.icon).setImageBitmap(favc);
                    } else {
                        SvgUtils.setImageSvgDrawable(viewHolder.findImage(R.id.icon), (PictureDrawable) webFavicon);
                    }

                }
            };

            rvListHelper.bind(recyclerView, new LinearLayoutManager(mContext) {
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    return 200;
                }
            }, new RvAdapterContainer(adapter), new BookmarkDataSource(mContext));

            // Starts loading through the bound BookmarkDataSource; filter() later searches only
            // the rows this load has put into adapter.
            rvListHelper.start();

            adapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    Bookmark bookmark = adapter.getItem(position);

                    Intent data = new Intent();

                    data.putExtra("url", bookmark.getUrl());

                    setResult(Activity.RESULT_OK, data);

                    finish();
                }
            });

            adapter.setOnItemLongClickListener(new RvCommonAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, int position) {

                    // Kept for the popup's item handler, which reads the row from adapter at this
                    // position once the user picks an action.
                    longClickIndex = position;

                    int screenWidth=DeviceUtils.getScreenWidth(mContext);

                    int [] p = new int[2];
                    view.getLocationInWindow(p);

                    // The popup is centred on a nominal 100dp width and placed at the row's top
                    // edge in the window; for example, a 1080 px screen at density 3.0 gives x =
                    // 540 - 150 = 390.
                    mRvPop.showEverywhere(recyclerView,screenWidth/2-SizeUtils.dip2px(mContext,100)/2,p[1]);

                    return true;
                }
            });

            initPop();
        }
    }

    private ListPopup mRvPop;

    private void initPop() {
        List<String> list = new ArrayList<>();

        // The home-page action is left out when BuildConfig.isNezha is set, leaving only the
        // delete entry.
        if(!BuildConfig.isNezha) {
            list.add("添加到主页");
        }

        list.add("删除");

        mRvPop = ListPopup.create()
                .setContext(this)
                .setContentView(R.layout.popup_list)
                .setLayoutId(R.layout.item_popup_text)
                .setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT)
                .setData(list)
                .setWidth(SizeUtils.dip2px(mContext,120))
                .setFocusAndOutsideEnable(true)
                .setOnItemClickListener(new ListPopup.OnPopupItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String text) {

                Bookmark bookmark = adapter.getItem(longClickIndex);

                // Actions are told apart by their label text, so these strings must match the
                // entries added to list above.
                if("删除".equals(text)){
                    // The adapter row is removed only when the storage layer reports at least one
                    // deleted row; otherwise the list is left as is and the failure is only
                    // logged.
                    int rows = MyApplication.getInstances(mContext).getStorageManager(mContext).delBookmark(bookmark.getId());

                    if (rows > 0) {
                        adapter.removeDataItem(longClickIndex);

                        UMengUtils.favoriteEvent(mContext, com.belnenex.browser.utils.Utils.getHost(bookmark.getUrl()), bookmark.getUrl(), bookmark.getTitle(), false);

                        ToastUtils.custom(mContext, "删除成功");
                    } else {
                        DebugLog.i(TAG, "onItemClick: 删除书签失败：" + bookmark.getId() + ", " + bookmark.getTitle());
                    }
                }
                else if("添加到主页".equals(text)){

                    LocalWebCollection localWebCollection = MyApplication.getInstances(mContext).getLocalWebCollection();

                    WebPageInfo web = new WebPageInfo();
                    web.setTitle(bookmark.getTitle());
                    web.setUrl(bookmark.getUrl());
                    web.setDefaultColor(com.belnenex.browser.utils.Utils.generateColor());

                    localWebCollection.addFavoriteWeb(web);

                    // The collection is saved right after adding, and a local broadcast with
                    // action "action.quickweb.add" carries the url and title to any in-app
                    // receiver.
                    localWebCollection.save(mContext);

                    ToastUtils.custom(mContext, "已添加到浏览器主页");

                    Intent intent = new Intent("action.quickweb.add");
                    intent.putExtra("url", web.getUrl());
                    intent.putExtra("title", web.getTitle());

                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                }
            }
        }).apply();

        mRvPop.setOnRealWHAlreadyListener(new BasePopup.OnRealWHAlreadyListener() {
            @Override
            public void onRealWHAlready(BasePopup popup, int w, int h, int popupW, int popupH) {
                DebugLog.i(TAG, "onMeasureFinished: width="+w);

                // Once the popup's real width w is known, the X offset is set to minus (half the
                // spare screen width less 30dp). For example, 1080 px wide, w = 360, density 3.0:
                // (1080 - 360) / 2 = 360, minus 90 gives 270, so the offset becomes -270.
                int xoff = (getResources().getDisplayMetrics().widthPixels - w)/2;

                xoff = xoff - SizeUtils.dip2px(mContext,30);

                mRvPop.setOffsetX(-xoff);
            }
        });
    }

    /**
     * Stays -1 until the first long press; set in onItemLongClick and read by the popup handler.
     */
    int longClickIndex = -1;

    /**
     * Empty text shows the full list and clears old matches. Otherwise each bookmark already
     * loaded into adapter is kept when its title or URL contains the text. The test is a
     * case-sensitive substring match, so searching "News" skips a title of "news". The search list
     * is shown even when nothing matches, and is then empty.
     */
    void filter(String filter) {
        if (TextUtils.isEmpty(filter)) {
            searchListView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchAdapter.cleanData();
        } else {
            List<Bookmark> all = adapter.getData();
            List<Bookmark> data = new ArrayList<>();

            for (Bookmark b : all) {
                boolean f = false;

                if (b.getTitle().contains(filter) || b.getUrl().contains(filter))
                    f = true;

                if (f) {
                    data.add(b);
                }
            }

            if (data.size() > 0) {
                searchAdapter.setData(data);
            } else {
                searchAdapter.cleanData();
            }

            searchListView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // While search results are on screen, Back clears the query and returns to the full list
        // instead of closing the activity.
        if (searchListView.getVisibility() == View.VISIBLE) {
            inputSearch.setText("");
            filter("");
        } else {
            super.onBackPressed();
        }
    }
}
