/*
 * Binds home-feed entries to one of six row layouts, chosen by each item's type: 111 to 115 pick
 * item_uc_style_type_1 to _5 and 105 picks item_feed_meinv. Content is bound only for WebPageInfo
 * items: the title and a main picture, and for UCArticlesWebInfo also the subhead and up to three
 * thumbnails. Null checks skip picture views a layout lacks, so one binding path serves every
 * layout.
 */
package com.belnenex.newbw.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.ImageBean;
import com.belnenex.browser.bean.UCArticlesWebInfo;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.newbw.helper.ImageHelper;
import com.belratia.sdk.api.TTFeedOb;

import java.util.List;

//首页的适配器
public class HomeFeedNewAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context mContext;

    /**
     * Each addItemType ties a value returned by getItemType to the layout inflated for it; an
     * AdInfo reports 105 and so gets item_feed_meinv.
     */
    public HomeFeedNewAdapter(List<MultiItemEntity> data, Context context) {
        super(data);
        mContext = context;
        addItemType(111, R.layout.item_uc_style_type_1);
        addItemType(112, R.layout.item_uc_style_type_2);
        addItemType(113, R.layout.item_uc_style_type_3);
        addItemType(114, R.layout.item_uc_style_type_4);
        addItemType(115, R.layout.item_uc_style_type_5);
        addItemType(105, R.layout.item_feed_meinv);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MultiItemEntity item) {
        TTFeedOb ttFeedOb = null;
        if(item.getItemType() == 2)
            ttFeedOb = (TTFeedOb) item;
        // Pages (pictures, feed articles) show their title and pictures; an article also shows its
        // source line, and style 115 its three pictures.
        if (item instanceof WebPageInfo) {
            WebPageInfo web = (WebPageInfo) item;
            helper.setText(R.id.tv_title, web.getTitle());
            // Only articles carry a thumbnail array; for any other page it stays null and the icon
            // URL becomes the main picture.
            ImageBean[] thumbs = item instanceof UCArticlesWebInfo ? ((UCArticlesWebInfo) item).getThumbs() : null;
            if (item instanceof UCArticlesWebInfo)
                helper.setText(R.id.tv_subtitle, ((UCArticlesWebInfo) item).getSubhead());
            if (helper.getView(R.id.thumb) != null)
                ImageHelper.displayImg(mContext, thumbs != null && thumbs.length > 0 ? thumbs[0].getUrl() : web.getIconUrl(),
                        (ImageView) helper.getView(R.id.thumb));
            int[] thumbIds = {R.id.thumb_1, R.id.thumb_2, R.id.thumb_3};
            // The loop stops at the shorter of the thumbnail array and the three view ids.
            // Example: thumbs [a, b, c, d, e] put a into thumb and a, b, c into thumb_1 to
            // thumb_3, while a single-thumb article fills only thumb_1.
            for (int i = 0; thumbs != null && i < thumbs.length && i < thumbIds.length; i++) {
                if (helper.getView(thumbIds[i]) != null)
                    ImageHelper.displayImg(mContext, thumbs[i].getUrl(), (ImageView) helper.getView(thumbIds[i]));
            }
        }
    }

}
