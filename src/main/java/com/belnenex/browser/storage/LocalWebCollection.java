/*
 * Keeps the browser's quick-entry website lists: system sites, the user's normal sites and the
 * full visible collection, each stored as JSON in PrefStorage under its own key. init loads the
 * stored lists once, then asyncInit downloads the recommendation list on a background thread. The
 * task first publishes logo URLs that patch the icons of normal sites, then onPostExecute rebuilds
 * webCollection and systemWeb, reconciles normalWebs, rebuilds quickEntryWebs as system sites
 * followed by normal ones, pushes that list to the delegate and saves all three. An empty download
 * schedules a retry through handler after 10 seconds. addFavoriteWeb, removeFavoriteWeb and the
 * save methods edit normalWebs, and the getters return the live lists.
 */
package com.belnenex.browser.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.base.utils.ResourceUtil;
import com.gm.webview.util.DownloadHelper;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalWebCollection {
    private final String TAG = "快捷入口";
    /**
     * PrefStorage keys for the system list, the user's normal list and the full collection.
     */
    private final String key_system = "system_web";
    private final String key_normal = "normal_web";
    private final String key_def_all = "def_all_web";
    /**
     * Entries whose "system" flag is set; save(Context, List) strips these from normalWebs, and
     * removeFavoriteWeb never touches them.
     */
    List<WebPageInfo> systemWeb = new ArrayList<>();
    List<WebPageInfo> normalWebs = new ArrayList<>();
    /**
     * Always rebuilt as systemWeb followed by normalWebs after a change, so the order is system
     * first.
     */
    List<WebPageInfo> quickEntryWebs = new ArrayList<>();
    List<WebPageInfo> webCollection = new ArrayList<>();
    /**
     * Maps a site URL to the logo URL from the latest download; getFromJson also applies it, but
     * it stays empty until the task publishes progress.
     */
    HashMap<String, String> webLogoUrls = new HashMap();
    /**
     * Read from AppSettings in init and passed to the task; when true, the sites marked
     * def_recommend replace normalWebs.
     */
    boolean firstInit = true;
    boolean inited = false;

    // Retries loading the recommended sites after a failed download
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The retry casts the delegate to Context, so a delegate must also be a Context or
            // this throws ClassCastException; with no delegate set, the retry is dropped.
            if (msg.what == 1 && quickEntryView != null) {
                // Clears any other pending retry so only one download restarts.
                handler.removeMessages(1);
                asyncInit((Context) quickEntryView);
            }
        }
    };

    public LocalWebCollection() {

    }

    /**
     * Dropping handler messages stops any scheduled retry, and a cancelled task skips
     * onPostExecute, so the lists are not refilled afterwards; normalWebs is left as it is.
     */
    public void destory() {
        handler.removeCallbacksAndMessages(null);
        if (task != null) {
            task.cancel(true);
        }
        webCollection.clear();
        systemWeb.clear();
        quickEntryWebs.clear();
    }

    /**
     * The delegate receives each refreshed quick-entry list and serves as the Context for retries.
     */
    public void setQuickEntryViewDelegate(QuickEntryViewDelegate view) {
        quickEntryView = view;
    }

    InitializationTask task;

    protected void asyncInit(final Context context) {
        // The firstInit value is captured when the task is built and is read back through isFirst
        // in onPostExecute.
        task = new InitializationTask(firstInit) {
            @Override
            protected void onProgressUpdate(HashMap<String, String>[] values) {
                super.onProgressUpdate(values);
                webLogoUrls.clear();
                if (values.length > 0) {
                    webLogoUrls.putAll(values[0]);
                    if (normalWebs.size() > 0) {
                        for (int i = 0; i < normalWebs.size(); i++) {
                            WebPageInfo web = normalWebs.get(i);
                            String url = webLogoUrls.get(web.getUrl());
                            if (!TextUtils.isEmpty(url)) {
                                web.setIconUrl(url);
                            }
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONArray array = object.getJSONArray("data");
                        webCollection.clear();
                        systemWeb.clear();
                        // Gathers def_recommend non-system sites, and only on a first load.
                        List<WebPageInfo> defWeb = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            // A missing required key throws JSONException, which ends the parse.
                            // By then webCollection and systemWeb are already cleared, so they are
                            // reloaded from storage, and nothing is saved or pushed to the view.
                            boolean visibility = obj.getBoolean("visibility");
                            if (visibility) {
                                WebPageInfo webInfo = new WebPageInfo();
                                webInfo.setTitle(obj.getString("name"));
                                webInfo.setIconUrl(obj.getString("favicon"));
                                // The URL is trimmed, and an entry whose URL is then empty is left
                                // out of every list.
                                webInfo.setUrl(obj.getString("url").toString().trim());
                                webInfo.setSystem(obj.getBoolean("system"));
                                if (!TextUtils.isEmpty(webInfo.getUrl())) {
                                    // Later assignments win, so the icon ends up as logo_url, else
                                    // logo_drawable, else favicon. Example: favicon "drawable:x"
                                    // with a non-empty logo_url leaves the logo_url value.
                                    if (!obj.isNull("logo_drawable")) {
                                        String logo_drawable = obj.getString("logo_drawable");
                                        if (!TextUtils.isEmpty(logo_drawable)) {
                                            webInfo.setIconUrl(logo_drawable);
                                        }
                                    }
                                    if (!obj.isNull("logo_url")) {
                                        String logo_url = obj.getString("logo_url");
                                        if (!TextUtils.isEmpty(logo_url)) {
                                            webInfo.setIconUrl(logo_url);
                                        }
                                    }
                                    // Icon names that are not http URLs are resolved to a drawable
                                    // resource; getWebIconRes gives 0 unless the name starts with
                                    // "drawable".
                                    if (TextUtils.isEmpty(webInfo.getIconUrl()) || !webInfo.getIconUrl().startsWith("http"))
                                        webInfo.setIconRes(getWebIconRes(context, webInfo.getIconUrl()));
                                    webInfo.setDefaultColor(Utils.generateColor());
                                    if (webInfo.isSystem()) {
                                        DebugLog.i("system web", webInfo.getTitle());
                                        systemWeb.add(webInfo);
                                    } else
                                        DebugLog.i("not system web", webInfo.getTitle());
                                    if (isFirst() && !webInfo.isSystem()) {
                                        // def_recommend is required only on a first load; if it is
                                        // missing, the JSONException branch takes over.
                                        boolean def_recommend = obj.getBoolean("def_recommend");
                                        if (def_recommend)
                                            defWeb.add(webInfo);
                                    }
                                    webCollection.add(webInfo);
                                }
                            }
                        }
                        // Drops normal sites that duplicate a system site by URL or by title; i--
                        // makes the loop re-examine the element that shifted into the removed
                        // slot. Example: [A, B, C] with B matching leaves [A, C] and checks C
                        // next.
                        if (normalWebs.size() > 0 && systemWeb.size() > 0) {
                            for (int i = 0; i < normalWebs.size(); i++) {
                                WebPageInfo web = normalWebs.get(i);
                                for (int j = 0; j < systemWeb.size(); j++) {
                                    if (systemWeb.get(j).getUrl().equals(web.getUrl())
                                            || systemWeb.get(j).getTitle().equals(web.getTitle())) {
                                        normalWebs.remove(i);
                                        i--;
                                        break;
                                    }
                                }
                            }
                        }
                        DebugLog.i(TAG, "systemWeb size = " + systemWeb.size());
                        // On a first load that has recommendations, those replace the user's
                        // normal list entirely.
                        if (defWeb.size() > 0) {
                            normalWebs.clear();
                            normalWebs.addAll(defWeb);
                            defWeb.clear();
                        }
                        quickEntryWebs.clear();
                        quickEntryWebs.addAll(systemWeb);
                        quickEntryWebs.addAll(normalWebs);
                        if (quickEntryView != null) {
                            quickEntryView.setQuickEntryWeb(quickEntryWebs);
                        }
                        // The lists are saved after the delegate update, so the next init starts
                        // from this result.
                        saveToJson(context, normalWebs, key_normal);
                        saveToJson(context, systemWeb, key_system);
                        saveToJson(context, webCollection, key_def_all);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        webCollection.clear();
                        webCollection.addAll(getFromJson(context, key_def_all));
                        systemWeb.clear();
                        systemWeb.addAll(getFromJson(context, key_system));
                    }
                } else {
                    // An empty download schedules one retry after 10 seconds, which runs only if a
                    // delegate is set.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 10_000);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs only once per instance. Stored lists load first so the entries exist before the network
     * answers; quickEntryWebs is appended to here rather than cleared.
     */
    public void init(Context context) {
        if (inited)
            return;
        inited = true;
        systemWeb = getFromJson(context, key_system);
        normalWebs = getFromJson(context, key_normal);
        webCollection = getFromJson(context, key_def_all);
        quickEntryWebs.addAll(systemWeb);
        quickEntryWebs.addAll(normalWebs);
        // hadLoadFavorite is called only when firstInit is true, and before the download starts.
        firstInit = AppSettings.isFirstLoadFavorite(context);
        if (firstInit) {
            AppSettings.hadLoadFavorite(context);
        }
        asyncInit(context);
    }

    QuickEntryViewDelegate quickEntryView;

    /**
     * Returns the live list, so callers see later refreshes, and changing it changes this object.
     */
    public List<WebPageInfo> getAllWeb() {
        return webCollection;
    }

    public List<WebPageInfo> getSystemWeb() {
        return systemWeb;
    }

    public List<WebPageInfo> getNormalWebs() {
        return normalWebs;
    }

    public List<WebPageInfo> getQuickEntryWebs() {
        return quickEntryWebs;
    }

    /**
     * Returns -1 for null, 2 when the URL is already among the quick entries (system or normal),
     * and 1 after adding a copy with a fresh default color. Nothing is saved here; save(Context)
     * persists it. Example: adding a URL that already appears as a system site returns 2.
     */
    public int addFavoriteWeb(WebPageInfo web) {
        if (web == null)
            return -1;
        for (int i = 0; i < quickEntryWebs.size(); i++) {
            if (quickEntryWebs.get(i).getUrl().equals(web.getUrl())) {
                return 2;
            }
        }
        WebPageInfo newWeb = new WebPageInfo();
        newWeb.copy(web);
        newWeb.setDefaultColor(Utils.generateColor());
        normalWebs.add(newWeb);
        quickEntryWebs.clear();
        quickEntryWebs.addAll(systemWeb);
        quickEntryWebs.addAll(normalWebs);
        return 1;
    }

    /**
     * Searches only normalWebs, removes the first URL match, rebuilds the quick-entry list and
     * saves; a URL that matches nothing changes nothing.
     */
    public void removeFavoriteWeb(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return;
        int index = -1;
        for (int i = 0; i < normalWebs.size(); i++) {
            WebPageInfo web = normalWebs.get(i);
            if (url.equals(web.getUrl())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            normalWebs.remove(index);
            quickEntryWebs.clear();
            quickEntryWebs.addAll(systemWeb);
            quickEntryWebs.addAll(normalWebs);
            save(context);
        }
    }

    /**
     * Replaces normalWebs with newWebs minus any system entries and saves it; quickEntryWebs is
     * not rebuilt here.
     */
    public void save(Context context, List<WebPageInfo> newWebs) {
        normalWebs.clear();
        if (newWebs != null && newWebs.size() > 0) {
            normalWebs.addAll(newWebs);
        }
        for (int i = 0; i < normalWebs.size(); i++) {
            WebPageInfo web = normalWebs.get(i);
            if (web.isSystem()) {
                normalWebs.remove(i);
                i--;
            }
        }
        saveToJson(context, normalWebs, key_normal);
    }

    /**
     * An empty list is stored as "", which getFromJson reads back as an empty list.
     */
    public void save(Context context) {
        if (normalWebs.size() > 0) {
            saveToJson(context, normalWebs, key_normal);
        } else {
            PrefStorage.putString(context, key_normal, "");
        }
    }

    /**
     * Any JSONException, including a missing field, discards the partly built list and returns an
     * empty one, as it does for absent or empty data. Downloaded logos override stored icons, and
     * "drawable:" names are resolved to resources.
     */
    private List<WebPageInfo> getFromJson(Context context, String key) {
        String data = PrefStorage.getString(context, key, null);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                JSONArray array = object.getJSONArray("data");
                List<WebPageInfo> webs = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    WebPageInfo webInfo = new WebPageInfo();
                    webInfo.setTitle(obj.getString("name"));
                    webInfo.setIconUrl(obj.getString("favicon"));
                    webInfo.setUrl(obj.getString("url"));
                    webInfo.setSystem(obj.getBoolean("system"));
                    DebugLog.i(TAG, "TTTTTT 111 :" + webInfo.getIconUrl());
                    if (webLogoUrls.containsKey(webInfo.getUrl())) {
                        String url = webLogoUrls.get(webInfo.getUrl());
                        if (!TextUtils.isEmpty(url))
                            webInfo.setIconUrl(webLogoUrls.get(webInfo.getUrl()));
                    }
                    if (!TextUtils.isEmpty(webInfo.getIconUrl()) && webInfo.getIconUrl().startsWith("drawable:"))
                        webInfo.setIconRes(getWebIconRes(context, webInfo.getIconUrl()));
                    DebugLog.i(TAG, "TTTTTT 222 :" + webInfo.getIconUrl());
                    webs.add(webInfo);
                }
                return webs;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Stores {"data":[{name,url,favicon,system}]}, skipping entries with an empty URL; the chosen
     * icon URL is written as "favicon". An empty result is stored as "", and a JSONException
     * leaves the stored value unchanged.
     */
    private void saveToJson(Context context, List<WebPageInfo> webs, String key) {
        if (webs != null && webs.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < webs.size(); i++) {
                    WebPageInfo web = webs.get(i);
                    if (TextUtils.isEmpty(web.getUrl()))
                        continue;
                    JSONObject obj = new JSONObject();
                    obj.put("name", web.getTitle());
                    obj.put("url", web.getUrl());
                    obj.put("favicon", web.getIconUrl());
                    obj.put("system", web.isSystem());
                    array.put(obj);
                }
                if (array.length() == 0) {
                    PrefStorage.putString(context, key, "");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", array);
                    PrefStorage.putString(context, key, jsonObject.toString());
                }
            } catch (JSONException e) {

            }
        } else {
            PrefStorage.putString(context, key, "");
        }
    }

    /**
     * "drawable:ic_home" becomes "ic_home" for the resource lookup; any other name gives 0.
     */
    private int getWebIconRes(Context context, String iconName) {
        if (iconName.startsWith("drawable")) {
            String res = iconName.replace("drawable:", "");
            return ResourceUtil.getDrawableResId(context, res);
        }
        return 0;
    }

    /**
     * Downloads on a background thread and always returns the raw text, so onPostExecute parses it
     * again whether or not this parse succeeded.
     */
    class InitializationTask extends AsyncTask<String, HashMap<String, String>, String> {
        boolean first = true;

        public InitializationTask(boolean fir) {
            this.first = fir;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "https://api.recommend.example/api/RecommendSwitch/itemList";
            String data = DownloadHelper.loadStringData(url);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray array = object.getJSONArray("data");
                    HashMap<String, String> webLogoUrls = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        boolean visibility = obj.getBoolean("visibility");
                        if (visibility) {
                            String name = obj.getString("url");
                            if (!obj.isNull("logo_url")) {
                                String imgUrl = obj.getString("logo_url");
                                if (!TextUtils.isEmpty(imgUrl)) {
                                    webLogoUrls.put(name, imgUrl);
                                }
                            }
                        }
                    }
                    // Progress is published only when at least one logo was found; otherwise the
                    // earlier map stays in place.
                    if (webLogoUrls.size() > 0) {
                        publishProgress(webLogoUrls);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        public boolean isFirst() {
            return first;
        }
    }

    /**
     * Implemented by the view that shows quick entries; asyncInit and the retry handler both rely
     * on it.
     */
    public interface QuickEntryViewDelegate {
        public void setQuickEntryWeb(List<WebPageInfo> webs);
    }
}
