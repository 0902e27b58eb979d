package com.belnenex.browser.bean;

/**
 * Multi item types. It is also the list adapter's MultiItemEntity, so feed items go straight into
 * HomeFeedNewAdapter.
 */
public interface MultiItemEntity extends com.chad.library.adapter.base.entity.MultiItemEntity {

    /**
     * The view type used to pick this item's layout.
     */
    int getItemType();
}
