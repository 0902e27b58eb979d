package com.belnenex.browser;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.config.CacheData;
import com.config.GDTAdCommon;
import com.dalmetra.TTObManagerHolder;
import com.gm.webview.store.ScriptStoreSQLite;
import com.belnenex.browser.storage.AppStatistics;
import com.belnenex.browser.storage.LocalWebCollection;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.newbw.net.OkGoHelper;

/**
 * The application: sets up the network and the ad SDKs at start and holds the objects that
 * live as long as the process (storage, quick entries, user scripts, statistics, ad counter).
 */
public class MyApplication extends Application {

    private LocalWebCollection localWebCollection;
    private ScriptStoreSQLite scriptStore;
    private AppStatistics appStatistics;
    private final WebAd webAd = new WebAd();
    private boolean mainActivityStarted;

    public static MyApplication getInstances(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OkGoHelper.init(this);
        TTObManagerHolder.init(this);
        GDTAdCommon.init(this);
    }

    /** The one StorageManager of the process, built on the application context. */
    public StorageManager getStorageManager(Context context) {
        return StorageManager.getInstances(this);
    }

    public synchronized LocalWebCollection getLocalWebCollection() {
        if (localWebCollection == null) {
            localWebCollection = new LocalWebCollection();
        }
        return localWebCollection;
    }

    /** The user script store, made and opened on the first call and kept open. */
    public synchronized ScriptStoreSQLite getScriptStore() {
        if (scriptStore == null) {
            scriptStore = new ScriptStoreSQLite(this);
            scriptStore.open();
        }
        return scriptStore;
    }

    public synchronized AppStatistics getAppStatistics() {
        if (appStatistics == null) {
            appStatistics = new AppStatistics();
        }
        return appStatistics;
    }

    public WebAd getWebAd() {
        return webAd;
    }

    /** The member id the server gave this install ("" before registration). */
    public String getUuid() {
        return CacheData.getUUID(this);
    }

    /**
     * Called when the main screen starts (more than one call does the work once): sends the
     * collected statistics and clears them once the server took them.
     */
    public void onMainActivityStart() {
        if (mainActivityStarted) {
            return;
        }
        mainActivityStarted = true;
        final AppStatistics statistics = getAppStatistics();
        statistics.send(this, new AppStatistics.OnSendCallback() {
            @Override
            public void callback(boolean succ) {
                if (succ) {
                    statistics.clear(MyApplication.this);
                }
            }
        });
    }

    /**
     * Called when the main screen is destroyed: drops the quick-entry lists (a new main screen
     * loads them again) and the statistics object.
     */
    public synchronized void onMainActivityDestory() {
        if (!mainActivityStarted) {
            return;
        }
        mainActivityStarted = false;
        if (localWebCollection != null) {
            localWebCollection.destory();
            localWebCollection = null;
        }
        if (appStatistics != null) {
            appStatistics.destroy(this);
            appStatistics = null;
        }
        webAd.reset();
    }

    /**
     * Counts page loads for the interstitial ad: every SHOW_EVERY-th page (a web url that differs
     * from the previous one) answers true.
     */
    public static class WebAd {

        public static final int SHOW_EVERY = 5;

        private String lastUrl;
        private int count;

        public synchronized boolean add(String url) {
            if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))
                    || url.equals(lastUrl)) {
                return false;
            }
            lastUrl = url;
            count++;
            if (count >= SHOW_EVERY) {
                count = 0;
                return true;
            }
            return false;
        }

        synchronized void reset() {
            lastUrl = null;
            count = 0;
        }
    }
}
