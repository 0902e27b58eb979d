/*
 * Loads one express interaction ad for an activity and shows it once it renders. The constructor
 * creates the loader and asks TTObManagerHolder for permissions. loadAd requests a single 240 by
 * 240 express view and retries on error while attempts remain. Each successful load destroys the
 * ad held before, binds a listener, then renders, and the render-success callback shows the ad in
 * the stored activity.
 */
package com.dalmetra;

import android.app.Activity;
import android.view.View;

import com.belratia.sdk.api.TTNativeExpressOb;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.model.TTObSlot;

import java.util.List;

/**
 * 模板插屏广告
 */

public class TTOBNativeExpressAd {
    private TTObNative mTTAdNative;
    private TTNativeExpressOb mTTAd;
    private Activity activity;

    public TTOBNativeExpressAd(Activity activity) {
        this.activity = activity;
        mTTAdNative = TTObManagerHolder.get().createObNative(activity);
        TTObManagerHolder.get().requestPermissionIfNecessary(activity);
    }

    public void loadAd(final String id) {
        // Passes one attempt, so an error is not retried.
        loadAd(id,1);
    }

    public void loadAd(final String id,final int time) {
        TTObSlot adSlot = new TTObSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setObCount(1)
                .setExpressViewAcceptedSize(240, 240) //期望模板广告view的size
                .setImageAcceptedSize(300, 300)
                .build();
        mTTAdNative.loadInteractionExpressOb( adSlot, new TTObNative.NativeExpressObListener() {

            @Override
            public void onError(int code, String message) {
                // time counts the remaining attempts. With 3, errors retry with 2 and then 1,
                // after which the next error stops, giving at most three requests.
                int curTime = time;
                if (--curTime > 0) {
                    loadAd(id, curTime);
                }
            }

            @Override
            public void onNativeExpressObLoad(List<TTNativeExpressOb> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                // Only the first ad of the list is kept.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    //绑定ad监听
    void bindAdListener(TTNativeExpressOb ad) {
        ad.setExpressInteractionListener(new TTNativeExpressOb.ExpressObInteractionListener() {
            @Override
            public void onObClicked(View view, int type) {
                // Acts on the ad this listener was bound to, not on the latest load.
                ad.destroy();
            }

            @Override
            public void onObShow(View view, int type) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                ad.showInteractionExpressOb(activity);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }
        });
    }
}
