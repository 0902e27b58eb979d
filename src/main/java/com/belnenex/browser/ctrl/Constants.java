/*
 * Shared constants for the browser: search-engine and user-agent tables, message codes, URL
 * schemes, layout column counts, colours and timing values, plus one mutable flag.
 */
package com.belnenex.browser.ctrl;

import com.belnenex.browser.BuildConfig;

public class Constants {
    public static final String FEEDBACK_URL = "http://browser-feedback.example/form";

    public static final String BrowserUA = " YaYaBrowser";
    /**
     * The only non-final field here; any code can read or change it, so it is process-wide shared
     * state.
     */
    public static boolean fullscreen = false;
    public static final int QuickWebColumn = 5;
    public static final int FeedColumn = 2;
    public static final String GM_JSBRIDGENAME = "WebViewGM";
    public static final int MAX_TAB_WEB_COUNT = 15;

    /**
     * Each row is {display name, id, query URL prefix}; AppSettings stores a row index and returns
     * column 2, so reordering rows changes what saved indices mean.
     */
    public static final String[][] SEARCH_ENGINE = {
            {"百度", "baidu", "http://m.baidu.com/from=BAIDU_PARTNER_ID/s?word="},
            {"搜狗", "sogou", "https://wap.sogou.com/web/searchList.jsp?keyword="},
            {"360搜索", "360Search", "https://m.so.com/s?q="},
            {"必应", "bing", "https://cn.bing.com/search?q="},
            {"神马", "shenma", "https://yz.m.sm.cn/s?q="},
            {"谷歌", "google", "https://www.google.com/search?q="},
    };

    /**
     * Each row is {label, UA string}; row 0 is the last-resort base UA in AppSettings.generateUA,
     * while a stored selection of 0 means the base UA rather than this row.
     */
    public static final String[][] UA = {
            {"Android", "Mozilla/5.0 (Linux; Android 9; HWI-AL00 Build/HUAWEIHWI-AL00; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/71.0.3578.99 Mobile Safari/537.36"},
            {"iPhone", "Mozilla/5.0 (iwww.xbext.com:6789Phone; U; CPU iPhone OS 4_0 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7"},
            {"iPad", "Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/531.21.10"},
            {"电脑", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.100 Safari/537.36"},
            {"wap", "Mozilla/5.0 (SymbianOS/9.4; Series60/5.0 NokiaN97-1/20.0.019; Profile/MIDP-2.1 Configuration/CLDC-1.1) AppleWebKit/525 (KHTML, like Gecko) BrowserNG/7.1.18124"},
    };

    /**
     * ARGB colours, each fully opaque (alpha 0xff).
     */
    public static final int[] faviconBgColors = {0xff32db89, 0xffffc155, 0xff3896ff, 0xffff4949, 0xff45d5ff, 0xff3896ff};


    public static final int MSG_ON_LOAD_ABOUT_BLANK = 10000;

    public static final String TAOBAO_SCHEME = "tbopen://";
	public static final String TMALL_SCHEME = "tmall://";
    public static final String WECHAT_PAY = "weixin://wap/pay";
    public static final String MAIN_PAGE = "file:///android_asset/html/about_blank.html";
    

    public static final String[] CommodityPlatforms;
    static {
        // Filled in a static block; getAliPlatform returns element 0.
        CommodityPlatforms = new String[2];
        CommodityPlatforms[0] = "ali";
        CommodityPlatforms[1] = "jd";
    }

    public static final String getAliPlatform() {
        return CommodityPlatforms[0];
    }

    /** 激励视频延迟时间 */
    public static final int REWARD_VIDEO_DELAYED = BuildConfig.DEBUG ? 10 * 60 * 1000 : 90 * 60 * 1000;
    /** 插屏广告广告位ID */
    public static final String CHAPING_AD_ID = "YOUR_CHAPING_AD_ID";
    /** 激励视频广告位ID */
    public static final String REWARD_AD_ID = "YOUR_REWARD_AD_ID";
    /** 全屏视频广告位ID */
    public static final String FULLSCREEN_VIDEO_AD_ID = "YOUR_FULLSCREEN_VIDEO_AD_ID";

    public static final int MSG_ON_CLICK_VIDOP_PLAY = 10101;
}
