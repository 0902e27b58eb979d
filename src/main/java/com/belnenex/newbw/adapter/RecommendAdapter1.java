/*
 * Shows the same shortcut grid as RecommendAdapter, but from RecommentItem records, with the label
 * taken from name and the icon from logo_url. In edit mode each tile also gets a check mark: the
 * selected or the normal SVG, according to isSel.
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
import com.belnenex.newbw.helper.ImageHelper;

import java.util.List;

//快捷方式的gridview的adapter
public class RecommendAdapter1 extends BaseQuickAdapter<RecommendAdapter.RecommentItem, BaseViewHolder> {

    private Context mContext;
    private boolean isEdit;

    private PictureDrawable normalPic;
    private PictureDrawable selectedPic;
    public RecommendAdapter1(@Nullable List<RecommendAdapter.RecommentItem> data, Context context) {
        super(R.layout.item_quick_web_new, data);
        mContext = context;
    }

    /**
     * The edit layout is used whatever the flag is, and the check drawables exist only when edit
     * is true.
     */
    public RecommendAdapter1(@Nullable List<RecommendAdapter.RecommentItem> data, Context context, boolean edit) {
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


    /**
     * A name of "add" turns the tile into the add button with a blank label; any other name, null
     * included, shows logo_url and the name.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecommendAdapter.RecommentItem item) {
        ImageView icon = helper.getView(R.id.icon);

        if ("add".equals(item.getName())) {
            ImageHelper.displayImg(mContext, R.drawable.btn_add, icon);
            helper.setText(R.id.text, "");
        } else {
            ImageHelper.displayImg(mContext, item.getLogo_url(), icon);
            helper.setText(R.id.text, item.getName());
        }

        //isEdit 是否是编辑状态
        if (isEdit) {
            // This block runs only when isEdit is true, which is also the only case in which both
            // drawables were built, so ic_check never receives a null drawable here. To change a
            // mark, set isSel on the item and refresh that row.
            ImageView ic_check = helper.getView(R.id.ic_check);
            if (item.isSel()) {
                SvgUtils.setImageSvgDrawable(ic_check, selectedPic);
            } else {
                SvgUtils.setImageSvgDrawable(ic_check, normalPic);
            }
        }
    }

}
