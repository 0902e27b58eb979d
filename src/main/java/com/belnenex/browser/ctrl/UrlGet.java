/*
 * Holds the fixed server endpoints the browser calls and builds two query URLs by filling
 * bracketed placeholders in template strings. Every endpoint is a constant resolved when the class
 * loads. The two static methods replace the placeholders with percent-encoded user text, and one
 * of them can also add an optional parameter, so callers get a URL that is ready to request
 * without touching the templates.
 */
package com.belnenex.browser.ctrl;

import android.net.Uri;
import android.text.TextUtils;

public class UrlGet {

    /**
     * Every endpoint built by concatenating this prefix is fixed when the class loads, so changing
     * the host here moves all of those endpoints together.
     */
    public final static String UrlPrefix = "https://app-api.example/";
    public final static String IndexCustomUrl = UrlPrefix + "api/index.php";
    // 用于分享
    public final static String SharePage = UrlPrefix + "download/share.html";
    public final static String GuideUrl = "";
    // 搜索提示
    public final static String SearchHints = UrlPrefix + "json/search_hint.json";
    // 获取APP最新版本
    public final static String VersionUrl = UrlPrefix + "api/Version/getNowVersion";
    // 用于web获取内部脚本json
    public final static String InternalScriptJson =  UrlPrefix + "api/ScriptSwitch/getScriptList";
    // 电影集
    public final static String MovieYk = UrlPrefix + "api/spxxl.php?s=youku";
    public final static String MovieQQ = UrlPrefix + "api/spxxl.php?s=vqq";
    public final static String MovieIqiyi = UrlPrefix + "api/spxxl.php?s=iqiyi";

    //uc
    public final static String UCTOKEN =  UrlPrefix+"api/Uc/getToken";
    //qq客服
    public final static String QQ_KEFU = "https://jq.qq.com/?_wv=1027&k=GROUP_KEY";

    public final static String FeedbackUrl = "https://app-api.example/http://feedback-form.example/form";

    /**
    * 脚本推荐条目
    */
    public final static String RECOMMEND_URL = UrlPrefix + "api/RecommendSwitch/itemList";

    /**
     * 搜索商品用：（优惠券）
     */
    public final static String SearchCommodityUrl = UrlPrefix + "guide/tbk.php?path=coupon&title=[title]&json=1";
    /**
     * 黑名单
    */
    public final static String BLACK_LIST_URL = UrlPrefix + "json/blacklist.json";

    /**
     * 需要广告的URL
    */
    public final static String NEED_AD_URLS = UrlPrefix + "json/need_ad_urls.json";
    /**
     * 翻译接口
     */
    public final static String TRANSLATION_URL = "http://fanyi.youdao.com/translate?&doctype=json&type=[type]&i=[word]";

    /**
     * Puts the percent-encoded key in place of [title], then appends shorturl only when that
     * argument is non-empty. For example, key "a b" gives ...title=a%20b&json=1, and shortUrl "x"
     * adds &shorturl=x. shortUrl is appended as given, without encoding.
     */
    public static String searchCommodityUrl(String key, String shortUrl){
        String url = SearchCommodityUrl.replace("[title]", Uri.encode(key));
        if (!TextUtils.isEmpty(shortUrl)){
            url += "&shorturl=" + shortUrl;
        }
        return url;
    }

    /**
     * A null or empty type becomes "AUTO", and the word is percent-encoded before it replaces
     * [word]. For example, word "hi there" with type null gives ...type=AUTO&i=hi%20there.
     */
    public static String generateUrl(String word, String type) {
        if (TextUtils.isEmpty(type)){
            type = "AUTO";
        }
        return TRANSLATION_URL.replace("[word]", Uri.encode(word)).replace("[type]", type);
    }

}
