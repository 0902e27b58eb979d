/*
 * Callback TTVideoOb fires when a full-screen video ad loads or caches.
 */
package com.dalmetra;

/**
 * 视频广告准备完成
 */
public interface OnVideoAdReadyedListener {
    void onVideoReady();

}
