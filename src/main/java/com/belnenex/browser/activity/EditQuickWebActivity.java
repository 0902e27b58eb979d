/*
 * Lets the user choose and reorder quick-access web entries in a four-column grid, then saves the
 * chosen ones. onCreate builds the toolbar, grid, adapter, drag helper and a QuickWebSource
 * combining SysWebSource and FavoriteWebSource. The first onStart loads the entries into mData and
 * the already selected URLs into selectedList. Tapping an item or its check view toggles its URL
 * in selectedList, and a long press starts a drag that reorders the adapter's data. submit keeps
 * the selected entries in their current grid order and writes them through
 * FavoriteWebSource.saveToJson; back presses go through a confirm dialog, and onPause saves the
 * app's LocalWebCollection.
 */
package com.belnenex.browser.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.views.actionbar.CommonToolBar;
import com.base.views.dialog.SimpleViewDelegate;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.dialog.CommonDialogFragment;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.adapter.ItemTouchHelperAdapter;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.bean.source.FavoriteWebSource;
import com.belnenex.browser.bean.source.QuickWebSource;
import com.belnenex.browser.bean.source.SysWebSource;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.storage.LocalWebCollection;
import com.belnenex.browser.ui.FaviconView;

import java.util.ArrayList;
import java.util.List;

public class EditQuickWebActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult, so the caller can match this screen's result.
     */
    public static final int WEB_COLLECTION_REQ = 103;

    View submitView;
    RecyclerView recyclerView;
    QuickAdapter adapter;
    QuickWebSource dataSource;
    /**
     * Check-mark pictures for unselected and selected cells, built once in the first onStart and
     * shared by every bind.
     */
    PictureDrawable normalPic;
    PictureDrawable selectedPic;
    /**
     * Placeholder sized to the quick-entry logo dimension, shown while Glide fetches a remote
     * icon.
     */
    RoundDrawable placeDrawable;
    ItemTouchHelper touchHelper;
    /**
     * Grid span count, used both by the GridLayoutManager and by the first-row and last-row offset
     * maths in onBindViewHolderAbs.
     */
    final int Column = 4;
    List<WebPageInfo> mData = new ArrayList<>();
    /**
     * URLs currently marked as chosen; addFavorite keeps each URL at most once, so a single remove
     * clears it.
     */
    List<String> selectedList = new ArrayList<>();

    public static void startForResult(Activity activity) {
        Intent starter = new Intent(activity, EditQuickWebActivity.class);
        activity.startActivityForResult(starter, WEB_COLLECTION_REQ);
    }

    @Override
    protected boolean isLightStatus() {
        return true;
    }


    boolean isFavorite(String url) {
        return selectedList.contains(url);
    }

    /**
     * A null entry is ignored, and a URL already present is not added twice.
     */
    void addFavorite(WebPageInfo web) {
        if (web == null) {
            return;
        }
        if (!selectedList.contains(web.getUrl())) {
            selectedList.add(web.getUrl());
        }
    }

    /**
     * Only the first mData entry with a matching URL is removed, together with its URL in
     * selectedList; if no entry matches, selectedList is left as it is.
     */
    void removeFavorite(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int index = -1;
        WebPageInfo info;
        for (int i = 0; i < mData.size(); i++) {
            info = mData.get(i);
            if (url.equals(info.getUrl())) {
                index = i;
                selectedList.remove(url);
                break;
            }
        }
        if (index >= 0) {
            mData.remove(index);
        }
    }

    /**
     * Walks the adapter's list rather than selectedList, so a drag reorder is what gets saved;
     * unchecked entries are dropped. For example, grid [A,B,C] with A and C selected saves [A,C].
     */
    void submit() {
        List<WebPageInfo> list = adapter.getData();
        WebPageInfo pageInfo;
        List<WebPageInfo> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            pageInfo = list.get(i);
            if (isFavorite(pageInfo.getUrl())) {
                result.add(pageInfo);
            }
        }
        FavoriteWebSource.saveToJson(mContext, (List) result);
        finish();
    }

    /**
     * Negative button leaves without saving; positive runs submit, which saves and then finishes.
     */
    void alertOnExit(){
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setTitle("确认退出").setMessage("是否放弃修改?")
                .setNegativeText("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveText("保存并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                })
                .setViewDelegate(new SimpleViewDelegate());
        showMyDialogFragment(builder.create(), "quit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_quick_web);
        placeDrawable = new RoundDrawable(ResourceUtil.getDimension(mContext, R.dimen.quick_entry_logo_size), ResourceUtil.getColorAccent(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CommonToolBar commonToolBar = new CommonToolBar(this);
        commonToolBar.setTitle("添加网址");
        SvgUtils.setImageSvgDrawable(this, commonToolBar.getIcBack(), R.raw.icon_back, 0, 0, SizeUtils.dip2px(this, 18), SizeUtils.dip2px(this, 18));
        // Returning true makes the toolbar's back button open the exit dialog in place of its own
        // handling.
        commonToolBar.setInterceptBackPress(new CommonToolBar.InterceptBackPress() {
            @Override
            public boolean intercept() {
                alertOnExit();
                return true;
            }
        });
        setActionBarCustomView(commonToolBar);
        submitView = findViewById(R.id.submit);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, Column));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new QuickAdapter(this, recyclerView, R.layout.item_edit_quick_web);
        adapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WebPageInfo web = adapter.getItem(position);
                LocalWebCollection webCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
                webCollection.addFavoriteWeb(web);
                if (!isFavorite(web.getUrl())) {
                    addFavorite(web);
                } else {
                    removeFavorite(web.getUrl());
                }
                adapter.notifyItemChanged(position);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        recyclerView.setAdapter(adapter);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        QuickTouchHelperCallback callback = new QuickTouchHelperCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        // Drags begin only through startDrag in the long-press listener, because the callback
        // turns off long-press dragging.
        touchHelper.attachToRecyclerView(recyclerView);
        dataSource = new QuickWebSource(new SysWebSource(this), new FavoriteWebSource(this));
    }

    /**
     * Limits loading to the first onStart, so coming back from another screen keeps unsaved
     * selection and ordering.
     */
    boolean isStart = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (!isStart) {
            isStart = true;
            dataSource.reqData();
            normalPic = SvgUtils.getSvgDrawable(mContext, R.raw.btn_choose_normal, Color.rgb(247, 247, 247), 0xffDEDEDE, SizeUtils.dip2px(mContext, 14), SizeUtils.dip2px(mContext, 14));
            selectedPic = SvgUtils.getSvgDrawable(mContext, R.raw.btn_choose_selected, Color.rgb(62, 126, 255), ResourceUtil.getColorAccent(mContext), SizeUtils.dip2px(mContext, 14), SizeUtils.dip2px(mContext, 14));
            List<WebPageInfo> list = dataSource.getData();
            // With no entries, the adapter never gets data and selectedList stays empty.
            if (list != null && list.size() > 0) {
                List<String> selected = dataSource.getSelectedUrls();
                selectedList.clear();
                selectedList.addAll(selected);
                mData.clear();
                mData.addAll(list);
                adapter.setData(mData);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the app-wide collection that item clicks add entries to, each time the screen
        // pauses.
        LocalWebCollection webCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
        webCollection.save(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the field decoration, which is built when the activity is created and attached
        // in onCreate.
        recyclerView.removeItemDecoration(itemDecoration);
    }

    RvCommonAdapter.ItemOffsetItemDecoration itemDecoration = new RvCommonAdapter.ItemOffsetItemDecoration();

    class QuickAdapter extends RvCommonAdapter<WebPageInfo> implements ItemTouchHelperAdapter {

        public QuickAdapter(Activity activity, RecyclerView recyclerView, int layoutId) {
            super(activity, recyclerView, layoutId);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Remove-then-insert shifts the items in between: moving 0 to 2 in [A,B,C] gives
            // [B,C,A].
            WebPageInfo srcWeb = data.remove(fromPosition);
            data.add(toPosition, srcWeb);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public boolean canMove(int toPosition) {
            return true;
        }

        @Override
        public boolean canDrop(int currPosition) {
            return true;
        }

        @Override
        public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, final int position, int dataIndex) {
            final WebPageInfo web = getItem(position);
            final RvCommonAdapter.BaseViewHolder vh = (RvCommonAdapter.BaseViewHolder) holder;
            // first row gets a top margin, last row a bottom margin
            if (position < Column) {
                vh.setTopOffset(SizeUtils.dip2px(activity, 8));
                vh.setBottomOffset(0);
            } else {
                vh.setTopOffset(0);
                // Gives the 1-based row: with Column 4, position 5 gives (5+4)/4 = 2, and 7 items
                // give maxRow (7+3)/4 = 2, so position 5 gets the bottom margin.
                int row = (position + Column) / Column;
                int maxRow = (getDataCount() + Column - 1) / Column;
                if (row == maxRow) {
                    vh.setBottomOffset(SizeUtils.dip2px(activity, 8));
                } else {
                    vh.setBottomOffset(0);
                }
            }
            FaviconView icon = (FaviconView) vh.findImage(R.id.icon);
            vh.findText(R.id.text).setText(web.getTitle());
            icon.setText(web.getTitle().substring(0, 1));
            // Cancels any Glide load still bound to this recycled view, so an earlier item's icon
            // cannot arrive late over this one.
            Glide.with(activity).clear(icon);
            icon.setImageDrawable(null);
            // Icon precedence: a bundled resource, then a "#" colour string, then an http URL
            // loaded with disk caching and a circle crop, otherwise a colour from faviconBgColors.
            if (web.getIconRes() != 0) {
                icon.setImageResource(web.getIconRes());
            } else if (!TextUtils.isEmpty(web.getIconUrl()) && web.getIconUrl().startsWith("#")) {
                icon.setCirclrColor(Color.parseColor(web.getIconUrl()));
            } else if (!TextUtils.isEmpty(web.getIconUrl()) && web.getIconUrl().startsWith("http")) {
                Glide.with(activity)
                        .load(web.getIconUrl())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .apply(RequestOptions.placeholderOf(placeDrawable))
                        .apply(RequestOptions.circleCropTransform())
                        .into(icon);
            } else {
                // Indexing by position modulo the table length makes the fallback colours cycle
                // through the grid.
                icon.setCirclrColor(Constants.faviconBgColors[position % Constants.faviconBgColors.length]);
            }
            if (isFavorite(web.getUrl())) {
                SvgUtils.setImageSvgDrawable(vh.findImage(R.id.ic_check), selectedPic);
            } else {
                SvgUtils.setImageSvgDrawable(vh.findImage(R.id.ic_check), normalPic);
            }
            vh.setOnChildClickListener(vh.findView(R.id.check_view), new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Reads the position passed to the callback rather than the bind-time one.
                    WebPageInfo web = getItem(position);
                    LocalWebCollection webCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
                    webCollection.addFavoriteWeb(web);
                    if (!isFavorite(web.getUrl())) {
                        addFavorite(web);
                    } else {
                        removeFavorite(web.getUrl());
                    }
                    notifyItemChanged(position);
                }
            });

            vh.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, int position) {
                    // Starts the drag by hand with this holder.
                    touchHelper.startDrag(vh);
                    return true;
                }
            });
        }
    }

    class QuickTouchHelperCallback extends ItemTouchHelper.Callback {

        private ItemTouchHelperAdapter mAdapter;

        public QuickTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // All four directions are allowed, because in a grid a neighbour can sit beside as
            // well as above or below; the zero swipe flags disable swiping.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning true only after onItemMove has updated the data tells ItemTouchHelper the
            // move was applied.
            if (!mAdapter.canMove(target.getAdapterPosition())) {
                return false;
            }
            mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        alertOnExit();
    }
}
