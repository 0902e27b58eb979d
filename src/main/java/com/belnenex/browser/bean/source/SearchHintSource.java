/*
 * Parses the search hint response into at most one entity tagged as a search hint.
 */
package com.belnenex.browser.bean.source;

import android.content.Context;
import android.text.TextUtils;

import com.belnenex.browser.bean.EntityType;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.WebPageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHintSource extends WebListSource {
    public SearchHintSource(Context context) {
        super(context, "https://api.example/json/search_hint.json", "search_hint");
    }

    @Override
    List<MultiItemEntity> parseJson(String jsonStr) {
        try {
            // A hint is added only when both title and url are non-empty; otherwise the list comes
            // back empty.
            List<MultiItemEntity> list = new ArrayList<MultiItemEntity>(1);
            JSONObject object = new JSONObject(jsonStr);
            // A missing or null title yields an empty list; a title present without url throws and
            // is handled below.
            if (!object.isNull("title")) {
                String title = object.getString("title");
                String url = object.getString("url");
                if ((!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(url))) {
                    WebPageInfo web = new WebPageInfo();
                    web.setTitle(title);
                    web.setUrl(url);
                    web.setEntityType(EntityType.TYPE_SEARCH_HINT);
                    list.add(web);
                }
            }

            return list;
        } catch (JSONException e) {
            return new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
