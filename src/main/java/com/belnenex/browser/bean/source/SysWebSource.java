/*
 * Loads the recommended site list and keeps two views of it, system entries and the rest, rebuilt
 * by splitData after each load. reqPreData always splits, reqData only on success, so a failed
 * request leaves the last split in place. QuickWebSource keeps a reference to otherList, so
 * splitData clears and refills both lists rather than replacing them.
 */
package com.belnenex.browser.bean.source;

import android.content.Context;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.WebPageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统网址，按是否为系统网址拆分为系统列表和其他列表
 */
public class SysWebSource extends WebListSource {

    /**
     * Entries flagged system; cleared and refilled on every split.
     */
    List<MultiItemEntity> systemList = new ArrayList<MultiItemEntity>();
    List<MultiItemEntity> otherList = new ArrayList<MultiItemEntity>();

    public SysWebSource(Context context) {
        super(context, "https://api.example/api/RecommendSwitch/itemList", "system_web");
    }

    @Override
    public void reqPreData() {
        super.reqPreData();
        splitData();
    }

    @Override
    public boolean reqData() {
        boolean success = super.reqData();
        if (success) {
            splitData();
        }
        return success;
    }

    public List<MultiItemEntity> getSystemList() {
        return systemList;
    }

    public List<MultiItemEntity> getOtherList() {
        return otherList;
    }

    void splitData() {
        systemList.clear();
        otherList.clear();
        // Falls back to the preloaded data when the loaded list is null or empty.
        List<MultiItemEntity> allList = super.getData();
        if (allList == null || allList.size() == 0) {
            allList = super.getPreData();
        }

        if (allList != null && allList.size() > 0) {
            for (int i = 0; i < allList.size(); i++) {
                WebPageInfo web = (WebPageInfo) allList.get(i);
                if (web.isSystem()) {
                    systemList.add(web);
                } else {
                    otherList.add(web);
                }
            }
        }
    }

    //解析json数据，添加到List中
    @Override
    List<MultiItemEntity> parseJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray array = jsonObject.getJSONArray("data");

            List<MultiItemEntity> list = new ArrayList<MultiItemEntity>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Hidden entries are dropped; visibility, name, favicon, url, system and logo_url
                // are all required, and one missing field turns the whole result into null.
                if (obj.getBoolean("visibility")) {
                    WebPageInfo webInfo = new WebPageInfo();
                    webInfo.setTitle(obj.getString("name"));
                    webInfo.setIconUrl(obj.getString("favicon"));
                    // URLs are trimmed, and entries whose trimmed URL is empty are left out below.
                    webInfo.setUrl(obj.getString("url").toString().trim());
                    webInfo.setSystem(obj.getBoolean("system"));
                    // The icon is set twice, and logo_url overwrites favicon.
                    webInfo.setIconUrl(obj.getString("logo_url"));

                    if (!TextUtils.isEmpty(webInfo.getUrl())) {
                        if (webInfo.isSystem()) {
                            DebugLog.i("system web", webInfo.getTitle());
                        } else {
                            DebugLog.i("not system web", webInfo.getTitle());
                        }
                        list.add(webInfo);
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
