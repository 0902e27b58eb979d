/*
 * Fetches three movie feeds, caches each raw response in preferences, and merges the parsed
 * entries into one list. reqData requests the feeds one after another, tagging each call with its
 * key so cancelReq can abort it, and returns false on the first error string or exception,
 * recording the reason in errStr. reqPreData rebuilds a preview list from the cached responses
 * alone. Outside debug builds at most two entries per feed are kept; reqPreData keeps at most two
 * in every build.
 */
package com.belnenex.browser.bean.source;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.base.data.AsyncDataSource;
import com.base.okhttp.HttpWrapper;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.bean.MovieWebInfo;
import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.storage.PrefStorage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesDataSource implements AsyncDataSource<List<MultiItemEntity>> {
    Context context;

    /**
     * Result of the last successful reqData; left unchanged when a request fails.
     */
    List<MultiItemEntity> mData;

    /**
     * Null after success; otherwise err: followed by an HTTP status, io or unknow, and getErrCode
     * turns any non-empty value into -1.
     */
    String errStr;
    /**
     * Each key is both the preference key for that feed's cached JSON and the HTTP tag of its
     * request.
     */
    String keyIqiyi;
    String keyQQ;
    String keyYK;
    /**
     * Preview list built by reqPreData; null until it runs.
     */
    List<MultiItemEntity> mPreData;

    public MoviesDataSource(Context context) {
        this.context = context;
        keyIqiyi = "iqiyi";
        keyQQ = "vqq";
        keyYK = "youku";
    }

    @Override
    public void reqPreData() {
        List<MultiItemEntity> result = new ArrayList<>();
        String[] jsons = new String[3];
        String[] keys = new String[]{keyIqiyi, keyQQ, keyYK};
        for (int i = 0; i < keys.length; i++) {
            List<MultiItemEntity> list = null;
            jsons[i] = PrefStorage.getString(context, keys[i], null);
            jsons[i] = PrefStorage.getString(context, keys[i], null);
            jsons[i] = PrefStorage.getString(context, keys[i], null);
            // parseJson returns null for a null cache value, so feeds never fetched are skipped.
            list = parseJson(jsons[i]);

            if (list != null && list.size() > 0) {
                // Takes the first two entries per feed; cached feeds with 5, 1 and 0 items yield 2
                // + 1 + 0 = 3 entries.
                result.addAll(list.subList(0, Math.min(2, list.size())));
                list.clear();
            }

        }
        mPreData = result;
    }

    @Override
    public boolean reqData() {
        try {
            List<MultiItemEntity> result = new ArrayList<>();
            String[] jsons = new String[3];

            String[] keys = new String[]{keyIqiyi, keyQQ, keyYK};

            // Requests run sequentially in a fixed order, so the merged list is always feed one,
            // two, then three.
            jsons[0] = loadJson("https://api.example/api/spxxl.php?s=iqiyi", keyIqiyi);
            jsons[1] = loadJson("https://api.example/api/spxxl.php?s=vqq", keyQQ);
            jsons[2] = loadJson("https://api.example/api/spxxl.php?s=youku", keyYK);

            List<MultiItemEntity> list = null;
            for (int i = 0; i < jsons.length; i++) {
                String json = jsons[i];
                //have the error message
                if (json.startsWith("err")) {
                    errStr = json;
                    return false;
                } else {
                    list = parseJson(json);
                    // The raw text is cached even when parsing yields null, so reqPreData later
                    // sees the same data.
                    PrefStorage.putString(context, keys[i], json);

                    if (list != null && list.size() > 0) {
                        if (BuildConfig.DEBUG) {
                            result.addAll(list);
                        } else {
                            result.addAll(list.subList(0, Math.min(2, list.size())));
                        }
                        list.clear();
                    }
                }

            }
            errStr = null;
            mData = result;
            return true;
        } catch (IOException e) {
            errStr = "err:io";
        } catch (Exception e) {
            errStr = "err:unknow";
        }
        return false;
    }

    @Override
    public void cancelReq() {
        HttpWrapper.cancel(keyIqiyi);
        HttpWrapper.cancel(keyQQ);
        HttpWrapper.cancel(keyYK);
    }

    @Override
    public int getErrCode() {
        return TextUtils.isEmpty(errStr) ? 0 : -1;
    }

    @Override
    public String getErrMsg() {
        return errStr;
    }

    @Override
    public List<MultiItemEntity> getData() {
        return mData;
    }

    @Override
    public List<MultiItemEntity> getPreData() {
        return mPreData;
    }

    /**
     * Returns the body text for HTTP 200; otherwise closes the response and returns err: plus the
     * code, e.g. err:404.
     */
    String loadJson(String url, String tag) throws IOException {
        Response response = HttpWrapper.of(url)
                .tag(tag)
                .get(null);
        int code = response.code();
        if (code == HttpURLConnection.HTTP_OK) {
            return response.body().string();
        } else {
            response.close();
            return "err:" + code;
        }
    }

    /**
     * Turns an items array into movie entities; Name, Link, Img, Des and Summary are all required,
     * and any failure, including null input, makes the whole result null.
     */
    List<MultiItemEntity> parseJson(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONArray array = object.getJSONArray("items");

            List<MultiItemEntity> list = new ArrayList<MultiItemEntity>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                MovieWebInfo movie = new MovieWebInfo();
                String name = obj.getString("Name");
                String link = obj.getString("Link");
                String img = obj.getString("Img");
                String desc = obj.getString("Des");
                String Summary = obj.getString("Summary");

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
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
