/*
 * Relays Aria download task events to a DownLoadFragment2. setListener must run first to store the
 * target; after that, each callback passes the task to the fragment's method of the same name.
 */
package com.belnenex.browser.fragment;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

public final class DownLoadFragment2$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownLoadFragment2 obj;

  @Override
  public void onTaskRunning( DownloadTask task) {
    obj.onTaskRunning(task);
  }

  @Override
  public void onTaskFail( DownloadTask task,  Exception e) {
    // The exception is dropped because the fragment's fail handler takes only the task.
    obj.onTaskFail(task);
  }

  @Override
  public void onTaskStop( DownloadTask task) {
    obj.onTaskStop(task);
  }

  @Override
  public void onTaskComplete( DownloadTask task) {
    obj.onTaskComplete(task);
  }

  @Override
  public void onTaskStart( DownloadTask task) {
    obj.onTaskStart(task);
  }

  @Override
  public void onTaskCancel( DownloadTask task) {
    obj.onTaskCancel(task);
  }

  @Override
  public void setListener(Object obj) {
    this.obj = (DownLoadFragment2)obj;
  }
}
