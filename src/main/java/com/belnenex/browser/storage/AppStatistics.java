/*
 * Collects two kinds of video failure records as small JSON object strings in the "myAnalysis"
 * preference store, then merges them into one JSON document and posts it in the background. The
 * recordAnalysisVideoTimeout overloads add timeout entries under "analysis_video_timeout", and
 * recordPlayVideoError adds playback entries under "play_video_error"; each reads the stored list,
 * appends to it and writes it back. getJsonData joins both lists, send runs SendAsyncTask with
 * that text and reports the outcome to an OnSendCallback on the main thread, and clear wipes the
 * store. send itself never removes records, so clearing is left to the caller.
 */
package com.belnenex.browser.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.media.VideoUrl;
import com.belnenex.browser.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStatistics {
    /**
     * The most recent send task; each send call with non-empty data replaces it.
     */
    SendAsyncTask task;
    /**
     * Divisor in milliseconds that buckets a timeout into whole 10-second steps: 25_000 / 10_000 =
     * 2, reported as "20 sec".
     */
    private static final int MinTimeOut = 10_000;
    private static final String TAG = "统计工具";

    /**
     * Receives true when the server confirms code 200 in its body and false for any other status
     * or code; it is not called when the request throws.
     */
    public interface OnSendCallback {
        void callback(boolean succ);
    }

    /**
     * Takes one JSON string parameter and yields "success", "retry" or null, which the task built
     * in send turns into a callback.
     */
    static class SendAsyncTask extends AsyncTask<String, String, String> {
        OnSendCallback callback;
        boolean isStoped = false;

        public SendAsyncTask(OnSendCallback callback) {
            this.callback = callback;
        }

        public OnSendCallback getCallback() {
            return callback;
        }

        /**
         * Sets the flag and cancels with interruption; a cancelled AsyncTask gets onCancelled
         * instead of onPostExecute, so no callback follows.
         */
        void setStop() {
            isStoped = true;
            cancel(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String json = params[0];
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            DebugLog.i(TAG, "自己的统计: json " + json);
            String url = "https://api.stats.example/guide/mark.php";
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url).post(body).build();
            // try-with-resources closes the response on every return path, releasing the
            // connection.
            try (Response response = client.newCall(request).execute()) {
                if (response.code() == 200) {
                    String respData = response.body().string();
                    DebugLog.i(TAG, "自己的统计: " + respData);
                    JSONObject obj  =  new JSONObject(respData);
                    int code = obj.getInt("code");
                    if(code == 200) {
                        return "success";
                    }
                    return "retry";
                }
                return "retry";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    public AppStatistics() {

    }

    /**
     * JSONObject.quote escapes the text and wraps it in quotes; dropping the first and last
     * character leaves content that can sit between quotes. Example: a"b becomes "a\"b", then
     * a\"b. A null input stays null, which StringBuilder appends as the text null.
     */
    private static String escape(String s) {
        if (s == null)
            return null;
        String q = JSONObject.quote(s);
        return q.substring(1, q.length() - 1);
    }

    /**
     * Builds one timeout record and adds it to the caller's list without touching storage, so the
     * batch overload can read and write the store once. Example: timeOut 35_000 gives t = 3 and
     * "30 sec"; anything under 10_000 gives "0 sec".
     */
    public void recordAnalysisVideoTimeout(String resHost, String resUrl, String originUrl, long timeOut, ArrayList<String> array) {
        int t = ((int) timeOut) / MinTimeOut;
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"");
        sb.append("video_original_url");
        sb.append("\":");
        sb.append("\"");
        sb.append(escape(originUrl));
        sb.append("\",");
        sb.append("\"");
        sb.append("video_analysis_host");
        sb.append("\":");
        sb.append("\"");
        sb.append(resHost);
        sb.append("\",");
        sb.append("\"");
        sb.append("time_out");
        sb.append("\":");
        sb.append("\"");
        sb.append((t * 10) + " sec");
        sb.append("\"");
        sb.append("}");
        if (BuildConfig.isDebug)
            DebugLog.i(TAG, "解析视频资源超时: " + sb.toString());
        array.add(sb.toString());
    }

    /**
     * Builds the same record, but does a full read-append-write of the stored list on every call.
     */
    public void recordAnalysisVideoTimeout(Context context, String resHost, String resUrl, String originUrl, long timeOut) {
        int t = ((int) timeOut) / MinTimeOut;
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"");
        sb.append("video_original_url");
        sb.append("\":");
        sb.append("\"");
        sb.append(escape(originUrl));
        sb.append("\",");
        sb.append("\"");
        sb.append("video_analysis_host");
        sb.append("\":");
        sb.append("\"");
        sb.append(resHost);
        sb.append("\",");
        sb.append("\"");
        sb.append("time_out");
        sb.append("\":");
        sb.append("\"");
        sb.append((t * 10) + " sec");
        sb.append("\"");
        sb.append("}");
        if (BuildConfig.isDebug)
            DebugLog.i(TAG, "解析视频资源超时: " + sb.toString());
        ArrayList<String> array = PrefStorage.getArrayString(context, "analysis_video_timeout", new ArrayList<String>(), "myAnalysis");
        array.add(sb.toString());
        PrefStorage.putArrayString(context, "analysis_video_timeout", array, "myAnalysis");

    }

    /**
     * founds runs parallel to videos: each index whose value is 0 gets a record built from the
     * video at that index. founds must be no longer than videos, since videos.get(i) is called for
     * every zero entry.
     */
    public void recordAnalysisVideoTimeout(Context context, int[] founds, ArrayList<VideoUrl> videos, long timeOut) {
        if (founds == null || videos == null || videos.size() <= 0)
            return;
        ArrayList<String> array = PrefStorage.getArrayString(context, "analysis_video_timeout", new ArrayList<String>(), "myAnalysis");
        for (int i = 0; i < founds.length; i++) {
            if (founds[i] == 0) {
                VideoUrl video = videos.get(i);
                String originUrl = video.getOriginalUrl();
                String resUrl = video.getVideoResUrl();
                String host = Utils.getHost(resUrl);
                recordAnalysisVideoTimeout(host, resUrl, originUrl, timeOut, array);
            }
        }
        // The list began as the stored one, so it is empty only when nothing was stored and
        // nothing was added; the write is skipped then.
        if (array.size() > 0)
            PrefStorage.putArrayString(context, "analysis_video_timeout", array, "myAnalysis");
    }

    /**
     * One record is written per map entry; the keys are ignored, and each value must hold at least
     * two elements: the host at index 0 and the video URL at index 1.
     */
    public void recordPlayVideoError(Context context, String originUrl, HashMap<String, String[]> formatter) {
        if (formatter == null || formatter.size() == 0)
            return;
        DebugLog.i(TAG, "统计播放视频失败数据: ");
        ArrayList<String> array = PrefStorage.getArrayString(context, "play_video_error", new ArrayList<String>(), "myAnalysis");

        Iterator<Map.Entry<String, String[]>> iter = formatter.entrySet().iterator();
        Map.Entry entry = null;
        while (iter.hasNext()) {
            entry = (java.util.Map.Entry) iter.next();
            String[] val = (String[]) entry.getValue();
            String oneJson = "{" + "\"video_original_url" + "\":" + "\"" + escape(originUrl) + "\"," +
                    "\"video_analysis_host" + "\":" + "\"" + escape(val[0]) + "\"," +
                    "\"video_url" + "\":" + "\"" + escape(val[1]) + "\"" + "}";
            array.add(oneJson);
        }
        if (array.size() > 0)
            PrefStorage.putArrayString(context, "play_video_error", array, "myAnalysis");
    }

    /**
     * Produces {"analysis_video_timeout":[...],"play_video_err":[...]}, leaving out either key
     * whose list is empty. The stored strings are pasted in unchanged, so each must already be a
     * JSON object. The output key "play_video_err" differs from the storage key
     * "play_video_error".
     */
    public String getJsonData(Context context) {
        ArrayList<String> analysisFailurelist = PrefStorage.getArrayString(context, "analysis_video_timeout", new ArrayList<String>(), "myAnalysis");
        ArrayList<String> playFailurelist = PrefStorage.getArrayString(context, "play_video_error", new ArrayList<String>(), "myAnalysis");
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (analysisFailurelist != null && analysisFailurelist.size() > 0) {
            sb.append("\"analysis_video_timeout\":[");
            for (int i = 0; i < analysisFailurelist.size(); i++) {
                String objStr = analysisFailurelist.get(i);
                sb.append(objStr);
                if (i < analysisFailurelist.size() - 1)
                    sb.append(",");
            }
            sb.append("]");
            // A separating comma is needed only when the second array follows.
            if (playFailurelist != null && playFailurelist.size() > 0) {
                sb.append(",");
            }
        }
        if (playFailurelist != null && playFailurelist.size() > 0) {
            sb.append("\"play_video_err\":[");
            for (int i = 0; i < playFailurelist.size(); i++) {
                String objStr = playFailurelist.get(i);
                sb.append(objStr);
                if (i < playFailurelist.size() - 1)
                    sb.append(",");
            }
            sb.append("]");
        }
        sb.append("}");
        // With both lists empty the builder holds just "{}" (length 2), so a length above 2 means
        // at least one array was written; otherwise "" tells send there is nothing to post.
        if (sb.length() > 2)
            return sb.toString();
        return "";
    }

    /**
     * Sends nothing when there is no data. The listener travels inside the task, and onPostExecute
     * calls it on the main thread; a null result from an exception produces no callback at all.
     */
    public void send(Context context, OnSendCallback listener) {
        String json = getJsonData(context);
        if (!TextUtils.isEmpty(json)) {
            task = new SendAsyncTask(listener) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (s != null) {
                        if ("success".equals(s)) {
                            if (getCallback() != null)
                                getCallback().callback(true);
                        } else {
                            if (getCallback() != null)
                                getCallback().callback(false);
                        }
                    }
                }
            };
            DebugLog.i(TAG, "自己的统计, 发送统计");
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        } else {
            DebugLog.i(TAG, "自己的统计, 没有统计数据 ");
        }
    }

    /**
     * Removes the whole "myAnalysis" store, so both record lists go together.
     */
    public void clear(Context context) {
        PrefStorage.clearSharedPreferences(context, "myAnalysis");
        DebugLog.i(TAG, "自己的统计, 清空统计数据");
    }

    public void destroy(Context context) {

    }
}
