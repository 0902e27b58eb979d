/*
 * Callback TTVideoOb fires when its full-screen video ad reports close.
 */
package com.dalmetra;

/**
 * 视频成功
 */

public interface OnVideoAdSuccessListener {
    void onAdSuccess();
}
