package com.belnenex.browser.bookmark;

import android.content.Context;
import android.os.AsyncTask;

import com.zenretec.listhelper.data.DataRequest;
import com.zenretec.listhelper.data.DataResponse;
import com.zenretec.listhelper.data.DataSource;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.storage.Bookmark;
import com.belnenex.browser.storage.StorageManager;

import java.util.List;

/**
 * Reads all stored bookmarks for the bookmark screen, off the main thread. The request uri is not
 * used: the screen always asks for the whole list and filters it in memory.
 */
public class BookmarkDataSource extends DataSource {

    StorageManager storageManager;

    public BookmarkDataSource(Context context) {
        super(context);
        storageManager = MyApplication.getInstances(context).getStorageManager(context);
    }

    @Override
    public void loadData(DataRequest request, LoadDataCallback callback) {
        new LoadAsyncTask(storageManager, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void cancelLoadData(Object tag) {

    }

    @Override
    public void destroy() {

    }

    static class LoadAsyncTask extends AsyncTask<Void, Void, DataResponse<List<Bookmark>>> {
        StorageManager storageManager;
        LoadDataCallback callback;

        LoadAsyncTask(StorageManager storageManager, LoadDataCallback callback) {
            this.storageManager = storageManager;
            this.callback = callback;
        }

        @Override
        protected DataResponse<List<Bookmark>> doInBackground(Void... voids) {
            DataResponse<List<Bookmark>> response = new DataResponse<>();
            try {
                // null when there is no bookmark: the list helper shows its empty state.
                response.setData(storageManager.getAllBookmark());
                response.setSuccess(true);
            } catch (Exception e) {
                response.setSuccess(false);
                response.setMsg(e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(DataResponse<List<Bookmark>> response) {
            callback.onLoadFinish(response);
        }
    }
}
