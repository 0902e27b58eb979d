/*
 * Callbacks the video presenter uses to drive its host screen: titles, source changes, errors,
 * rotation locking, the optimal flag, and a Context for toasts and statistics.
 */
package com.belnenex.video;

import android.content.Context;

/**
 * 视频播放器相关操作
 */

public interface VideoOperatingDelegate {
    void setVideoSize(int type);

    /** 设置标题 */
    void setTopTitle(String title);

    /** 视频开始播放 */
    void onVideoPrepared(String name);

    /** 播放资源切换 */
    void onResourceChange(String curVideoName, String title, boolean isOptimal);

    /** 播放出错 */
    void onError(String url, Object...args);

    /** 锁定或者解锁旋转 */
    void screenEnable(boolean isEnable);

    /** 当前资源是否较优 */
    void setOptimal(boolean isOptimal);

    Context getCurContext();
}
