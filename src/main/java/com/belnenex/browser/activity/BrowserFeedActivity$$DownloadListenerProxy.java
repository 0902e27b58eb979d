package com.belnenex.browser.activity;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.NormalTaskListener;

/**
 * Forwards Aria download-start events to BrowserFeedActivity. setListener must run before any
 * event arrives.
 */
public final class BrowserFeedActivity$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {
    private BrowserFeedActivity obj;

    @Override public void onTaskStart(DownloadTask task) {
        obj.onTaskStart(task);
    }

    @Override public void setListener(Object target) {
        obj = ((BrowserFeedActivity) target);
    }
}
