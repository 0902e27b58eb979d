/*
 * Relays Aria download-task start events to a BrowserFeedActivity2: setListener casts and stores
 * the target, then onTaskStart forwards each started task, so setListener must come first.
 */
package com.belnenex.browser.activity;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

public final class BrowserFeedActivity2$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private BrowserFeedActivity2 obj;

    @Override public void onTaskStart(DownloadTask task) {
        obj.onTaskStart(task);
    }

    @Override public void setListener(Object target) {
        obj = ((BrowserFeedActivity2) target);
    }
}
