/*
 * Keeps the user's favorite web pages in memory and persists them as JSON in preferences under one
 * key. reqData reloads mData from storage and rebuilds selectedUrls, a parallel list of URLs used
 * for quick favorite checks. Add and remove change both lists and rewrite storage right away.
 * reqPreData and getPreData behave exactly like reqData and getData, and the error accessors
 * always report success because loading never signals failure.
 */
package com.belnenex.browser.bean.source;

import android.content.Context;
import android.text.TextUtils;

import com.base.data.AsyncDataSource;
import com.belnenex.browser.bean.EntityType;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.browser.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteWebSource implements AsyncDataSource<List<MultiItemEntity>> {
    /**
     * Preference key read by getFromJson; saveToJson, being static, repeats the same literal, so
     * both must change together.
     */
    final String favoriteStorage = "favorite_web";
    Context context;

    /**
     * Favorites in insertion order; every element is cast to WebPageInfo, so other entity types
     * would fail those casts.
     */
    List<MultiItemEntity> mData = new ArrayList<MultiItemEntity>();
    /**
     * URLs of the entries in mData, kept in step with it so isFavorited needn't scan the entities.
     */
    List<String> selectedUrls = new ArrayList<String>();

    public FavoriteWebSource(Context context) {
        this.context = context;
    }

    public void reqPreData() {
        reqData();
    }

    public boolean reqData() {
        mData.clear();
        // Both lists are cleared first, so a missing or unparsable store leaves the source empty
        // rather than stale.
        selectedUrls.clear();
        List<MultiItemEntity> temp = getFromJson(context);

        if (temp != null && temp.size() > 0) {
            mData.addAll(temp);

            selectedUrls.clear();
            //初始化各个item的收藏状态
            for (int i = 0; i < mData.size(); i++) {
                WebPageInfo web = (WebPageInfo) mData.get(i);
                selectedUrls.add(web.getUrl());
            }

            temp.clear();
        }
        return true;
    }

    @Override
    public void cancelReq() {

    }

    @Override
    public List<MultiItemEntity> getData() {
        return mData;
    }

    @Override
    public List<MultiItemEntity> getPreData() {
        return mData;
    }

    public List<String> getSelectedUrls() {
        return selectedUrls;
    }

    @Override
    public int getErrCode() {
        return 0;
    }

    @Override
    public String getErrMsg() {
        return null;
    }


    /**
     * Returns false on an empty list without calling contains; matching is exact string equality
     * on the URL.
     */
    public boolean isFavorited(String url) {
        if (selectedUrls != null && selectedUrls.size() > 0) {
            return selectedUrls.contains(url);
        } else {
            return false;
        }
    }


    /**
     * 添加收藏
     *
     * @param web
     * @return 1：添加成功，-1：参数为空，2：已存在
     */
    public int addFavoriteWeb(WebPageInfo web) {
        if (web == null) {
            return -1;
        }
        // Duplicates are found by exact URL match against the in-memory list, not the stored copy;
        // adding an already saved URL returns 2 and writes nothing.
        for (int i = 0; i < mData.size(); i++) {
            if (((WebPageInfo) mData.get(i)).getUrl().equals(web.getUrl())) {
                return 2;
            }
        }

        // The stored entry is a new WebPageInfo filled by copy from the argument and given a
        // generated default color.
        WebPageInfo newWeb = new WebPageInfo();
        newWeb.copy(web);
        newWeb.setDefaultColor(Utils.generateColor());
        mData.add(newWeb);

        selectedUrls.add(newWeb.getUrl());
        // The whole list is rewritten on every add, so storage matches mData after each successful
        // add.
        saveToJson(context, mData);

        return 1;
    }

    public void removeFavoriteWeb(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the first entry with this URL is removed, along with one matching string from
        // selectedUrls; storage is rewritten only when something was removed.
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (url.equals(((WebPageInfo) mData.get(i)).getUrl())) {
                index = i;
                selectedUrls.remove(url);
                break;
            }
        }
        if (index >= 0) {
            mData.remove(index);
            saveToJson(context, mData);
        }
    }

    /**
     * Writes an object holding a data array of name, url, favicon and system fields, skipping
     * entries with empty URLs. A null or empty list, or one where every URL is empty, stores an
     * empty string, which getFromJson treats as nothing stored. On a JSONException the previous
     * value stays in place.
     */
    public static void saveToJson(Context context, List<MultiItemEntity> list) {
        String key = "favorite_web";
        if (list != null && list.size() > 0) {
            try {
                JSONObject jsonObject = null;
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    WebPageInfo web = (WebPageInfo) list.get(i);
                    if (!TextUtils.isEmpty(web.getUrl())) {
                        JSONObject obj = new JSONObject();
                        obj.put("name", web.getTitle());
                        obj.put("url", web.getUrl());
                        obj.put("favicon", web.getIconUrl());
                        obj.put("system", web.isSystem());
                        array.put(obj);
                    }
                }
                if (array.length() == 0) {
                    PrefStorage.putString(context, key, "");
                } else {
                    jsonObject = new JSONObject();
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
     * Returns null when nothing is stored or when parsing fails. Any entry missing url or system
     * makes the whole list fail to load.
     */
    List<MultiItemEntity> getFromJson(Context context) {
        String key = favoriteStorage;
        String json = PrefStorage.getString(context, key, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.getJSONArray("data");
                List<MultiItemEntity> list = new ArrayList<MultiItemEntity>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    WebPageInfo webInfo = new WebPageInfo();
                    // A missing name falls back to the stored URL as the title.
                    webInfo.setTitle(obj.optString("name", obj.optString("url")));
                    webInfo.setIconUrl(obj.optString("favicon", null));
                    webInfo.setUrl(obj.getString("url"));
                    webInfo.setSystem(obj.getBoolean("system"));
                    // Loaded entries are tagged as favorites regardless of how they were saved.
                    webInfo.setEntityType(EntityType.TYPE_FAVORITE);

                    list.add(webInfo);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
