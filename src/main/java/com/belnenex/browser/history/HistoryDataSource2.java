/*
 * Loads browsing history for a "start,end" time range, the same way HistoryDataSource does.
 * loadData hands the request URI to HistoryDataSource.LoadAsyncTask on the shared thread pool, and
 * the result reaches the callback on the main thread. The nested LoadAsyncTask here repeats that
 * parsing and querying step by step.
 */
package com.belnenex.browser.history;

import android.content.Context;
import android.os.AsyncTask;

import com.zenretec.listhelper.data.DataRequest;
import com.zenretec.listhelper.data.DataResponse;
import com.zenretec.listhelper.data.DataSource;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.browser.storage.WebHistory;

import java.util.List;

public class HistoryDataSource2 extends DataSource {

    StorageManager storageManager;

    public HistoryDataSource2(Context context) {
        super(context);
        storageManager = MyApplication.getInstances(context).getStorageManager(context);
    }

    @Override
    public void loadData(DataRequest request, LoadDataCallback callback) {
        String uri = request.getUri();
        // Built from HistoryDataSource's task class, so its parsing, error handling and callback
        // behaviour match that class.
        HistoryDataSource.LoadAsyncTask task = new HistoryDataSource.LoadAsyncTask(storageManager, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }

    @Override
    public void cancelLoadData(Object tag) {

    }

    @Override
    public void destroy() {

    }

    /**
     * Splits the URI on the first comma into start and end times, queries StorageManager, and
     * reports either the list or the error message.
     */
    static class LoadAsyncTask extends AsyncTask<String, String, DataResponse<List<WebHistory>>> {
        StorageManager storageManager;
        LoadDataCallback callback;

        public LoadAsyncTask(StorageManager storageManager, LoadDataCallback callback) {
            this.storageManager = storageManager;
            this.callback = callback;
        }

        @Override
        protected DataResponse<List<WebHistory>> doInBackground(String... strings) {
            String uri = strings[0];
            // A URI without a comma throws ArrayIndexOutOfBoundsException here, outside the try;
            // for "1000,2000" the bounds are "1000" and "2000".
            String [] split = uri.split(",");
            String stime = split[0];
            String etime = split[1];

            DataResponse<List<WebHistory>> uiResponse = new DataResponse<>();
            try {
                // Non-numeric bounds land in the catch and yield success=false.
                List<WebHistory> webHistories = storageManager.getHistory(Long.valueOf(stime),Long.valueOf(etime));
                uiResponse.setData(webHistories);
                uiResponse.setSuccess(true);
            } catch (Exception e) {
                uiResponse.setSuccess(false);
                uiResponse.setMsg(e.getMessage());
            }
            return uiResponse;
        }

        @Override
        protected void onPostExecute(DataResponse<List<WebHistory>> listDataResponse) {
            super.onPostExecute(listDataResponse);
            // Delivered on the main thread after doInBackground returns.
            callback.onLoadFinish(listDataResponse);
        }
    }
}
