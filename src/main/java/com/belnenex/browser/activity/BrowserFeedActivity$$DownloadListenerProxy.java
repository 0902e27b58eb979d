/*
 * Relays Aria download-task start events to a BrowserFeedActivity: setListener casts and stores
 * the target, then onTaskStart forwards each started task, so setListener must come first.
 */
package com.belnenex.browser.activity;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

public final class BrowserFeedActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private BrowserFeedActivity obj;

    @Override public void onTaskStart(DownloadTask task) {
        obj.onTaskStart(task);
    }

    @Override public void setListener(Object target) {
        obj = ((BrowserFeedActivity) target);
    }
}
