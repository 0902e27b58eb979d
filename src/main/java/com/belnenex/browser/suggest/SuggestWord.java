/*
 * Reads all suggestions through StorageManager on a new thread named "suggest-word". The result is
 * then posted to the main looper, where the callback receives it; a failed or null read arrives as
 * an empty list.
 */
package com.belnenex.browser.suggest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belnenex.browser.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored search words and visited pages (newest first) off the main thread and hands
 * them to the callback on the main thread.
 */
public class SuggestWord {

    public interface OnGetSuggestWordCallback {
        void onGetData(List<SuggestBean> suggestBeans);
    }

    public static void loadSuggestWord(Context context, final OnGetSuggestWordCallback callback) {
        // Only the application context reaches the thread, so a passed-in activity is not held
        // while the query runs.
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SuggestBean> list = null;
                try {
                    list = StorageManager.getInstances(appContext).allSuggest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<SuggestBean> data = list != null ? list : new ArrayList<SuggestBean>();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the loaded list is then dropped.
                        if (callback != null) {
                            callback.onGetData(data);
                        }
                    }
                });
            }
        }, "suggest-word").start();
    }
}
