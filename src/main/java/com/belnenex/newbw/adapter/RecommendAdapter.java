/*
 * Fills a grid of shortcut tiles from WebPageInfo items, drawing each tile's icon and title
 * through ImageHelper. A tile whose title is exactly "add" becomes the add button, with a bundled
 * drawable and an empty label. The nested RecommentItem is the shortcut record that
 * RecommendAdapter1 renders and that CacheStatic keeps in shared lists and saves as JSON.
 */
package com.belnenex.newbw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.base.svg.SvgUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.newbw.helper.ImageHelper;

import java.util.List;

//快捷方式的gridview的adapter
public class RecommendAdapter extends BaseQuickAdapter<WebPageInfo, BaseViewHolder> {

    private Context mContext;
    private boolean isEdit;

    /**
     * Check-mark drawables, built only by the edit constructor when its flag is true; in every
     * other case both stay null.
     */
    private PictureDrawable normalPic;
    private PictureDrawable selectedPic;
    /**
     * Plain grid mode inflates item_quick_web_new and leaves isEdit false.
     */
    public RecommendAdapter(@Nullable List<WebPageInfo> data, Context context) {
        super(R.layout.item_quick_web_new, data);
        mContext = context;
    }

    /**
     * Edit mode inflates item_quick_web_edit_new whatever the flag is, but builds the two SVG
     * drawables from btn_choose_normal and btn_choose_selected only when edit is true, so they are
     * made once per adapter and not once per bound row.
     */
    public RecommendAdapter(@Nullable List<WebPageInfo> data, Context context, boolean edit) {
        super(R.layout.item_quick_web_edit_new, data);
        mContext = context;
        isEdit = edit;
        if (isEdit) {
            normalPic = SvgUtils.getSvgDrawable(mContext,
                    R.raw.btn_choose_normal,
                    Color.rgb(247, 247, 247),
                    Color.rgb(222, 222, 222), SizeUtils.dip2px(mContext, 14),
                    SizeUtils.dip2px(mContext, 14));
            selectedPic = SvgUtils.getSvgDrawable(mContext,
                    R.raw.btn_choose_selected,
                    Color.rgb(62, 126, 255),
                    ResourceUtil.getColorAccent(mContext), SizeUtils.dip2px(mContext, 14),
                    SizeUtils.dip2px(mContext, 14));
        }
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, WebPageInfo item) {
        ImageView icon = helper.getView(R.id.icon);

        // The check calls equals on the literal, so a null title does not throw; it goes to the
        // else branch and loads the item's icon URL.
        if ("add".equals(item.getTitle())) {
            ImageHelper.displayImg(mContext, R.drawable.btn_add, icon);
            helper.setText(R.id.text, "");
        } else {
            ImageHelper.displayImg(mContext, item.getIconUrl(), icon);
            helper.setText(R.id.text, item.getTitle());
        }
    }

    /**
     * Shortcut record held in CacheStatic's shared lists and written to JSON by fastjson through
     * these accessors. A name of "add" marks the add tile in RecommendAdapter1, logo_url supplies
     * the tile icon, and isSel picks the check mark in edit mode.
     */
    public static class RecommentItem {
        private String name;
        private String logo_url;
        private String logo_drawable;
        private String url;
        private String favicon;
        private boolean visibility;
        private boolean system;
        private boolean def_recommend;
        /**
         * Because its getter is named isSel, the JavaBean property, and so the JSON key, is sel
         * rather than isSel.
         */
        private boolean isSel;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFavicon() {
            return favicon;
        }

        public void setFavicon(String favicon) {
            this.favicon = favicon;
        }

        public String getLogo_drawable() {
            return logo_drawable;
        }

        public void setLogo_drawable(String logo_drawable) {
            this.logo_drawable = logo_drawable;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isVisibility() {
            return visibility;
        }

        public void setVisibility(boolean visibility) {
            this.visibility = visibility;
        }

        public boolean isSystem() {
            return system;
        }

        public void setSystem(boolean system) {
            this.system = system;
        }

        public boolean isDef_recommend() {
            return def_recommend;
        }

        public void setDef_recommend(boolean def_recommend) {
            this.def_recommend = def_recommend;
        }

        public boolean isSel() {
            return isSel;
        }

        public void setSel(boolean sel) {
            isSel = sel;
        }
    }
}
