/*
 * Forwards Aria scheduler task events one-to-one to a DownLoadNotifyService. setListener must run
 * before any event arrives, because obj starts out null. On failure the exception argument is
 * dropped, since the service's onTaskFail takes only the task.
 */
package com.belnenex.browser.service;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

/**
 * 任务调度器代理类，用于调用 DownLoadNotifyService 的回调方法
 */
public final class DownLoadNotifyService$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

  private DownLoadNotifyService obj;

  public void onTaskRunning(DownloadTask task) {
    obj.onTaskRunning(task);
  }

  public void onTaskFail(DownloadTask task, Exception e) {
    obj.onTaskFail(task);
  }

  public void onTaskStop(DownloadTask task) {
    obj.onTaskStop(task);
  }

  public void onTaskComplete(DownloadTask task) {
    obj.onTaskComplete(task);
  }

  public void onTaskStart(DownloadTask task) {
    obj.onTaskStart(task);
  }

  public void onTaskCancel(DownloadTask task) {
    obj.onTaskCancel(task);
  }

  /**
   * The cast throws ClassCastException for any listener that is not a DownLoadNotifyService.
   */
  @Override public void setListener(Object obj) {
    this.obj = ((DownLoadNotifyService) obj);
  }
}
