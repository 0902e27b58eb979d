/*
 * Looks up translations for a word off the main thread and reports them through
 * TranslationCallback. translation() starts a TranslationTask, whose doInBackground builds a URL
 * with UrlGet and downloads the response. It collects the tgt strings of the first translateResult
 * entry, storing an error message when it cannot. onPostExecute, on the main thread, then calls
 * translationError for null or empty results and translationResult otherwise.
 */
package com.belriza;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.gm.webview.util.DownloadHelper;
import com.belnenex.browser.ctrl.UrlGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationHelper {
    private static final String TAG = "长按翻译";

    public interface TranslationCallback{
        void translationResult(String word,String[] resultList);
        void translationError(int code,String msg);
    }

    public static void translation(String word, TranslationCallback callback) {
        TranslationTask task = new TranslationTask(callback);
        // A new task is created per call because an AsyncTask runs only once; the thread-pool
        // executor lets several lookups run at the same time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
    }

    static class TranslationTask extends AsyncTask<String, String, String[]> {
        String word;

        public TranslationTask(TranslationCallback callback) {
            this.callback = callback;
        }

        TranslationCallback callback;
        String errMsg;

        @Override
        protected String[] doInBackground(String... strings) {
            this.word = strings[0];
            String url = UrlGet.generateUrl(word, null);
            String html = DownloadHelper.loadStringData(url);
            DebugLog.i(TAG, html + "");
            if (!TextUtils.isEmpty(html)) {
                // replace drops every occurrence of "error:", not only the leading one, and what
                // remains becomes the message.
                if (html.startsWith("error:")) {
                    errMsg = html.replace("error:", "");
                    return null;
                }
                try {
                    JSONObject root = new JSONObject(html);
                    // Example: {"translateResult":[[{"tgt":"A"},{"tgt":"B"}]]} gives ["A","B"],
                    // and an empty translateResult gives an empty array. A missing translateResult
                    // or an empty first entry falls through to null with errMsg unset. An item
                    // without tgt sets the parse-error message.
                    if (!root.isNull("translateResult")) {
                        JSONArray translateResult = root.getJSONArray("translateResult");
                        if (translateResult.length() > 0) {
                            JSONArray result = translateResult.optJSONArray(0);
                            if (result.length() > 0) {
                                String[] resultStr = new String[result.length()];
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject item = result.optJSONObject(i);
                                    resultStr[i] = item.getString("tgt");
                                }
                                return resultStr;
                            }
                        } else {
                            return new String[0];
                        }
                    }
                } catch (JSONException e) {
                    errMsg = "翻译异常";
                }
            } else {
                errMsg = "请检查网络";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            if (callback != null) {
                // Null goes to translationError with errMsg, and an empty array goes to
                // translationError with a fixed not-found message.
                if (strings == null) {
                    callback.translationError(-1, errMsg);
                } else if (strings.length == 0) {
                    callback.translationError(-1, "未找到翻译");
                } else {
                    callback.translationResult(word,strings);
                }
            }
        }
    }
}
