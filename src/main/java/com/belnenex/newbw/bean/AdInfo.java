/*
 * Base for feed ads that are TTFeedOb objects; reports item type 105, which HomeFeedNewAdapter
 * binds to item_feed_meinv.
 */
package com.belnenex.newbw.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.belratia.sdk.api.TTFeedOb;

public abstract class AdInfo implements MultiItemEntity, TTFeedOb {
    @Override
    public int getItemType() {
        return 105;
    }

}
