/*
 * Static settings layer for the browser that names the local-broadcast actions and settings items,
 * reads and writes each setting through PrefStorage, and builds the user-agent string. Some keys
 * go to the store named by PrefCache while others use the PrefStorage overloads without a store
 * name, so a key has to be read with the same overload that wrote it. The search-engine and UA
 * setters clamp their index so the matching getters and generateUA can index the Constants tables
 * directly. The script and X5-enable switches are honoured only in debug builds; otherwise their
 * getters report true.
 */
package com.belnenex.browser.ctrl;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.base.utils.UMengUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.reader.ReaderConstants;
import com.belnenex.browser.storage.PrefStorage;

import java.io.File;
import java.util.ArrayList;

public class AppSettings {

    public static final String ACTION_GO_TO_QQ = "action.open.qq";
    public static final String ACTION_OPEN_URL = "action.web.openurl";
    /**
     * 在快捷方式中添加网页
     */
    public static final String ACTION_ADD_TO_MAIN_QUICK = "action.quickweb.add";
    public static final String ACTION_CLIPBOARD_UPDATE = "action.clipboard.update";
    public static final String ACTION_ADD_DOWNLOAD = "action.download.add";
    public static final String ACTION_RESET_PREFERENCE = "action.reset.preference";
    public static final String ACTION_FIND_COMMODITY = "action.find.commodity";

    public static final String PrefCache = "pref_cache";
    private static final String KEY_SEARCH_ENGINE = "searchEngine";
    private static final String KEY_CACHE_SELECTED = "cacheSelected";
    private static final String KEY_FIRST_LOAD_FAVORITE = "first_load_favorite";
    private static final String KEY_TEXT_ZOOM = "textZoom";
    private static final String KEY_UA_SELECTED = "uaSelected";
    private static final String KEY_HISTORY_SHOW_URL = "history_show_url";
    private static final String KEY_READER_TEXT_SIZE_OFFSET = "readerTextSizeOffset";
    private static final String KEY_DEFAULT_UA = "defaultUA";
    private static final String KEY_STEALTH = "stealth";
    private static final String KEY_OPTIMAL_VIDEO_HOST = "optimal_video_host";

    /**
     * Root folder under external storage; getPath(String) builds subfolders beneath it.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "yayabrowser";
    private static final String DefaultPreference = "";

    public static final String SETITEM_ABOUT_US = "about_us";
    public static final String SETITEM_AGREEMENT = "agreement";
    public static final String SETITEM_YSZC = "yszc";
    public static final String SETITEM_SEARCH_ENGINE = "search_engine";
    public static final String SETITEM_CHECK_UPDATE = "check_update";
    public static final String SETITEM_FEEDBACK = "feedback";
    public static final String SETITEM_BOOKMARK = "bookmark_manager";
    public static final String SETITEM_CLEAR_SESSION = "clear_session";
    public static final String SETITEM_CLEAR_CACHE = "clear_cache";
    public static final String SETITEM_CLEAR_COOKIE = "clear_cookie";
    public static final String SETITEM_CLEAR_HISTORY = "clear_history";
    public static final String SETITEM_CLEAR_SEARCH = "clear_search";
    public static final String SETITEM_CLEAR_ALL = "clear_all";
    public static final String SETITEM_RESTORE_PREF = "restore_pref";

    public static final String getPath() {
        return PATH;
    }

    /**
     * Appends path to PATH, adding a separator only when path lacks a leading slash, then creates
     * the folder chain if it is missing. Example: "cache" and "/cache" both give PATH + "/cache";
     * a null or empty path returns PATH itself, which is still created on demand.
     */
    public static String getPath(String path) {
        String filePath = PATH;
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("/")) {
                filePath += path;
            } else {
                filePath += File.separator + path;
            }
        }
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    public static void saveValue(Context context, String key, String val) {
        PrefStorage.putString(context, key, val, PrefCache);
    }

    /**
     * When the key is absent this returns the four-letter string "null", not a Java null, so
     * callers must compare against that text.
     */
    public static String getValue(Context context, String key) {
        return PrefStorage.getString(context, key, "null", PrefCache);
    }

    /**
     * Sends a local broadcast on ACTION_FIND_COMMODITY; receivers registered with
     * LocalBroadcastManager for that action must read the extras under exactly "title",
     * "shortlink" and "platform".
     */
    public static void sendFindCommodity(Context context, String title, String shortLink, String platform) {
        Intent intent = new Intent(ACTION_FIND_COMMODITY);
        intent.putExtra("title", title);
        intent.putExtra("shortlink", shortLink);
        intent.putExtra("platform", platform);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Clears the store named by DefaultPreference first, then broadcasts ACTION_RESET_PREFERENCE
     * locally, so receivers that re-read settings find the cleared values.
     */
    public static void oneKeyReset(Context ctx) {
        //清除设置信息
        PrefStorage.clearSharedPreferences(ctx, DefaultPreference);
        Intent intent = new Intent(ACTION_RESET_PREFERENCE);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * 设置网页文字大小
     *
     * @param context
     * @param textZoom
     */
    public static void setTextZoom(Context context, int textZoom) {
        PrefStorage.putInt(context, KEY_TEXT_ZOOM, textZoom);
    }

    /**
     * 获取网页文字大小
     *
     * @param context
     */
    public static int getTextZoom(Context context) {
        // Falls back to 99 when no zoom has been stored.
        return PrefStorage.getInt(context, KEY_TEXT_ZOOM, 99);
    }

    /**
     * 设置阅读模式文字大小偏移量
     *
     * @param context
     * @param offset
     */
    public static void setReaderTextSizeOffset(Context context, int offset) {
        PrefStorage.putInt(context, KEY_READER_TEXT_SIZE_OFFSET, offset);
    }

    /**
     * 获取阅读模式文字大小偏移量
     *
     * @param context
     */
    public static int getReaderTextSizeOffset(Context context) {
        // Falls back to ReaderConstants.DEFAULT_TEXT_SIZE_OFFSET when no offset has been stored.
        return PrefStorage.getInt(context, KEY_READER_TEXT_SIZE_OFFSET, ReaderConstants.DEFAULT_TEXT_SIZE_OFFSET);
    }

    /**
     * 获取搜索ulr
     */
    public static String getSearchEngineUrl(Context context) {
        // Reads the stored engine index (0 when unset) and returns column 2 of that SEARCH_ENGINE
        // row, the query URL prefix; it relies on setSearchEngine having kept the index in range.
        return Constants.SEARCH_ENGINE[PrefStorage.getInt(context, KEY_SEARCH_ENGINE, 0)][2];
    }

    /**
     * 设置搜索引擎
     */
    public static void setSearchEngine(Context context, int searchId) {
        // Clamps into 0..length-1 before storing: with six engines, -3 is stored as 0 and 9 as 5.
        if (searchId < 0) searchId = 0;
        PrefStorage.putInt(context, KEY_SEARCH_ENGINE,
                searchId < Constants.SEARCH_ENGINE.length ? searchId : Constants.SEARCH_ENGINE.length - 1);
    }

    /**
     * 获取当前搜索引擎
     */
    public static int getSelectedSearchEngine(Context context) {
        return (PrefStorage.getInt(context, KEY_SEARCH_ENGINE, 0));
    }

    /**
     * 是否首次加载收藏数据
     */
    public static boolean isFirstLoadFavorite(Context context) {
        return PrefStorage.getBoolean(context, KEY_FIRST_LOAD_FAVORITE, true, PrefCache);
    }

    /*** 加载过收藏数据标志 */
    public static void hadLoadFavorite(Context context) {
        PrefStorage.putBoolean(context, KEY_FIRST_LOAD_FAVORITE, false, PrefCache);
    }

    public static String getClearCacheSelected(Context context) {
        // The default is six comma-separated flags; setClearCacheSelected writes this same default
        // for an empty value, so an empty string is never stored.
        return PrefStorage.getString(context, KEY_CACHE_SELECTED, "1,1,1,0,1,0", PrefCache);
    }

    public static void setClearCacheSelected(Context context, String selected) {
        PrefStorage.putString(context, KEY_CACHE_SELECTED, TextUtils.isEmpty(selected) ?
                "1,1,1,0,1,0" : selected, PrefCache);
    }

    public static void setUASelected(Context context, int selected) {
        // Same clamping as setSearchEngine but over Constants.UA; with five entries, 7 is stored
        // as 4.
        if (selected < 0) selected = 0;
        PrefStorage.putInt(context, KEY_UA_SELECTED, selected < Constants.UA.length ?
                selected : Constants.UA.length - 1);
    }

    public static int getUASelected(Context context) {
        return PrefStorage.getInt(context, KEY_UA_SELECTED, 0);
    }

    public static void saveDefaultUA(Context context, String defaultUA) {
        // Removes the UC and QQ tokens together with their surrounding spaces, so a captured
        // default UA is stored without them; an empty or null value is stored unchanged.
        if (!TextUtils.isEmpty(defaultUA)) {
            defaultUA = defaultUA
                    .replace(" UCBrowser/11.6.4.950 ", "")
                    .replace(" MQQBrowser/8.0 ", "");
        }
        PrefStorage.putString(context, KEY_DEFAULT_UA, defaultUA, PrefCache);
    }

    public static String getDefaultUA(Context context) {
        return PrefStorage.getString(context, KEY_DEFAULT_UA, "", PrefCache);
    }

    public static String getUCBrowserUA(Context context) {
        // With nothing stored under "uc_user_agent", returns the same token that saveDefaultUA
        // strips.
        return PrefStorage.getString(context, "uc_user_agent", " UCBrowser/11.6.4.950 ", PrefCache);
    }

    public static String getQQBrowserUA(Context context) {
        // With nothing stored under "qq_user_agent", returns the same token that saveDefaultUA
        // strips.
        return PrefStorage.getString(context, "qq_user_agent", " MQQBrowser/8.0 ", PrefCache);
    }

    /**
     * 历史中显示网址
     *
     * @param context
     * @return
     */
    public static boolean isShowHistoryUrl(Context context) {
        return PrefStorage.getBoolean(context, KEY_HISTORY_SHOW_URL, false, PrefCache);
    }

    /**
     * 设置历史中是否显示网址
     *
     * @param context
     * @param need
     */
    public static void setHistoryUrlVisibility(Context context, boolean need) {
        PrefStorage.putBoolean(context, KEY_HISTORY_SHOW_URL, need, PrefCache);
    }

    /**
     * 设置不再提示打开网页
     *
     * @param context
     * @param schemeto
     * @param need
     */
    public static void setRefuseOpenPage(Context context, String schemeto, boolean need) {
        // The flag key is "refuse_open_page_" plus the scheme, stored through the overload that
        // takes no store name.
        PrefStorage.putBoolean(context, "refuse_open_page_" + schemeto, need);
    }

    /**
     * 获取不再提示打开网页
     *
     * @param context
     * @param schemeto
     * @return
     */
    public static boolean isRefuseOpenPage(Context context, String schemeto) {
        return PrefStorage.getBoolean(context, "refuse_open_page_" + schemeto, false);
    }

    /**
     * 获取不再提示并允许打开网页: true only when an allow was stored for this scheme
     */
    public static boolean isAllowOpenPage(Context context, String schemeto) {
        // Reads the same key as isRefuseOpenPage but with default true and negated, so it is true
        // only after setRefuseOpenPage(..., false); an unset scheme gives false here and false
        // from isRefuseOpenPage too.
        return !PrefStorage.getBoolean(context, "refuse_open_page_" + schemeto, true);
    }

    /**
     * 设置不再提示下载
     *
     * @param context
     * @param url
     * @param need
     */
    public static void setRefuseDownload(Context context, String url, boolean need) {
        // Keys by the URL's hashCode, so URLs with equal hashes share one flag, and a null url
        // throws NullPointerException.
        String filename = "refuse_download_" + url.hashCode();
        PrefStorage.putBoolean(context, filename, need);
    }

    /**
     * 获取不再提示下载
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean isRefuseDownload(Context context, String url) {
        // Must build the key exactly as setRefuseDownload does to read the same flag.
        String filename = "refuse_download_" + url.hashCode();
        return PrefStorage.getBoolean(context, filename, false);
    }

    /**
     * 无痕浏览状态
     *
     * @param context
     * @return
     */
    public static boolean isStealth(Context context) {
        return PrefStorage.getBoolean(context, KEY_STEALTH, false);
    }

    public static void setStealth(Context context, boolean stealth) {
        PrefStorage.putBoolean(context, KEY_STEALTH, stealth);
    }

    /**
     * 最优视频主机
     *
     * @param videoHost
     */
    public static void setOptimalVideoHost(Context context, ArrayList<String> videoHost) {
        PrefStorage.putArrayString(context, KEY_OPTIMAL_VIDEO_HOST, videoHost, PrefCache);
    }

    public static ArrayList<String> getOptimalVideoHost(Context context) {
        // Returns a new empty list when nothing is stored.
        return PrefStorage.getArrayString(context, KEY_OPTIMAL_VIDEO_HOST, new ArrayList<String>(), PrefCache);
    }

    public static void setScriptEnable(Context context, boolean scriptEnable) {
		// In release builds this setter does nothing and isScriptEnable reports true, so the
		// stored flag only matters in debug builds.
		if (!BuildConfig.isDebug) {
			return;
		}
        PrefStorage.putBoolean(context, "script_enable", scriptEnable);
    }

    public static boolean isScriptEnable(Context context) {
		if (!BuildConfig.isDebug) {
			return true;
		}
        return PrefStorage.getBoolean(context, "script_enable", true);
    }


    public static void setX5Enable(Context context, boolean x5Enable) {
		// Same debug-only gating as the script switch: release builds ignore the call and
		// isX5Enable reports true.
		if (!BuildConfig.isDebug) {
			return;
		}
        PrefStorage.putBoolean(context, "x5_enable", x5Enable);
    }

    public static boolean isX5Enable(Context context) {
		if (!BuildConfig.isDebug) {
			return true;
		}
        return PrefStorage.getBoolean(context, "x5_enable", true);
    }

    public static boolean isX5Installed(Context context) {
        // Unlike the X5-enable switch, this flag is read and written in every build type.
        return PrefStorage.getBoolean(context, "x5_installed", false);
    }

    public static void setX5Installed(Context context, boolean installed) {
        PrefStorage.putBoolean(context, "x5_installed", installed);
    }

    public static String generateUA(Context context, String defaultUA) {
        // Fallback chain for the base UA: the argument, then the stored default, then the first
        // Constants.UA entry.
        if (TextUtils.isEmpty(defaultUA)) {
            defaultUA = getDefaultUA(context);
        }
        if (TextUtils.isEmpty(defaultUA)) {
            defaultUA = Constants.UA[0][1];
        }
        int selectUA = getUASelected(context);
        StringBuilder uaSb = new StringBuilder();
        // A selection of 0 (or below) keeps the base UA; any other index swaps in that
        // Constants.UA entry, relying on setUASelected's clamp. Example: selection 3 uses the
        // fourth row.
        if (selectUA <= 0) {
            uaSb.append(defaultUA);
        } else {
            uaSb.append(Constants.UA[selectUA][1]);
        }

        // BrowserUA begins with a space, so the result reads "<base UA>
        // YaYaBrowser/<versionName>".
        if (!TextUtils.isEmpty(Constants.BrowserUA)) {
            uaSb.append(Constants.BrowserUA);
            uaSb.append("/" + UMengUtils.getVersionName(context));
        }
        return uaSb.toString();
    }
}
