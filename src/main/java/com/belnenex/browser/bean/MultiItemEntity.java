package com.belnenex.browser.bean;

/**
 * Multi item types
 */
public interface MultiItemEntity {

    /**
     * The view type used to pick this item's layout.
     */
    int getItemType();
}
