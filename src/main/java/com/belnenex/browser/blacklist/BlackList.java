/*
 * Holds the browser's URL filtering rules: host-scoped block items with substring filters, a
 * download block list, a substring allow list and an allowed app-link prefix list. The first init
 * fills these from JSON cached in preferences, then always starts a background fetch. The fetch's
 * progress callback caches the raw JSON and applies the three string lists. Its completion
 * callback installs the parsed block items, or schedules a retry 10 seconds later when it got
 * nothing. Every list and the enable flag are guarded by one shared lock, so lookups from other
 * threads never see a half-replaced list.
 */
package com.belnenex.browser.blacklist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gm.webview.util.DownloadHelper;
import com.media.video.VideoUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.browser.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackList {
    private final String TAG = "黑名单";
    /**
     * Created lazily by getinstances, which keeps the Context of whichever caller arrives first.
     */
    private static BlackList mInstances;
    Context context;
    List<BlacklistItem> blackListList = new ArrayList<>();
    LoadBlacklistTask task;
    List<String> whiteList = new ArrayList<>();
    List<String> downLoadBlackList = new ArrayList<>();
    List<String> allowApplink = new ArrayList<>();
    /**
     * Makes init a no-op on repeat calls until destory resets it.
     */
    boolean inited = false;
    boolean enable = true;
    /**
     * Zero-length array used only as the monitor for all list and flag access.
     */
    byte[] lock = new byte[0];
    /**
     * Time of the last successful fetch. It stays 0 until one succeeds, so checkReload does
     * nothing before then and failed fetches are retried through the handler instead.
     */
    long lastTime = 0;
    private BlackList(Context context) {
        init(context);
    }

    public static BlackList getinstances(Context context) {
        if (mInstances == null) {
            mInstances = new BlackList(context);
        }
        return mInstances;
    }

    public void checkReload() {
        // 3600 * 1000 ms is one hour; after a success at time t, a call at t+59 min does nothing
        // and a call at t+60 min refetches.
        if (lastTime > 0 && System.currentTimeMillis() - lastTime >= 3600 * 1000) {
            loadBlacklist();
        }
    }

    public void init(Context context) {

        if (inited) return;

        this.context = context;
        inited = true;
        // The cached JSON lets rules apply before the network answers; parseJson also applies the
        // "enable" flag as a side effect.
        String jsonBlacklist = PrefStorage.getString(context, "blacklist", null, "pref_cache");
        if (!TextUtils.isEmpty(jsonBlacklist)) {

            //黑名单
            List<BlacklistItem> blackList = parseJson(jsonBlacklist);

            //白名单
            List<String> whiteList = parseWhiteList(jsonBlacklist);

            //applink 白名单
            List<String> applinkList = parseAllowApplink(jsonBlacklist);

            List<String> downLoadList = parseDownLoadBlack(jsonBlacklist);

            setBlackList(blackList);

            setApkWhiteList(whiteList);

            setAllowApplink(applinkList);

            setDownLoadBlackList(downLoadList);
        }

        // The fetch starts even when the cache was present, so the cache only bridges the wait.
        loadBlacklist();
    }

    // message 1: retry loading the blacklist
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dropping other pending retries first means one trigger starts at most one load.
            if (msg.what == 1) {
                handler.removeMessages(1);
                loadBlacklist();
            }
        }
    };

    void loadBlacklist() {
        task = new LoadBlacklistTask() {

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                // After destory a late progress update is ignored, so it does not re-cache or
                // reapply the lists.
                if (isForceCancel()) return;

                if (values != null && values.length > 0) {
                    // The raw JSON is cached before parsing so the next init reads it; block items
                    // are applied later, in onPostExecute.
                    PrefStorage.putString(context, "blacklist", values[0], "pref_cache");
                    setApkWhiteList(parseWhiteList(values[0]));
                    setAllowApplink(parseAllowApplink(values[0]));
                    setAllowApplink(parseAllowApplink(values[0]));
                    setDownLoadBlackList(parseDownLoadBlack(values[0]));
                }
            }

            @Override
            protected void onPostExecute(List<BlacklistItem> blacklistItems) {
                super.onPostExecute(blacklistItems);

                if (isForceCancel()) return;

                // Null means the download was empty or parseJson failed; in the parse-failure case
                // the string lists and the cache were already updated by the progress step. 10 *
                // 1000 ms gives a 10-second retry.
                if (blacklistItems == null) {
                    handler.sendEmptyMessageDelayed(1, 10 * 1000);
                } else {
                    setBlackList(blacklistItems);
                    lastTime = System.currentTimeMillis();
                }

            }
        };
        // The thread pool executor keeps this fetch from queuing behind other tasks on the default
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void setEnable(boolean enable) {
        synchronized (lock) {
            this.enable = enable;
        }

    }

    /**
     * Contents are replaced in place rather than by swapping the reference, so a list already
     * returned by a getter reflects later updates; a null or empty input leaves it empty.
     */
    void setBlackList(List<BlacklistItem> list) {
        synchronized (lock) {
            blackListList.clear();
            if (list != null && list.size() > 0) {
                blackListList.addAll(list);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so it changes whenever setBlackList runs.
     */
    public List<BlacklistItem> getBlackListList() {
        synchronized (lock) {
            return blackListList;
        }
    }


    void setDownLoadBlackList(List<String> list) {
        synchronized (lock) {
            downLoadBlackList.clear();
            if (list != null && list.size() > 0) {
                downLoadBlackList.addAll(list);
            }

        }
    }

    void setApkWhiteList(List<String> list) {
        synchronized (lock) {
            whiteList.clear();
            if (list != null && list.size() > 0) {
                whiteList.addAll(list);
            }
        }
    }

    public List<String> getWhiteList() {
        synchronized (lock) {
            return whiteList;
        }
    }

    void setAllowApplink(List<String> list) {
        synchronized (lock) {
            allowApplink.clear();
            if (list != null && list.size() > 0) {
                allowApplink.addAll(list);
            }
            // The fixed pay prefix is appended after every replacement when the build flag is set,
            // so a server list can neither drop nor duplicate it.
            if (!allowApplink.contains("weixin://wap/pay") && BuildConfig.isYayaMovie){
                allowApplink.add("weixin://wap/pay");
            }
        }
    }

    public List<String> getAllowApplink() {
        synchronized (lock) {
            return allowApplink;
        }
    }


    /**
     * True when VideoUtils.matchUrl accepts any entry as the pattern against url; an empty list
     * gives false, and the enable flag is not consulted.
     */
    public boolean noDownload(String url) {
        synchronized (lock) {
            if (downLoadBlackList != null && downLoadBlackList.size() > 0) {
                for (int i = 0; i < downLoadBlackList.size(); i++) {
                    String mUrl = downLoadBlackList.get(i);
                    if (VideoUtils.matchUrl(mUrl,url)){
                        return true;
                    }
                }
            }
            return false;
        }
    }


    public boolean isInAllowApplink(String url) {
        if (TextUtils.isEmpty(url)) return false;
        synchronized (lock) {
            if (allowApplink != null && allowApplink.size() > 0) {
                for (int i = 0; i < allowApplink.size(); i++) {
                    String mUrl = allowApplink.get(i);
                    if (url.startsWith(mUrl)) return true;
                }
            }
            return false;
        }
    }


    /**
     * Substring match: an entry "abc" accepts any url containing "abc" anywhere.
     */
    public boolean isInWhiteList(String url) {
        if (TextUtils.isEmpty(url)) return false;
        synchronized (lock) {
            if (whiteList != null && whiteList.size() > 0) {
                for (int i = 0; i < whiteList.size(); i++) {
                    String mUrl = whiteList.get(i);
                    if (url.contains(mUrl)) return true;
                }
            }
            return false;
        }
    }

    /**
     * Only URLs starting with "http" (which includes "https") are checked. Items with an empty
     * include host apply on every page; others apply only when the page host equals it
     * case-insensitively, or when viewUrl is empty. Example: include host "Abc.com", filter
     * "/ads/", page host "abc.com", url containing "/ads/" gives true.
     */
    public boolean intercept(String viewUrl, String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (!url.startsWith("http")) return false;

        synchronized (lock) {

            if (!enable) return false;

            String host = "";
            if (!TextUtils.isEmpty(viewUrl)) {
                host = Utils.getHost(viewUrl).toLowerCase();
            }

            for (int i = 0; i < blackListList.size(); i++) {
                BlacklistItem item = blackListList.get(i);
                if (TextUtils.isEmpty(item.getIncludeHost())) {//主站内所有
                    String[] tmpMatch = item.getMatchFilters();
                    if (tmpMatch != null && tmpMatch.length > 0) {
                        for (int j = 0; j < tmpMatch.length; j++) {
                            if (url.contains(tmpMatch[j]))
                                return true;
                        }
                    }
                } else {//主站
                    if (TextUtils.isEmpty(host) || host.equals(item.getIncludeHost().toLowerCase())) {
                        String[] tmpMatch = item.getMatchFilters();
                        if (tmpMatch != null && tmpMatch.length > 0) {
                            for (int j = 0; j < tmpMatch.length; j++) {
                                if (url.contains(tmpMatch[j]))
                                    return true;
                            }
                        }
                    }

                }

            }

        }


        return false;
    }

    /**
     * Clears only the block items; the string lists stay. Resetting inited lets init run again on
     * this same instance, and forceCancel keeps an in-flight fetch from reapplying rules.
     */
    public void destory() {
        inited = false;
        context = null;
        handler.removeMessages(1);
        synchronized (lock) {
            blackListList.clear();
        }
        if (task != null) {
            task.forceCancel();
        }
    }

    /**
     * Downloads the rules JSON, publishes the raw text to the main thread, then returns the parsed
     * block items.
     */
    class LoadBlacklistTask extends AsyncTask<String, String, List<BlacklistItem>> {

        boolean forceCancel = false;

        /**
         * The flag lets the callbacks above ignore results that arrive after cancellation.
         */
        void forceCancel() {
            forceCancel = true;
            cancel(true);
        }

        public boolean isForceCancel() {
            return forceCancel;
        }

        @Override
        protected List<BlacklistItem> doInBackground(String... strings) {
            String url = "https://cdn.example/json/blacklist.json";

            String jsonData = DownloadHelper.loadStringData(url);
            if (!TextUtils.isEmpty(jsonData)) {
                // Delivers the raw JSON to onProgressUpdate on the main thread before parsing
                // finishes here.
                publishProgress(jsonData);
                return parseJson(jsonData);
            }

            return null;
        }
    }


    /**
     * "data", and each entry's "include_host", "match_filter" and "match_regulars", are required;
     * any missing one, or a non-object element, aborts the whole parse with null. The enable flag
     * is set as soon as it is read, even if the parse then fails.
     */
    List<BlacklistItem> parseJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull("enable")) {
                setEnable(jsonObject.getBoolean("enable"));
            }

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            List<BlacklistItem> items = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmpObj = jsonArray.optJSONObject(i);
                BlacklistItem item = new BlacklistItem();

                item.setIncludeHost(tmpObj.getString("include_host"));

                JSONArray tmpJsonArray = tmpObj.getJSONArray("match_filter");
                if (tmpJsonArray.length() > 0) {
                    String array[] = new String[tmpJsonArray.length()];
                    for (int j = 0; j < tmpJsonArray.length(); j++) {
                        array[j] = tmpJsonArray.optString(j);
                    }
                    item.setMatchFilters(array);
                }


                JSONArray tmpJsonArray2 = tmpObj.getJSONArray("match_regulars");
                if (tmpJsonArray2.length() > 0) {
                    String array[] = new String[tmpJsonArray2.length()];
                    for (int j = 0; j < tmpJsonArray2.length(); j++) {
                        array[j] = tmpJsonArray2.optString(j);
                    }
                    item.setMatchRegulars(array);
                }


                // An entry whose two arrays are both empty is dropped, since neither setter ran
                // and both stay null.
                if (item.getMatchFilters() != null || item.getMatchRegulars() != null) {
                    items.add(item);
                }

            }

            return items;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the key is absent, null or an empty array; exceptions are swallowed
     * silently. A null result clears the list through setDownLoadBlackList.
     */
    List<String> parseDownLoadBlack(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull("downLoadBlack")) {
                JSONArray tmpJsonArray = jsonObject.getJSONArray("downLoadBlack");
                if (tmpJsonArray.length() > 0) {
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < tmpJsonArray.length(); i++) {
                        String mUrl = tmpJsonArray.optString(i);
                        if (!TextUtils.isEmpty(mUrl)) {
                            items.add(mUrl);
                        }
                    }
                    return items;
                }
            }


        } catch (Exception e) {

        }
        return null;

    }


    /**
     * An absent key gives null and an empty array gives an empty list; both clear the white list.
     */
    List<String> parseWhiteList(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull("white_list")) {
                JSONArray tmpJsonArray = jsonObject.getJSONArray("white_list");
                List<String> items = new ArrayList<>();

                for (int i = 0; i < tmpJsonArray.length(); i++) {
                    String mUrl = tmpJsonArray.optString(i);
                    if (!TextUtils.isEmpty(mUrl)) {
                        items.add(mUrl);
                    }

                }

                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Unlike the other list parsers, a missing key raises JSONException and returns null. Under
     * the build flag this leaves only the fixed pay prefix.
     */
    List<String> parseAllowApplink(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray tmpJsonArray = jsonObject.getJSONArray("allow_applink");
            List<String> items = new ArrayList<>();


            for (int i = 0; i < tmpJsonArray.length(); i++) {
                String mUrl = tmpJsonArray.optString(i);
                if (!TextUtils.isEmpty(mUrl)) {
                    items.add(mUrl);
                }
            }

            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
