/*
 * Parses the custom index feed into one mixed list of entities in a fixed order: image items, then
 * video items, then articles. Each section is read only when its key is present and non-null. A
 * JSONException anywhere stops parsing but keeps what was already added, so a bad article
 * truncates the list instead of emptying it.
 */
package com.belnenex.browser.bean.source;

import android.content.Context;
import android.text.Html;

import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.bean.EntityType;
import com.belnenex.browser.bean.ImageBean;
import com.belnenex.browser.bean.MovieWebInfo;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.UCArticlesWebInfo;
import com.belnenex.browser.bean.WebPageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexCustomSource extends WebListSource {

    /**
     * Maps the feed's numeric style_type values 1 to 5 onto the entity style constants used by the
     * list.
     */
    HashMap<Integer, Integer> typeMap = new HashMap<>();

    public IndexCustomSource(Context context) {
        super(context, "https://api.example/api/index.php", "index_custom");
        typeMap.put(1, EntityType.TYPE_UC_STYPE_1);
        typeMap.put(2, EntityType.TYPE_UC_STYPE_2);
        typeMap.put(3, EntityType.TYPE_UC_STYPE_3);
        typeMap.put(4, EntityType.TYPE_UC_STYPE_4);
        typeMap.put(5, EntityType.TYPE_UC_STYPE_5);
    }

    @Override
    List<MultiItemEntity> parseJson(String jsonStr) {
        List<MultiItemEntity> list = new ArrayList<MultiItemEntity>();
        JSONObject object = null;
        try {
            object = new JSONObject(jsonStr);

            // Image items become plain WebPageInfo entries tagged TYPE_FEED_MEINV; Link, Img and
            // Name are all required.
            if (!object.isNull("images")) {
                JSONArray meinvArray = object.getJSONArray("images");
                for (int i = 0; i < meinvArray.length(); i++) {
                    JSONObject obj = meinvArray.optJSONObject(i);
                    WebPageInfo web = new WebPageInfo();
                    web.setUrl(obj.getString("Link"));
                    web.setIconUrl(obj.getString("Img"));
                    web.setTitle(obj.getString("Name"));
                    web.setEntityType(EntityType.TYPE_FEED_MEINV);
                    list.add(web);
                }
            }


        // Video items use the movie entity and the same decoding and scheme rules as
        // MoviesDataSource.parseJson.
        if (!object.isNull("video")) {
            JSONArray videoArray = object.getJSONArray("video");
            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject obj = videoArray.optJSONObject(i);
                MovieWebInfo movie = new MovieWebInfo();
                String name = obj.getString("Name");
                String link = obj.getString("Link");
                String img = obj.getString("Img");
                String desc = obj.getString("Des");
                String Summary = obj.getString("Summary");

                // Each field passes through Html.fromHtml so markup and entities become plain
                // text.
                name = Html.fromHtml(name).toString();
                link = Html.fromHtml(link).toString();
                img = Html.fromHtml(img).toString();
                desc = Html.fromHtml(desc).toString();
                Summary = Html.fromHtml(Summary).toString();

                if (!link.startsWith("http")) {
                    link = "https:" + link;
                }

                if (!img.startsWith("http")) {
                    img = "http:" + img;
                }
                movie.setTitle(name);
                movie.setUrl(link);
                movie.setIconUrl(img);
                movie.setSummary(Summary);
                movie.setDesc(desc);

                list.add(movie);
            }
        }

            if (!object.isNull("article")) {
                JSONArray articleArray = object.getJSONArray("article");
                for (int i = 0; i < articleArray.length(); i++) {
                    JSONObject obj = articleArray.optJSONObject(i);
                    UCArticlesWebInfo articles = new UCArticlesWebInfo();

                    // A style of 0 marks an entry to skip; the raw value is stored first only so
                    // it can be tested.
                    articles.setStyle_type(obj.getInt("style_type"));
                    if (articles.getStyle_type() == 0) {
                        continue;
                    }

                    // Replaces the raw style number with the mapped constant from typeMap.
                    articles.setStyle_type(typeMap.get(obj.getInt("style_type")));
                    articles.setUrl(obj.getString("url"));
                    articles.setId(obj.getString("id"));
                    articles.setTitle(obj.getString("title"));
                    // Feed articles are never marked as ads.
                    articles.setAd(false);
                    if (!obj.isNull("source_name")) {
                        String sourceName = obj.getString("source_name");
                        // Non-release builds append a fixed suffix to the source name.
                        if (!BuildConfig.isRelease) {
                            sourceName += "  yaya";
                        }
                        articles.setSource_name(sourceName);
                    }

                    if (!obj.isNull("thumbnails")) {
                        JSONArray thumbArray = obj.getJSONArray("thumbnails");
                        // One ImageBean per thumbnail entry, in array order; articles without
                        // thumbnails never get setThumbs called.
                        ImageBean[] thumbs = new ImageBean[thumbArray.length()];
                        for (int j = 0; j < thumbArray.length(); j++) {
                            thumbs[j] = new ImageBean();
                            thumbs[j].setUrl(thumbArray.optString(j));
                        }
                        articles.setThumbs(thumbs);
                    }
                    list.add(articles);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
