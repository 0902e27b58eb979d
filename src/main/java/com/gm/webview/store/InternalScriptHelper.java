/*
 * Keeps the app's built-in scripts in step with a remote JSON list. The code enables or disables
 * stored scripts and downloads any that are missing or whose version differs. checkInternalScript
 * runs the check in a background AsyncTask and passes the URLs to fetch to installScript, which
 * runs DownLoadScriptTask. Failures are retried through the main-thread Handler 10 seconds later:
 * message 2 repeats the check and message 1 reinstalls the URLs gathered in failureUrls. lastTime
 * lets checkScriptOnResume repeat the check once an hour has passed, and onDestroy stops the
 * download loop and drops any pending retries.
 */
package com.gm.webview.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.gm.webview.model.Script;
import com.gm.webview.model.ScriptId;
import com.gm.webview.util.DownloadHelper;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalScriptHelper {
    private static final String TAG = "内置脚本";
    Context context;
    DownLoadScriptTask loadTask;
    AsyncTask<ScriptStoreSQLite, String, String[]> checkTask;

    /**
     * Delay before either retry: 10,000 ms, or 10 s, for both message 1 and message 2.
     */
    final int delayMillis = 10000;
    /**
     * URLs whose download or save failed. They are added on the main thread from onProgressUpdate
     * without duplicates and are drained by message 1.
     */
    ArrayList<String> failureUrls = new ArrayList<>();

    Handler handler;
    /**
     * Time of the last check in ms. It stays 0 until checkInternalScript first runs, so
     * checkScriptOnResume never starts the first check itself.
     */
    long lastTime = 0;
    static String scriptListUrl = "https://app.example/api/ScriptSwitch/getScriptList";


    public InternalScriptHelper(Context context) {
        this.context = context;
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    // 重新安装失败的内置脚本
                    if(failureUrls.size() > 0) {
                        // The list is copied and cleared before reinstalling, so failures from the
                        // new run collect in an empty list.
                        String[] urls = new String[failureUrls.size()];
                        failureUrls.toArray(urls);
                        failureUrls.clear();
                        installScript(urls);
                    }
                }else if(msg.what == 2){
                    // 重新检测内置脚本
                    checkInternalScript();
                }
            }
        };
    }

    public void checkScriptOnResume(){
        // 3600 * 1000 = 3,600,000 ms. A resume 59 minutes after the last check does nothing, while
        // one at 61 minutes checks again.
        if(lastTime > 0 && (System.currentTimeMillis() - lastTime) >= 3600 * 1000){
            // 距上次检测超过1小时则重新检测内置脚本版本
            checkInternalScript();
        }

    }

    public void checkInternalScript(){
        // Drops any retry already scheduled, so a direct or on-resume check is not followed by a
        // second one 10 s later.
        handler.removeMessages(2);
        lastTime = System.currentTimeMillis();
        checkTask = new AsyncTask<ScriptStoreSQLite, String, String[]>() {
            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                // Any published value means the check failed; the value itself is never read.
                if(values != null && values.length > 0) {
                    handler.sendEmptyMessageDelayed(2, delayMillis); // 检测脚本版本失败间隔10S之后再重新检测
                }
            }

            @Override
            protected String[] doInBackground(ScriptStoreSQLite... scriptStores) {
                ScriptStoreSQLite store = scriptStores[0];

                //获取最新内置脚本json信息
                String jsonUrl = scriptListUrl;
                DebugLog.i(TAG, "脚本json url: " + jsonUrl);
                String json = DownloadHelper.loadStringData(jsonUrl);
                if(TextUtils.isEmpty(json)){
                    publishProgress("error"); // 检测脚本版本失败下次再重新检测
                    return null;
                }

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Each entry must have name, release, version and url. If one is missing, a
                    // JSONException ends the loop for the whole list and a retry is scheduled.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<String> list = new ArrayList<>();
                    for(int i = 0;i < jsonArray.length();i++){
                        JSONObject object = jsonArray.optJSONObject(i);
                        String name = object.getString("name");
                        // The namespace is the same for every entry, so a script's ScriptId
                        // depends only on its name.
                        String nameSpace = "api.sdsd.site";
                        boolean release = object.getBoolean("release");
                        String version = object.getString("version");
                        String url = object.getString("url");
                        if(BuildConfig.isNezha){
                            // Under BuildConfig.isNezha the host is replaced and the path from
                            // "javascript/" onward is kept.
                            url = "https://app.example/"+url.substring(url.indexOf("javascript/"));
                        }
                        // debugVersion is only logged and plays no part in the decisions below.
                        String debugVersion = object.isNull("debugVersion") ? "" : object.getString("debugVersion");

                        DebugLog.i(TAG, "======================== 发现脚本: " + name + " ; version = " + version + " ; debugVersion = " + debugVersion);

                        // A missing or null enable counts as enabled. A listed script that is not
                        // released is then forced off unless this is a debug build.
                        boolean enable = object.isNull("enable") ? true : object.getBoolean("enable");

                        // 非调试包不启用未发布的脚本
                        if(!release && !BuildConfig.isDebug)enable = false;

                        if(enable){
                            DebugLog.i(TAG, "可执行脚本，script: " + name + " ; namespace: " + nameSpace + " ; version: " + version);
                        }else{
                            DebugLog.i(TAG, "被禁用脚本，script: " + name + " ; namespace: " + nameSpace + " ; version: " + version);
                        }
                        //************************************ 判断脚本存在 如果存在则判断是否是最新版本
                        ScriptId scriptId = new ScriptId(name, nameSpace);
                        Script oldScript = store.get(scriptId);
                        if(oldScript != null){
                            // 已存在
                            DebugLog.i(TAG, "已存在脚本。script: " + name + " ; version = " + oldScript.getVersion());

                            if(enable){
                                // 脚本必须开启
                                DebugLog.i(TAG, "开启脚本 。script: " + oldScript.getName());
                                // An enabled stored script is re-enabled on every check. Its URL
                                // is queued only when the stored version string differs from the
                                // listed one, whether that version is newer or older.
                                store.enable(scriptId);

                                // 检测脚本版本
                                if(!oldScript.getVersion().equals(version)){
                                    // 版本不一致
                                    DebugLog.i(TAG, "脚本版本不一致 。script: " + oldScript.getName() + " ; version:" + oldScript.getVersion());
                                    DebugLog.i(TAG, "添加下载新脚本 。script: " + name + " ; version: " + version);
                                    list.add(url);
                                }
                            }else{
                                DebugLog.i(TAG, "关闭脚本 。script: " + oldScript.getName());
                                // A disabled entry that is already stored is switched off; a
                                // disabled entry that is not stored is skipped.
                                store.disable(scriptId);
                            }
                        }else{
                            DebugLog.i(TAG, "未安装脚本。script: " + name);

                            if(enable){
                                DebugLog.i(TAG, "添加下载脚本。script: " + name);
                                list.add(url);
                            }
                        }
                    }

                    // Returning null here means there is nothing to install, and onPostExecute
                    // then does nothing.
                    if(list.size() > 0){
                        String[] strings = new String[list.size()];
                        list.toArray(strings);
                        list.clear();
                        return strings;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress("error"); // 检测脚本版本失败下次再重新检测
                }
                return null;
            }

            @Override
            protected void onPostExecute(String[] strings) {
                super.onPostExecute(strings);
                if(strings != null){
                    DebugLog.i(TAG, "发现脚本链接");
                    installScript(strings);
                }
            }
        };
        // Runs on the thread pool, not the serial executor, so a check can run while an install is
        // still going.
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,MyApplication.getInstances(context).getScriptStore());
    }

    public void installScript(String... urls){
        // Cancels a pending reinstall, because this run will report its own failures afresh.
        handler.removeMessages(1);
        loadTask = new DownLoadScriptTask(MyApplication.getInstances(context).getScriptStore()){
            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                if(values != null && values.length > 0){
                    // The background loop can publish the same URL on several attempts, so
                    // duplicates are ignored.
                    if(!failureUrls.contains(values[0])) failureUrls.add(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Script script) {
                super.onPostExecute(script);
                // This runs once after the whole batch, so a single retry covers every URL that
                // failed in it.
                if(failureUrls.size() > 0){
                    handler.sendEmptyMessageDelayed(1, delayMillis); // 安装脚本失败间隔10S之后再重新安装
                }
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    }

    public void onDestroy(){
        // Stops the download loop between steps; removing messages 1 and 2 cancels any retries
        // already scheduled.
        if(loadTask != null)loadTask.stopTask();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * Installs a batch of URLs one at a time on a background thread. Failed URLs are reported
     * through publishProgress, since the result is never a Script.
     */
    static class DownLoadScriptTask extends AsyncTask<String, String, Script> {
        ScriptStoreSQLite scriptStore;
        /**
         * Set by stopTask and read before each download and before each save, so a stop takes
         * effect at the next of these steps.
         */
        boolean termination = false;

        public DownLoadScriptTask(ScriptStoreSQLite scriptStore) {
            this.scriptStore = scriptStore;
        }

        @Override
        protected Script doInBackground(String... urls) {
            DebugLog.i(TAG, "开始下载内置脚本:");

            for(int i = 0;i < urls.length;i++){
                DebugLog.i(TAG, "installScript [ " + i + " ] url : " + urls[i]);
                Script script = installScript(urls[i]);

                if(script != null){
                    DebugLog.i(TAG, "脚本安装成功: [ " + i + " ] name : " + script.getName() + " ; " + script.getVersion());
                }
            }
            // The result is always null; callers learn of failures only from progress updates.
            return null;
        }

        public void stopTask(){
            termination = true;
            cancel(true);
        }

        Script installScript(String url){
            // At most six attempts are made (i = 0 to 5). Only a failed download or a failed parse
            // loops again; a parsed script returns after a single save attempt.
            for(int i = 0; ; i++) {
                if(termination) return null;
                DebugLog.i(TAG, "installScript, script url：" + url);
                String scriptStr = DownloadHelper.downloadScript(url);

                if (scriptStr == null) {
                    DebugLog.i(TAG, "installScript: scriptStr == null");
                    // Reported on every failed attempt, so one URL can be published up to six
                    // times.
                    publishProgress(url);
                } else {
                    Script script = Script.parse(scriptStr, url);
                    if (script != null) {
                        DebugLog.i(TAG, "installScript: add script:\n" );

                        //************************************ 存储脚本到本地
                        if(termination) return null;
                        int r = scriptStore.updateScript(script);
                        // The log lines treat updateScript results this way: 1 means saved and the
                        // script is returned, 0 means the save failed and the URL is reported for
                        // retry, 2 means the script is already current and nothing is reported.
                        if(r == 1)return script;
                        else if(r == 0){
                            DebugLog.i(TAG, "installScript: 脚本保存失败：" + url);
                            publishProgress(url);
                        }else if(r == 2){
                            DebugLog.i(TAG, "installScript: 脚本已存在，已是最新版本: " + script.getName() + " ; version = " + script.getVersion());
                        }
                        return null;
                    } else {
                        // A parse failure is not published, so it never leads to a reinstall.
                        DebugLog.i(TAG, "installScript: Error parsing script:\n" + scriptStr);
                    }
                }

                if(i >= 5)break;
            }
            return null;
        }
    }
}
