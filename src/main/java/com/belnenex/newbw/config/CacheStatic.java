/*
 * Holds three shortcut lists in static fields shared across the process, and saves the custom list
 * with SPUtils as a JSON string under CusConfig.SP_SYSRECOMMEND.
 */
package com.belnenex.newbw.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.belnenex.newbw.adapter.RecommendAdapter;
import com.belnenex.newbw.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheStatic {
    public static final int RECOMMENT_EDIT = 1;

    /**
     * 系统推荐的
     */
    public static List<RecommendAdapter.RecommentItem> sysRecommentList = new ArrayList<>();
    /**
     * 用户浏览器上收集的
     */
    public static List<RecommendAdapter.RecommentItem> noSysRecommentList = new ArrayList<>();
    /**
     * 用户自定义选中的
     */
    public static List<RecommendAdapter.RecommentItem> customRecommentList = new ArrayList<>();


    /**
     * Replaces the contents of the shared custom list with the given items and then saves them;
     * the list object itself is kept, so existing references to it stay valid.
     */
    public static void updateCustomRecomment(Context context, List<RecommendAdapter.RecommentItem> customRecommentList) {
        CacheStatic.customRecommentList.clear();
        CacheStatic.customRecommentList.addAll(customRecommentList);
        SPUtils.put(context, CusConfig.SP_SYSRECOMMEND, JSON.toJSONString(CacheStatic.customRecommentList));
    }

    /**
     * Saves the shared list as it stands, for callers that have edited it in place.
     */
    public static void updateCustomRecomment(Context context) {
        SPUtils.put(context, CusConfig.SP_SYSRECOMMEND, JSON.toJSONString(CacheStatic.customRecommentList));
    }

}
