/*
 * Adapts a home-page feed for a RecyclerView: one header holding a paged grid of quick-access
 * sites, a data section mixing movie cards, picture cards, embedded ad views and article rows, and
 * one footer showing loading or error state. setData scans the list once to record where the movie
 * run and the picture run start and end, and the bind methods use those ranges to give the last
 * row of each two-column run extra bottom padding. View types come from each entity's item type. A
 * layout is looked up in layoutMap, except for the movie type, which uses the layout passed to the
 * base class. The header rebuilds its pager only after setQuickWebs flags new data, and the footer
 * switches between loading and error according to setError.
 */
package com.belnenex.browser.feed;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.drawable.RoundDrawable;
import com.base.okhttp.HttpWrapper;
import com.base.utils.DebugLog;
import com.base.utils.SizeUtils;
import com.base.views.indicator.CirclesIndicatorLayout;
import com.belnenex.browser.bean.EntityType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.ImageBean;
import com.belnenex.browser.bean.MovieWebInfo;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.UCArticlesWebInfo;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.ui.index.IndexViewPageAdapter;
import com.belnenex.browser.ui.index.OnQuickWebLongClickListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HomeFeedAdapter extends RvCommonAdapter<MultiItemEntity> {

    /**
     * Registered on the RecyclerView in the constructor and removed again in destroy().
     */
    RvCommonAdapter.ItemOffsetItemDecoration itemDecoration = new RvCommonAdapter.ItemOffsetItemDecoration();
    /**
     * Set by setQuickWebs and cleared by the next header bind, so ordinary rebinds such as
     * scrolling do not reset the pager's data.
     */
    boolean headDataChange = false;
    OnQuickWebLongClickListener longClickListener;
    RequestManager glide;
    /**
     * First and last data index of the movie run and its item count; -1 and 0 mean the list has no
     * movies.
     */
    int movieSize = 0, movieStartIndex = -1, movieEndIndex = -1;
    /**
     * The same for picture and ad items, which are counted together as one run.
     */
    int meinvSize = 0, meinvStartIndex = -1, meinvEndIndex = -1;
    /**
     * View type to layout resource for every non-movie type; onCreateViewHolderAbs relies on each
     * such type being present here.
     */
    HashMap<Integer, Integer> layoutMap = new HashMap<>();
    /**
     * Built once and shared by every footer bind as the retry button's background.
     */
    RoundDrawable retryBackground;

    public HomeFeedAdapter(Activity activity, RecyclerView recyclerView, OnQuickWebLongClickListener longClickListener,
                           View.OnClickListener retryClickListener) {
        super(activity, recyclerView, R.layout.item_movie);
        this.longClickListener = longClickListener;
        this.retryClickListener =retryClickListener;
        glide = Glide.with(activity);
        recyclerView.addItemDecoration(itemDecoration);
        // Exactly one header and one footer are added, which is why header index 0 and footer
        // index 0 are used throughout.
        addHeaderView(R.layout.header_index_feed, null);
        addFooterView(R.layout.footer_state_layout, null);

        layoutMap.put(EntityType.TYPE_UC_STYPE_1, R.layout.item_uc_style_type_1);
        layoutMap.put(EntityType.TYPE_UC_STYPE_2, R.layout.item_uc_style_type_2);
        layoutMap.put(EntityType.TYPE_UC_STYPE_3, R.layout.item_uc_style_type_3);
        layoutMap.put(EntityType.TYPE_UC_STYPE_4, R.layout.item_uc_style_type_4);
        layoutMap.put(EntityType.TYPE_UC_STYPE_5, R.layout.item_uc_style_type_5);
        layoutMap.put(EntityType.TYPE_FEED_MEINV, R.layout.item_feed_meinv);
        // Ad items reuse the picture card layout and are then reshaped in onBindCsjViewHolder.
        layoutMap.put(EntityType.TYPE_FEED_AD_CSJ, R.layout.item_feed_meinv);

        int size = SizeUtils.dip2px(activity,8);
        retryBackground = new RoundDrawable(
                SizeUtils.dip2px(activity,3),
                0xFFE5E5E5
        ).setBoundPadding(size,size,size,size);
    }

    /**
     * The header sits at adapter position 0, so only that row is rebound.
     */
    public void setQuickWebs(List<WebPageInfo> quickWebs) {
        headDataChange = true;
        RvCommonAdapter.HeaderFooterData headerData = getHeaderData(0);
        headerData.setData(quickWebs);
        notifyItemChanged(0);
    }

    @Override
    public void setError(int level, String errMsg){
        RvCommonAdapter.HeaderFooterData footerView = getFooterData(0);
        if (level != 0) {
            footerView.setData(errMsg);
            notifyItemChanged(getItemCount() - 1);
        } else {
            if (footerView.getData() != null) {
                footerView.setData(null);
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }

    @Override
    public void setData(List<MultiItemEntity> data) {
        int movieStart = -1, meinvStart = -1;
        movieSize = 0;
        movieStartIndex = -1;
        movieEndIndex = -1;
        meinvSize = 0;
        meinvStartIndex = -1;
        meinvEndIndex = -1;
        if(data!=null&&data.size()>0){
            for (int i = 0; i < data.size(); i++) {
                if (MovieWebInfo.class.isInstance(data.get(i))) {
                    if (movieStart < 0) {
                        movieStart = i;
                    }
                    movieSize++;
                }
                if(data.get(i).getItemType()==EntityType.TYPE_FEED_MEINV||data.get(i).getItemType()==EntityType.TYPE_FEED_AD_CSJ){
                    if (meinvStart < 0) {
                        meinvStart = i;
                    }
                    meinvSize++;
                }
            }
        }
        if (movieStart >= 0) {
            movieStartIndex = movieStart;
            movieEndIndex = movieStartIndex + movieSize - 1;
        }
        if(meinvStart >= 0){
            meinvStartIndex = meinvStart;
            meinvEndIndex = meinvStartIndex + meinvSize-1;
        }
        super.setData(data);
    }

    @Override
    public void destroy() {
        super.destroy();
        recyclerView.removeItemDecoration(itemDecoration);
    }

    @Override
    public int getDataItemViewType(int dataIndex, int position) {
        MultiItemEntity entity = getItem(position);
        return entity.getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderAbs(ViewGroup parent, int viewType) {
       if (viewType != EntityType.TYPE_FEED_MOVIE) {
            // Every non-movie type, including article styles, comes from layoutMap.
            return BaseViewHolder.get(inflater, parent, layoutMap.get(viewType));
        }
        return super.onCreateViewHolderAbs(parent, viewType);

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindHeaderViewHolder(viewHolder, position);
        RvCommonAdapter.HeadViewHolder holder = (RvCommonAdapter.HeadViewHolder) viewHolder;
        RvCommonAdapter.HeaderFooterData headerData = getHeaderData(position);
        ViewPager viewPager = (ViewPager) holder.findView(R.id.viewpager);
        List<WebPageInfo> quickWebs = headerData.getData() == null ? null : (List<WebPageInfo>) headerData.getData();
        // The first bind creates the pager adapter and indicator and wires page changes to the
        // indicator dots. Later binds leave them in place and only refresh them when
        // headDataChange is set.
        if (viewPager.getAdapter() == null) {
            IndexViewPageAdapter adapter = new IndexViewPageAdapter(quickWebs, longClickListener);
            viewPager.setAdapter(adapter);
            CirclesIndicatorLayout indicator = (CirclesIndicatorLayout) holder.findView(R.id.indicator);
            indicator.setCount(adapter.getCount(), 0);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    indicator.selectIndex(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } else {
            int i = viewPager.getCurrentItem();
            IndexViewPageAdapter adapter = (IndexViewPageAdapter) viewPager.getAdapter();
            if (headDataChange) {
                headDataChange = false;
                adapter.setData(quickWebs);
                // Keeps the selected page in range after the list shrinks: current page 3 with a
                // new count of 2 selects page 1.
                i = i >= adapter.getCount() ? adapter.getCount() - 1 : i;
                CirclesIndicatorLayout indicator = (CirclesIndicatorLayout) holder.findView(R.id.indicator);
                indicator.setCount(adapter.getCount(), i);
            }
        }

    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindFooterViewHolder(viewHolder, position);
        RvCommonAdapter.FootViewHolder holder = (RvCommonAdapter.FootViewHolder) viewHolder;
        RvCommonAdapter.HeaderFooterData footerData = getFooterData(0);
        // No stored message means loading is shown. Any message shows the error panel with fixed
        // text, and the retry listener is attached in both cases.
        if (footerData.getData() == null) {
            holder.findView(R.id.loading).setVisibility(View.VISIBLE);
            holder.findView(R.id.error).setVisibility(View.GONE);
            holder.findView(R.id.not_more).setVisibility(View.GONE);
        } else {
            String error = footerData.getData().toString();
            holder.findText(R.id.tv_msg).setText("加载失败");
            holder.findView(R.id.loading).setVisibility(View.GONE);
            holder.findView(R.id.error).setVisibility(View.VISIBLE);
            holder.findView(R.id.not_more).setVisibility(View.GONE);
        }
        holder.findView(R.id.btn_retry).setBackground(retryBackground);
        holder.findView(R.id.btn_retry).setOnClickListener(retryClickListener);
    }

    void onBindMovieHolder(RecyclerView.ViewHolder viewHolder,int position,int dataIndex){
        MovieWebInfo web = (MovieWebInfo) getItem(position);
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        glide.clear(holder.findImage(R.id.thumb));
        glide.load(web.getIconUrl()).into(holder.findImage(R.id.thumb));
        holder.findText(R.id.tv_title).setText(web.getTitle());
        holder.findText(R.id.tv_desc).setText(web.getDesc());
        holder.findText(R.id.tv_summary).setText(web.getSummary());

        // In a two-column run the last row holds two items when the count is even and one when it
        // is odd. With 4 movies at indexes 0 to 3, indexes 2 and 3 get the 12dp bottom padding.
        // With 5 movies ending at index 4, only index 4 gets it.
        int top = SizeUtils.dip2px(activity, 12);
        int bottom = 0;
        if (movieSize % 2 == 0) {
            if (dataIndex >= movieEndIndex - 1) {
                bottom = top;
            }
        } else {
            if (dataIndex >= movieEndIndex) {
                bottom = top;
            }
        }
        // Adapter position parity picks the column side: even positions get 5dp left and 16dp
        // right, odd positions the reverse.
        if (position % 2 == 0) {
            holder.itemView.setPadding(SizeUtils.dip2px(activity, 5),
                    top, SizeUtils.dip2px(activity, 16), bottom);
        } else {
            holder.itemView.setPadding(SizeUtils.dip2px(activity, 16),
                    top, SizeUtils.dip2px(activity, 5), bottom);
        }
    }

    /**
     * Reads thumbs 0 to 2 without a length check, so style-5 articles need at least three
     * thumbnails. All three images are cleared first, so a recycled holder never shows an earlier
     * row's pictures.
     */
    void onBindUCViewHolder5(RecyclerView.ViewHolder holder,int position,int dataIndex,UCArticlesWebInfo ucWeb){
        BaseViewHolder viewHolder = (BaseViewHolder) holder;

        glide.clear(viewHolder.findImage(R.id.thumb_1));
        glide.clear(viewHolder.findImage(R.id.thumb_2));
        glide.clear(viewHolder.findImage(R.id.thumb_3));

        ImageBean[] thumbs = ucWeb.getThumbs();
        glide.load(thumbs[0].getUrl()).into(viewHolder.findImage(R.id.thumb_1));
        glide.load(thumbs[1].getUrl()).into(viewHolder.findImage(R.id.thumb_2));
        glide.load(thumbs[2].getUrl()).into(viewHolder.findImage(R.id.thumb_3));

    }

    void onBindUCViewHolder(RecyclerView.ViewHolder viewHolder, int position, int dataIndex) {
        int itemType = viewHolder.getItemViewType();
        UCArticlesWebInfo ucWeb = (UCArticlesWebInfo) getItem(position);
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        // Article rows that follow another article get no top gap, so a run of them forms one
        // block. The first article after another item type gets 8dp.
        MultiItemEntity item = getItem(position - 1);
        if (UCArticlesWebInfo.class.isInstance(item)) {
            holder.setTopOffset(0);
        } else {
            holder.setTopOffset(SizeUtils.dip2px(activity, 8));
        }
        holder.findText(R.id.tv_title).setText(ucWeb.getTitle());
        if (TextUtils.isEmpty(ucWeb.getSubhead())) {
            holder.findText(R.id.tv_subtitle).setVisibility(View.GONE);
        } else {
            holder.findText(R.id.tv_subtitle).setVisibility(View.VISIBLE);
            holder.findText(R.id.tv_subtitle).setText(ucWeb.getSubhead());
        }

        // Only some article layouts contain a single thumb view, so its absence is tolerated.
        ImageView thumb = holder.findView(R.id.thumb) == null ? null : holder.findImage(R.id.thumb);
        if (thumb != null) {
            glide.clear(thumb);
            if (ucWeb.getThumbs() != null && ucWeb.getThumbs().length > 0) {
                glide.load(ucWeb.getThumbs()[0].getUrl()).into(thumb);
            }
        }

        // The impression request is sent on every bind of an ad article that has a URL, not once
        // per item.
        if(ucWeb.isAd()&&!TextUtils.isEmpty(ucWeb.getShow_impression_url())){
            String Show_impression_url = ucWeb.getShow_impression_url();
            sendShow_impression_url(Show_impression_url);
        }

        switch (itemType) {
            case EntityType.TYPE_UC_STYPE_1:
                break;
            case EntityType.TYPE_UC_STYPE_2:
                break;
            case EntityType.TYPE_UC_STYPE_3:
                break;
            case EntityType.TYPE_UC_STYPE_4:
                break;
            case EntityType.TYPE_UC_STYPE_5:
                onBindUCViewHolder5(holder,position,dataIndex,ucWeb);
                break;
        }

    }

    void onBindMeiNvViewHolder(RecyclerView.ViewHolder viewHolder,int position,int dataIndex){
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        MultiItemEntity entity = getItem(position);
        WebPageInfo web = (WebPageInfo) entity;
        ImageView view = holder.findImage(R.id.thumb);
        glide.clear(view);
        glide.load(web.getIconUrl()).into(view);
        holder.findText(R.id.tv_title).setText(web.getTitle());
        holder.findText(R.id.tv_title).append("\n");
        int top = SizeUtils.dip2px(activity, 12);
        int bottom = 0;
        // Items from meinvEndIndex - 1 onward, the last two of the picture/ad run, get 8dp of
        // bottom offset and padding. All other items have both reset to 0, since holders are
        // reused.
        if (dataIndex >= meinvEndIndex  - 1) {
            holder.setBottomOffset(SizeUtils.dip2px(activity, 8));
            bottom = SizeUtils.dip2px(activity, 8);
        }else{
            holder.setBottomOffset(SizeUtils.dip2px(activity, 0));
            bottom = SizeUtils.dip2px(activity, 0);
        }
        if (position % 2 == 0) {
            holder.itemView.setPadding(SizeUtils.dip2px(activity, 5),
                    top, SizeUtils.dip2px(activity, 16), bottom);
        } else {
            holder.itemView.setPadding(SizeUtils.dip2px(activity, 16),
                    top, SizeUtils.dip2px(activity, 5), bottom);
        }
    }

    /**
     * Hides the card's own image and title and shows the entity's ad view inside flLayout at
     * wrap-content height.
     */
    void onBindCsjViewHolder(RecyclerView.ViewHolder viewHolder,int position,int dataIndex){

        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        MultiItemEntity entity = getItem(position);
        WebPageInfo web = (WebPageInfo) entity;
        ImageView thumb = holder.findImage(R.id.thumb);
        if(thumb!=null){
            thumb.setVisibility(View.GONE);
        }

        TextView tv_title = holder.findText(R.id.tv_title);
        if(tv_title!=null){
            tv_title.setVisibility(View.GONE);
        }

        FrameLayout videoView = (FrameLayout) holder.findView(R.id.flLayout);
        if(videoView!=null){
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoView.setLayoutParams(layoutParams);
            View view = web.getExpressAdView();
            if(view!=null){
                // Clearing first drops any ad view left from an earlier bind. The parent check
                // matters because a View can have only one parent, and adding one that still has a
                // parent throws. A view attached elsewhere is therefore not shown here.
                videoView.removeAllViews();
                if(view.getParent()==null){
                    videoView.addView(view);
                }
            }
        }
    }

    /**
     * Fires an asynchronous GET and only logs the status code and body. Errors while building the
     * request are caught and printed, so a bad URL never breaks binding.
     */
    public void sendShow_impression_url(String Show_impression_url){
        try {
            HttpWrapper.of(Show_impression_url).get(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.i("UC广告打点","failure "+e.getMessage());
                    e.printStackTrace();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();
                    String body = response.body().string();
                    DebugLog.i("UC广告打点","code "+code);
                    DebugLog.i("UC广告打点","body "+body);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolderAbs(RecyclerView.ViewHolder viewHolder, int position, int dataIndex) {
        // Dispatch uses the holder's view type, so each type gets the bind method matching the
        // layout it was created with. Any type not listed is treated as an article row.
        int itemType = viewHolder.getItemViewType();
        switch (itemType) {
            case EntityType.TYPE_FEED_MOVIE:
                onBindMovieHolder(viewHolder,position,dataIndex);
                break;
            case EntityType.TYPE_FEED_MEINV:
                onBindMeiNvViewHolder(viewHolder,position,dataIndex);
                break;
            case EntityType.TYPE_FEED_AD_CSJ:
                onBindCsjViewHolder(viewHolder,position,dataIndex);
                break;
            default:
                onBindUCViewHolder(viewHolder, position, dataIndex);
                break;
        }
    }
}
