/*
 * Shows every site in the local web collection as a list and lets the user add a site to the
 * quick-entry set or open it. The first onStart fills the list and seeds favorite with the URLs
 * already in the quick-entry set. Each row's bind reads favorite to show either the add button or
 * the open button. Tapping add writes the site into the collection and into favorite, then rebinds
 * that row. Tapping open hands the URL back to the caller as the activity result and finishes; the
 * collection is saved on every onPause.
 */
package com.belnenex.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.views.actionbar.CommonToolBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.storage.LocalWebCollection;
import com.belnenex.browser.ui.FaviconView;

import java.util.ArrayList;
import java.util.List;

public class EditWebCollectionActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult, so the caller can tell this screen's result,
     * which carries the chosen url extra, apart from others.
     */
    public static final int WEB_COLLECTION_REQ = 103;
    /**
     * Guards onStart so the list is loaded and favorite is seeded only on the first start; later
     * starts keep the current rows and selections.
     */
    boolean isStart = false;
    RecyclerView recyclerView;
    RvCommonAdapter<WebPageInfo> adapter;
    /**
     * URLs of sites already in the quick-entry set; a row whose URL is here shows the open button
     * instead of the add button.
     */
    List<String> favorite = new ArrayList<>();
    /**
     * Add-button icon built in the first onStart; it is null until then, which is why the row bind
     * checks it before use.
     */
    PictureDrawable addIcon;
    RoundDrawable placeDrawable;

    @Override
    protected boolean isLightStatus() {
        return true;
    }

    public static void startForResult(Activity activity) {
        Intent starter = new Intent(activity, EditWebCollectionActivity.class);
        activity.startActivityForResult(starter, WEB_COLLECTION_REQ);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_web_collection);

        // Round placeholder in the accent colour, shown while a remote favicon is loading.
        placeDrawable = new RoundDrawable(ResourceUtil.getDimension(mContext, R.dimen.quick_entry_logo_size), ResourceUtil.getColorAccent(EditWebCollectionActivity.this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CommonToolBar commonToolBar = new CommonToolBar(this);
        commonToolBar.setTitle("添加网站");
        SvgUtils.setImageSvgDrawable(this, commonToolBar.getIcBack(), R.raw.icon_back, 0, 0, SizeUtils.dip2px(this, 18), SizeUtils.dip2px(this, 18));
        setActionBarCustomView(commonToolBar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new RvCommonAdapter<WebPageInfo>(this, recyclerView, R.layout.item_edit_web_collection) {
            @Override
            public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, final int position, final int dataIndex) {
                WebPageInfo web = getItem(position);
                BaseViewHolder viewHolder = (BaseViewHolder) holder;
                if(addIcon != null) {
                    SvgUtils.setImageSvgDrawable(viewHolder.findImage(R.id.iv_add), addIcon);
                }

                FaviconView icon = (FaviconView) viewHolder.findImage(R.id.icon);
                viewHolder.findText(R.id.text).setText(web.getTitle());

                icon.setText(web.getTitle().substring(0, 1));
                // Cancels any Glide load still pending for this recycled view and clears its
                // image, so a favicon requested for an earlier row cannot land on this one.
                Glide.with(activity).clear(icon);
                icon.setImageDrawable(null);
                // The icon source is picked in order: a bundled resource, then a colour string
                // starting with '#', then an http URL loaded through Glide with disk caching and a
                // circle crop, and otherwise a palette colour.
                if(web.getIconRes() != 0) {
                    icon.setImageResource(web.getIconRes());
                } else if(!TextUtils.isEmpty(web.getIconUrl()) && web.getIconUrl().startsWith("#")) {
                    icon.setCirclrColor(Color.parseColor(web.getIconUrl()));
                } else if(!TextUtils.isEmpty(web.getIconUrl()) && web.getIconUrl().startsWith("http")) {
                    Glide.with(activity)
                            .load(web.getIconUrl())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                            .apply(RequestOptions.placeholderOf(placeDrawable))
                            .apply(RequestOptions.circleCropTransform())
                            .into(icon);
                }else {
                    // The palette colour is chosen by row position and wraps around; with five
                    // colours, position 7 uses index 7 % 5 = 2.
                    icon.setCirclrColor(Constants.faviconBgColors[position % Constants.faviconBgColors.length]);
                }
                boolean selected = favorite.contains(web.getUrl());

                viewHolder.findImage(R.id.iv_add).setVisibility(selected ? View.GONE : View.VISIBLE);
                viewHolder.findView(R.id.btn_open).setVisibility(selected ? View.VISIBLE : View.GONE);

                viewHolder.setOnChildClickListener(viewHolder.findView(R.id.iv_add), new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        WebPageInfo web = getItem(position);
                        LocalWebCollection webCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
                        webCollection.addFavoriteWeb(web);
                        // Skips the add when the URL is already present, so favorite holds each
                        // URL once even if add is tapped twice.
                        if(!favorite.contains(web.getUrl())) {
                            favorite.add(web.getUrl());
                        }
                        // Rebinding the row swaps add for open; change animations are turned off
                        // after the adapter is set, so this swap does not cross-fade.
                        notifyItemChanged(position);
                    }
                });

                viewHolder.setOnChildClickListener(viewHolder.findView(R.id.btn_open), new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        WebPageInfo web = getItem(position);
                        Intent intent = new Intent();
                        intent.putExtra("url", web.getUrl());
                        // Returns the URL to the activity that started this screen with
                        // WEB_COLLECTION_REQ.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!isStart) {
            isStart = true;
            addIcon = SvgUtils.getSvgDrawable(this, R.raw.iocn_add, 0, 0, SizeUtils.dip2px(this, 13), SizeUtils.dip2px(this, 13));

            LocalWebCollection webCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
            List<WebPageInfo> allWeb = webCollection.getAllWeb();
            // Seeds favorite before setData, so the first bind already knows which rows are
            // selected.
            List<WebPageInfo> selectWeb = webCollection.getQuickEntryWebs();
            if(selectWeb.size() > 0) {
                for(WebPageInfo web : selectWeb) {
                    favorite.add(web.getUrl());
                }
            }
            adapter.setData(allWeb);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalWebCollection webCollection = MyApplication.getInstances(mContext).getLocalWebCollection();
        // Persists the additions made by the add button whenever the screen leaves the foreground.
        webCollection.save(this);
    }
}
