/*
 * Lists browsing history under group headers and returns a tapped entry's URL to the caller as the
 * activity result. The main list is paged by RvListHelper from a HistoryDataSource. A second list
 * shows the rows the storage manager returns for a search term, and filter swaps which of the two
 * lists is visible. The toolbar menu either toggles whether URLs are shown, saving the choice in
 * AppSettings and rebinding both lists through the shared urlVisibility flag, or clears all
 * history. Most setup waits for the first onStart, guarded by isStarted.
 */
package com.belnenex.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Bundle;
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
import com.base.utils.SizeUtils;
import com.base.views.actionbar.CommonToolBar;
import com.base.views.input.edittext.EditTextLayout;
import com.common.popup.ListPopup;
import com.zenretec.listhelper.data.DataRequest;
import com.zenretec.listhelper.view.RvListHelper;
import com.zenretec.listhelper.view.adapter.RvAdapterContainer;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.favicon.FaviconCache;
import com.belnenex.browser.history.HistoryDataSource;
import com.belnenex.browser.storage.WebHistory;
import com.belnenex.browser.ui.OnEditorActionDone;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {

    /**
     * Plain start without a result request; a row click still calls setResult and finish.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, HistoryActivity.class);
        context.startActivity(starter);
    }

    /**
     * Request code for startForResult, letting the caller pick out the result that carries the
     * tapped entry's url.
     */
    public static final int HISTORY_REQ_CODE = 101;

    public static void startForResult(Activity activity) {
        Intent starter = new Intent(activity, HistoryActivity.class);
        activity.startActivityForResult(starter, HISTORY_REQ_CODE);
    }

    @Override
    protected boolean isLightStatus() {
        return true;
    }

    CommonToolBar commonToolBar;
    RvListHelper<WebHistory> rvListHelper;
    RvCommonAdapter<WebHistory> adapter;
    RecyclerView recyclerView;
    /**
     * Set on the first onStart, so the list helper, the main adapter and the search box are built
     * only once.
     */
    boolean isStarted = false;

    EditTextLayout inputSearch;

    RecyclerView searchListView;
    RvCommonAdapter<WebHistory> searchAdapter;

    /**
     * Fallback page icon for rows whose URL has no cached favicon; it is built in the first
     * onStart.
     */
    private Drawable webFavicon;
    /**
     * Whether rows show their URL line; it is read from AppSettings in onCreate and changed by the
     * toolbar menu.
     */
    boolean urlVisibility = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        urlVisibility = AppSettings.isShowHistoryUrl(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        commonToolBar = new CommonToolBar(this);
        setActionBarCustomView(commonToolBar);

        commonToolBar.addAction("more", R.raw.icon_more_nav, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropPop();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        inputSearch = (EditTextLayout) findViewById(R.id.input_search);
        searchListView = (RecyclerView) findViewById(R.id.search_result);
        // Lays out an extra 200 px beyond the visible area, so rows just off-screen are already
        // bound before they scroll in.
        searchListView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 200;
            }
        });
        // Adapter for search results; it binds rows the same way as the main list's adapter and
        // stays empty until filter gets a non-empty term.
        searchAdapter = new RvCommonAdapter<WebHistory>(this, recyclerView, R.layout.item_history, R.layout.footer_state_layout) {
            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                WebHistory history = getItem(position);
                BaseViewHolder viewHolder = (BaseViewHolder) holder;
                if(urlVisibility) {
                    viewHolder.findText(R.id.url).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.findText(R.id.url).setVisibility(View.GONE);
                }
                // An entry with an empty title shows its URL in the title line instead.
                viewHolder.findText(R.id.text).setText(TextUtils.isEmpty(history.getTitle()) ? history.getUrl() : history.getTitle());
                viewHolder.findText(R.id.url).setText(history.getUrl());
                viewHolder.findText(R.id.group_name).setText(history.getGroupName());

                // The favicon is looked up by URL in FaviconCache; on a miss, the shared page icon
                // is shown.
                Bitmap favicon =FaviconCache.getFavicon(history.getUrl());
                if (favicon != null) {
                    viewHolder.findImage(R.id.icon).setImageBitmap(favicon);
                } else {
                    SvgUtils.setImageSvgDrawable(viewHolder.findImage(R.id.icon), (PictureDrawable) webFavicon);
                }

                // Show the group header only where the group changes from the previous item
                if(dataIndex == 0) {
                    viewHolder.findView(R.id.header).setVisibility(View.VISIBLE);
                } else {
                    // A previous row with a null group name counts as a different group, so the
                    // header shows; with groups A, A, B the second row hides its header and the
                    // third shows it.
                    WebHistory last = getItem(position -1);
                    if(last.getGroupName() != null && last.getGroupName().equals(history.getGroupName())) {
                        viewHolder.findView(R.id.header).setVisibility(View.GONE);
                    } else {
                        viewHolder.findView(R.id.header).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                super.onViewRecycled(holder);
                BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
                // Clears the icon when the row is recycled, so an old favicon does not linger on
                // the view before it is rebound.
                baseViewHolder.findImage(R.id.icon).setImageDrawable(null);
            }
        };
        searchListView.setAdapter(searchAdapter);
        // Tapping a search result hands its URL back with RESULT_OK and closes the screen, the
        // same as the main list.
        searchAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WebHistory history = searchAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("url", history.getUrl());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onSetActionBarCustomView(View actionBarView) {
        super.onSetActionBarCustomView(actionBarView);
        // Title and an 18 dp back icon are applied each time the custom toolbar view is installed.
        commonToolBar.setTitle("历史");

        int size = SizeUtils.dip2px(mContext, 18);
        SvgUtils.setImageSvgDrawable(mContext, commonToolBar.getIcBack(), R.raw.icon_back, 0, 0, size, size);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!isStarted) {
            isStarted = true;
            int webSize = SizeUtils.dip2px(mContext, 18);
            // Loaded before either list is filled, so row binding can cast and draw it.
            webFavicon = SvgUtils.getSvgDrawable(mContext, R.raw.icon_web_page, 0, 0, webSize, webSize);

            // The keyboard shows a search action; both the done action and the search action run
            // filter on the typed text.
            inputSearch.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            inputSearch.setInsideLabelIcon(SvgUtils.getSvgDrawable(mContext, R.raw.icon_search, 0, 0, SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 16)));
            inputSearch.setCleanIcon(SvgUtils.getSvgDrawable(mContext, R.raw.icon_remove, 0, 0, SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 16)), true);
            inputSearch.setOnEditorActionListener(new OnEditorActionDone() {
                @Override
                protected boolean actionDone(TextView v, int actionId, KeyEvent event, String afterText) {
                    filter(afterText);
                    return true;
                }

                @Override
                protected boolean actionSearch(TextView v, int actionId, KeyEvent event, String afterText) {
                    filter(afterText);
                    return true;
                }
            });
            // Only clearing the box acts on keystrokes: empty text returns to the full history,
            // while a non-empty term waits for the editor action.
            inputSearch.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(TextUtils.isEmpty(s)) {
                        filter("");
                    }
                }
            });
            rvListHelper = new RvListHelper<WebHistory>(this) {
                @Override
                protected DataRequest generateRequest(boolean first, boolean more) {

                    // Every request, whether first page or more, carries the same fixed uri value.
                    String lastId = "0,0";
                    DataRequest.Builder builder = new DataRequest.Builder<>().setUri(lastId);
                    return builder.create();
                }
            };
            // Main list adapter; its rows bind exactly like the search adapter's, group headers
            // included.
            adapter = new RvCommonAdapter<WebHistory>(this, recyclerView, R.layout.item_history, R.layout.footer_state_layout) {
                @Override
                public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
                    WebHistory history = getItem(position);
                    BaseViewHolder viewHolder = (BaseViewHolder) holder;

                    if(urlVisibility) {
                        viewHolder.findText(R.id.url).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.findText(R.id.url).setVisibility(View.GONE);
                    }

                    viewHolder.findText(R.id.text).setText(TextUtils.isEmpty(history.getTitle()) ? history.getUrl() : history.getTitle());
                    viewHolder.findText(R.id.url).setText(history.getUrl());
                    viewHolder.findText(R.id.group_name).setText(history.getGroupName());

                    Bitmap favicon =FaviconCache.getFavicon(history.getUrl());
                    if (favicon != null) {
                        viewHolder.findImage(R.id.icon).setImageBitmap(favicon);
                    } else {
                        SvgUtils.setImageSvgDrawable(viewHolder.findImage(R.id.icon), (PictureDrawable) webFavicon);
                    }

                    // Same header rule as the search list: the header is shown on the first row
                    // and wherever the group name changes from the previous row.
                    if(dataIndex == 0) {
                        viewHolder.findView(R.id.header).setVisibility(View.VISIBLE);
                    } else {
                        WebHistory last = getItem(position -1);
                        if(last.getGroupName() != null && last.getGroupName().equals(history.getGroupName())) {
                            viewHolder.findView(R.id.header).setVisibility(View.GONE);
                        } else {
                            viewHolder.findView(R.id.header).setVisibility(View.VISIBLE);
                        }
                    }
                }


            };
            // Binds the main list to the helper with the same 200 px layout margin, wrapping the
            // adapter and taking its data from HistoryDataSource.
            rvListHelper.bind(recyclerView, new LinearLayoutManager(mContext) {
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    return 200;
                }
            }, new RvAdapterContainer(adapter), new HistoryDataSource(mContext));

            rvListHelper.start();
            adapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Reads from adapter rather than searchAdapter, because this listener serves
                    // the main list.
                    WebHistory history = adapter.getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("url", history.getUrl());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
    /**
     * Builds the toolbar drop-down: the first entry names the opposite of the current URL setting,
     * and the second clears history. Clicks are dispatched by comparing the entry's title.
     */
    private void showDropPop () {
        List<String> data = new ArrayList<>();
        if(AppSettings.isShowHistoryUrl(mContext)) {
            data.add("隐藏链接");
        } else {
            data.add("显示链接");
        }
        data.add("清除历史");

        ListPopup mDropPop = ListPopup.create()
                .setContext(this)
                .setContentView(R.layout.pop_drop)
                .setLayoutId(R.layout.item_popup_text)
                .setData(data)
                .setWidth(SizeUtils.dip2px(mContext, 120))
                .setFocusAndOutsideEnable(true)
                .setOnItemClickListener(new ListPopup.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, String title) {
                        if("清除历史".equals(title)) {
                            clearHistory();
                        } else if("显示链接".equals(title)) {
                            // Saves the setting, updates the shared flag and rebinds both lists,
                            // so URL lines appear at once; the hide branch below does the reverse.
                            AppSettings.setHistoryUrlVisibility(mContext, true);
                            urlVisibility = true;
                            adapter.notifyDataSetChanged();
                            searchAdapter.notifyDataSetChanged();
                        } else if("隐藏链接".equals(title)) {
                            AppSettings.setHistoryUrlVisibility(mContext, false);
                            urlVisibility = false;
                            adapter.notifyDataSetChanged();
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .apply();
        // The vertical offset places the popup just under the toolbar; from KitKat the status bar
        // padding is added, so a 56 px toolbar with 24 px padding gives 80.
        int offY;
        offY = commonToolBar.getHeight();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            offY += getActionBarToppadding();
        }
        mDropPop.showAtLocation(findViewById(R.id.content), Gravity.TOP | Gravity.RIGHT, 0, offY);

    }

    void clearHistory() {
        // Deletes the stored history, then empties both adapters so neither list keeps showing
        // removed rows.
        MyApplication.getInstances(mContext).getStorageManager(mContext).clearHistory();
        adapter.cleanData();
        searchAdapter.cleanData();
    }

    /**
     * An empty term hides the search list, shows the full history and drops old results. Otherwise
     * the storage manager is queried; a null or empty answer leaves the search list empty but
     * still shown in place of the main list.
     */
    void filter (String search) {
        if(TextUtils.isEmpty(search)) {
            searchListView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchAdapter.cleanData();
        } else {
            List<WebHistory> histories = MyApplication.getInstances(mContext).getStorageManager(mContext).getHistory(search);
            if(histories != null && histories.size() > 0) {
                searchAdapter.setData(histories);
            } else {
                searchAdapter.cleanData();
            }
            searchListView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

}
