/*
 * Integer item-type codes for list entries, in three groups: ad and video layouts from 1 to 5,
 * other home and feed types from 101, and a series of style codes from 110 to 115. Each group sits
 * in its own range, so every code is distinct.
 */
package com.belnenex.browser.bean;

public class EntityType {

    /**
     * Codes 1 to 5; the later groups start at 101 and 110, leaving room here without clashing.
     */
    public static final int ITEM_VIEW_TYPE_GROUP_PIC_AD            = 1;
    public static final int ITEM_VIEW_TYPE_SMALL_PIC_AD            = 2;
    public static final int ITEM_VIEW_TYPE_LARGE_PIC_AD            = 3;
    public static final int ITEM_VIEW_TYPE_VIDEO                   = 4;
    public static final int ITEM_VIEW_TYPE_VERTICAL_PIC_AD         = 5;

    /////////////////////////////////////////////////////////////////////////
    // 其他
    /////////////////////////////////////////////////////////////////////////
    public static final int TYPE_FAVORITE = 101;
    public static final int TYPE_FEED_MOVIE = 102;
    public static final int TYPE_FEED_ITEM = 103;
    public static final int TYPE_SEARCH_HINT = 104;
    public static final int TYPE_FEED_MEINV = 105;
    public static final int TYPE_FEED_AD_CSJ = 106;
    
    // UC API 样式支持
    public static final int TYPE_UC_STYPE_0 = 110;
    public static final int TYPE_UC_STYPE_1 = 111;
    public static final int TYPE_UC_STYPE_2 = 112;
    public static final int TYPE_UC_STYPE_3 = 113;
    public static final int TYPE_UC_STYPE_4 = 114;
    public static final int TYPE_UC_STYPE_5 = 115;
}
