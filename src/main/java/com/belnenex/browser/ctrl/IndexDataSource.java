/*
 * Drives the home page data: it owns four sources (recommended quick-entry sites, custom index
 * pages, search hints and a feed) and pushes their results to three listeners. init() hands the
 * quick-entry pre-data to its listener synchronously, then loadFirst() fetches all four sources on
 * the AsyncTask thread pool and delivers the merged results on the UI thread. loadNext() appends
 * more feed items, or restarts with loadFirst() when the first load produced no custom data. mTask
 * holds the current load, and destroy() cancels it and clears the handler before the activity
 * reference is dropped.
 */
package com.belnenex.browser.ctrl;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.base.data.AsyncDataSource;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.bean.listener.IndexWebListener;
import com.belnenex.browser.bean.listener.QuickentryWebListener;
import com.belnenex.browser.bean.listener.SearchHintListener;
import com.belnenex.browser.bean.source.FavoriteWebSource;
import com.belnenex.browser.bean.source.IndexCustomSource;
import com.belnenex.browser.bean.source.RecommentWebSource;
import com.belnenex.browser.bean.source.SearchHintSource;
import com.belnenex.browser.bean.source.SysWebSource;
import com.belnenex.browser.bean.source.UCFeedSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexDataSource implements AsyncDataSource<Map<String, AsyncDataSource>> {

    Activity activity;

    RecommentWebSource recommentSource;
    IndexCustomSource customSource;
    SearchHintSource searchSource;
    UCFeedSource ucFeedSource;

    /**
     * Most recent load task; loadNext checks its status to avoid overlapping loads, and destroy
     * cancels it.
     */
    AsyncTask<String, String, String> mTask;

    private final int MSG_INITED = 100;
    private final int MSG_ERROR = 101;
    /**
     * Retry delay in milliseconds (15 s) used by the MSG_ERROR branch of mHandler.
     */
    private final int DELAY = 15000;

    QuickentryWebListener quickentryWebListener;
    IndexWebListener indexWebListener;
    SearchHintListener searchHintListener;

    public IndexDataSource(Activity activity, QuickentryWebListener quickentryWebListener,
                           IndexWebListener indexWebListener, SearchHintListener searchHintListener){
        this.activity = activity;

        this.quickentryWebListener = quickentryWebListener;
        this.indexWebListener = indexWebListener;
        this.searchHintListener = searchHintListener;

        // The recommended source is built from the system and favorite sources, which lets the
        // favorite operations below go through it.
        SysWebSource sysWebSource = new SysWebSource(this.activity);
        FavoriteWebSource favoriteWebSource = new FavoriteWebSource(this.activity);
        recommentSource = new RecommentWebSource(sysWebSource, favoriteWebSource);
        customSource = new IndexCustomSource(this.activity);
        searchSource = new SearchHintSource(this.activity);
        ucFeedSource = new UCFeedSource(this.activity);
    }

    class InitThread extends Thread{
    }

    /**
     * reqPreData runs on the caller's thread, so quick entries reach the listener before the
     * background load starts.
     */
    public void init(){
        recommentSource.reqPreData();
        quickentryWebListener.setQuickentryWebs((List) recommentSource.getPreData());
        loadFirst();

    }

    public void loadFirst(){
        mTask = new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... strings) {
                // Only a recommended-source failure aborts, returning its error message; the other
                // three sources' results are not checked, so the task returns "ok" once the
                // recommended source succeeds.
                if(!recommentSource.reqData())
                    return recommentSource.getErrMsg();

                customSource.reqData();
                searchSource.reqData();
                ucFeedSource.reqData();
                return "ok";
            }

            // Both cancellation callbacks ask every source to stop its request.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                customSource.cancelReq();
                searchSource.cancelReq();
                recommentSource.cancelReq();
                ucFeedSource.cancelReq();
            }

            @Override
            protected void onCancelled(String s) {
                super.onCancelled(s);
                customSource.cancelReq();
                searchSource.cancelReq();
                recommentSource.cancelReq();
                ucFeedSource.cancelReq();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the UI thread; a cancelled task delivers nothing to the listeners.
                if(!isCancelled())
                {
                    if("ok".equalsIgnoreCase(s))
                    {
                        // Custom pages come first, followed by feed items only when the feed
                        // returned any.
                        List<WebPageInfo> list = new ArrayList<>();
                        list.addAll((List) customSource.getData());
                        if(ucFeedSource.getData() != null && ucFeedSource.getData().size() > 0)
                            list.addAll((List) ucFeedSource.getData());

                        // Success is reported as code 0 with "ok"; the failure branch passes -1
                        // with the source's message.
                        indexWebListener.setError(0, s);
                        indexWebListener.setWebs(list);
                        // The first search-source item becomes the hint, or null when there is
                        // none.
                        searchHintListener.setSearcHint(searchSource.getData()!=null && searchSource.getData().size()>0?
                                (WebPageInfo) searchSource.getData().get(0) : null);
                        quickentryWebListener.setQuickentryWebs((List) recommentSource.getData());
                    }
                    else {
                        indexWebListener.setError(-1, s);
                    }
                }
            }
        };
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadNext(){
        // A running or pending task makes this call a no-op, so paging requests never overlap a
        // load in progress.
        if(mTask != null && (mTask.getStatus() == AsyncTask.Status.RUNNING || mTask.getStatus() == AsyncTask.Status.PENDING))
        {

        }
        else {
            // Paging needs the first load's custom data; without it this falls back to a full
            // loadFirst.
            if(customSource.getData()!=null && customSource.getData().size()!=0)
            {
                mTask = new AsyncTask<String, String, String>(){
                    @Override
                    protected String doInBackground(String... strings) {
                        boolean result = ucFeedSource.loadData();
                        if(result)
                            return "ok";
                        else
                            return ucFeedSource.getErrMsg();
                    }

                    @Override
                    protected void onCancelled(String s) {
                        super.onCancelled(s);
                        ucFeedSource.cancelReq();
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        ucFeedSource.cancelReq();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if(!isCancelled())
                        {
                            if("ok".equals(s))
                            {
                                indexWebListener.setError(0, s);
                                // On success the feed data is appended through addWebs instead of
                                // replacing the listener's list.
                                indexWebListener.addWebs((List) ucFeedSource.getData());
                            }
                            else
                                indexWebListener.setError(-1, s);
                        }
                    }
                };
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
                loadFirst();
        }
    }

    /**
     * Each favorite operation updates the recommended source first, then republishes its data to
     * the quick-entry listener so the listener receives the changed list.
     */
    public void updateFavorite(){
        recommentSource.updateFavorite();
    quickentryWebListener.setQuickentryWebs((List) recommentSource.getData());
    }

    public void addFavoriteWeb(WebPageInfo wpi){
        recommentSource.addFavoriteWeb(wpi);
        quickentryWebListener.setQuickentryWebs((List) recommentSource.getData());
    }

    public void delFavorite(WebPageInfo webPageInfo){
        recommentSource.removeFavoriteWeb(webPageInfo.getUrl());
        quickentryWebListener.setQuickentryWebs((List) recommentSource.getData());
    }

    /**
     * cancel(true) may interrupt the worker thread; removing all handler callbacks also drops a
     * pending delayed retry of init().
     */
    public void destroy(){
        if(mTask != null){
            mTask.cancel(true);
        }
        mHandler.removeCallbacksAndMessages(null);
        activity = null;
    }

    @Override
    public void reqPreData() {

    }

    @Override
    public boolean reqData() {
        return false;
    }

    @Override
    public void cancelReq() {

    }

    @Override
    public int getErrCode() {
        return 0;
    }

    @Override
    public String getErrMsg() {
        return null;
    }

    @Override
    public Map<String, AsyncDataSource> getData() {
        return null;
    }

    @Override
    public Map<String, AsyncDataSource> getPreData() {
        return null;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object;
     * MSG_ERROR schedules init() again after DELAY.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_ERROR:
                {
                    // retry initialization after a delay
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init();
                        }
                    }, DELAY);
                }
                break;

                case MSG_INITED:
                {

                }
                break;
            }
        }
    };

}
