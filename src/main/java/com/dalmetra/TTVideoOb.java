/*
 * Loads and shows one full-screen video ad, using the held ad mttFullVideoAd as the ready flag.
 * loadAd records the slot id and requests an ad. A loaded ad is kept, given a close listener that
 * calls OnVideoAdSuccessListener, and reported through OnVideoAdReadyedListener. showAd consumes
 * the held ad, and resume reloads with the last id when none is held.
 */
package com.dalmetra;

import android.app.Activity;
import android.content.Context;

import com.base.utils.DebugLog;
import com.belratia.sdk.api.TTFullScreenVideoOb;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.config.TTObConstant;
import com.belratia.sdk.api.model.TTObSlot;

/**
 * 视频广告
 */

public class TTVideoOb {

    private TTObNative mTTAdNative;
    private String adId;
    private TTFullScreenVideoOb mttFullVideoAd;
    private OnVideoAdSuccessListener onSuccessListener;
    private OnVideoAdReadyedListener onVideoReadyedListener;

    public TTVideoOb(Context context) {
        mTTAdNative = TTObManagerHolder.get().createObNative(context);
    }

    public void setOnVideoAdSuccessListener(OnVideoAdSuccessListener listener) {
        onSuccessListener = listener;
    }

    public void setOnVideoReadyedListener(OnVideoAdReadyedListener listener) {
        onVideoReadyedListener = listener;
    }

    public void loadAd(String adId) {
        // Saved so resume() can request again; calling resume() before any loadAd passes null.
        this.adId = adId;
        //创建全屏视频广告请求参数AdSlot
        TTObSlot adSlot = new TTObSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadFullScreenVideoOb(adSlot, new TTObNative.FullScreenVideoObListener() {
            @Override
            public void onError(int code, String message) {
                // Errors are only logged: there is no retry, and any ad already held stays.
                DebugLog.i("", message);
            }

            @Override
            public void onFullScreenVideoCached() {
                if (onVideoReadyedListener != null) {
                    // The ready listener is also called from onFullScreenVideoObLoad, so it can
                    // run twice for one load.
                    onVideoReadyedListener.onVideoReady();
                }
            }

            @Override
            public void onFullScreenVideoObLoad(TTFullScreenVideoOb ad) {
                mttFullVideoAd = ad;
                mttFullVideoAd.setFullScreenVideoObInteractionListener(new TTFullScreenVideoOb.FullScreenVideoObInteractionListener() {

                    @Override
                    public void onObShow() {

                    }

                    @Override
                    public void onObVideoBarClick() {

                    }

                    @Override
                    public void onObClose() {
                        // Fires on close whether the video completed or was skipped, since those
                        // callbacks do nothing.
                        if (onSuccessListener != null) {
                            onSuccessListener.onAdSuccess();
                        }
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                if (onVideoReadyedListener != null) {
                    onVideoReadyedListener.onVideoReady();
                }
            }
        });
    }

    /**
     * 播放广告视频
     */
    public boolean showAd(Activity activity) {
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoOb(activity, TTObConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Cleared after showing so the same ad is not shown twice; showAd then returns false
            // until a new load arrives.
            mttFullVideoAd = null;
            return true;
        }
        return false;
    }

    /**
     * 视频准备完成得继续显示才要加载广告
     */
    public void resume() {
        // Only the held ad is checked, not a pending request, so each call made while a load is in
        // flight starts another one.
        if (mttFullVideoAd == null) {
            loadAd(adId);
        }
    }


}
