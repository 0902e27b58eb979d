/*
 * Background service that turns Aria download events into one notification per task. Registering
 * with Aria in onStartCommand and unregistering in onDestroy set the window in which callbacks
 * arrive. notifyHelper maps each task key to a notification item. onTaskStart creates the item if
 * it is absent, while the running, stop and fail events only update an existing item. Completion
 * shows 100, attaches an install intent for APK files, then drops the item. Values passed to
 * updateDownload are 0 to 100 for progress, -1 for failure and -2 for stop.
 */
package com.belnenex.browser.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.base.notification.BaseNotificationItem;
import com.base.notification.DownLoadNotificationItem;
import com.base.notification.NotificationHelper2;
import com.base.utils.FileUtils;

public class DownLoadNotifyService extends Service {
    
    /**
     * Registry of notification items keyed by task key; only onTaskStart adds entries and only
     * onTaskComplete removes them.
     */
    NotificationHelper2 notifyHelper = new NotificationHelper2();
    
    public DownLoadNotifyService() {
    }
    
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        Aria.download(this).unRegister();
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on each start command, so the annotated callbacks below arrive only after the
        // service has been started.
        Aria.download(this).register();
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Download.onTaskStart
    public void onTaskStart(DownloadTask task) {
        // Example: 2,500 of 10,000 bytes gives 2500*100/10000 = 25; multiplying before dividing
        // keeps integer precision.
        long len = task.getFileSize();
        // file size may still be unknown (0)
        int progress = len > 0 ? (int) (task.getCurrentProgress() * 100 / len) : 0;

        BaseNotificationItem item2 = null;
        // A restarted task reuses its existing notification instead of adding a second one.
        if (notifyHelper.contain(task.getKey())) {
            item2 = notifyHelper.getNotifyItem(task.getKey());
        } else {
            // create item for downloading
            item2 = new DownLoadNotificationItem(this, task.getKey(), task.getTaskName());
            notifyHelper.add(task.getKey(), item2);
            
        }
        
        DownLoadNotificationItem down = (DownLoadNotificationItem) item2;
        down.updateDownload(this, progress);

    }
    
    @Download.onTaskStop
    public void onTaskStop(DownloadTask task) {
        BaseNotificationItem item2 = null;
        if (notifyHelper.contain(task.getKey())) {
            item2 = notifyHelper.getNotifyItem(task.getKey());
        }
        
        if (item2 != null) {
            DownLoadNotificationItem down = (DownLoadNotificationItem) item2;
            // Stopped tasks keep their entry, so a later start or running event can update the
            // same notification.
            down.updateDownload(this, -2);
        }
    }
    
    @Download.onTaskCancel
    public void onTaskCancel(DownloadTask task) {

    }
    
    @Download.onTaskFail
    public void onTaskFail(DownloadTask task) {
        if (task != null) {
            
            BaseNotificationItem item2 = null;
            if (notifyHelper.contain(task.getKey())) {
                item2 = notifyHelper.getNotifyItem(task.getKey());
            }
            
            if (item2 != null) {
                DownLoadNotificationItem down = (DownLoadNotificationItem) item2;
                down.updateDownload(this, -1);
            }
        }
    }
    
    @Download.onTaskComplete
    public void onTaskComplete(DownloadTask task) {
        BaseNotificationItem item2 = null;
        if (notifyHelper.contain(task.getKey())) {
            item2 = notifyHelper.getNotifyItem(task.getKey());
        }
        
        if (item2 != null) {
            
            // The match ignores case, so "App.APK" also launches the installer.
            if (task.getTaskName().toLowerCase().endsWith(".apk")) {
                
                // update as install apk
                Intent intent = FileUtils.getInstallIntent(this, task.getFilePath());
                // The installer opens right away and is also attached to the notification before
                // the 100 update, so tapping it reopens the install screen.
                startActivity(intent);
                
                item2.setPendingIntent(PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            
            DownLoadNotificationItem down = (DownLoadNotificationItem) item2;
            down.updateDownload(this, 100);
            // After removal, later running, stop or fail events for this key find no item and
            // change nothing.
            notifyHelper.remove(task.getKey());
        }
    }
    
    @Download.onTaskRunning
    public void onTaskRunning(DownloadTask task) {
        long len = task.getFileSize();
        // file size may still be unknown (0)
        int progress = len > 0 ? (int) (task.getCurrentProgress() * 100 / len) : 0;
    
        BaseNotificationItem item2 = null;
        if (notifyHelper.contain(task.getKey())) {
            item2 = notifyHelper.getNotifyItem(task.getKey());
        }
        
        // Running events for a task whose start was never seen update nothing.
        if (item2 != null) {
            DownLoadNotificationItem down = (DownLoadNotificationItem) item2;
            down.updateDownload(this, progress);
        }
        
    }
}
