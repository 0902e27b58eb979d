// Stand-in for the GDT ad SDK (com.qq.e): plain stand-in that answers "no ad", only the members this project calls.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

/** An interstitial; loadAD ends in onNoAD, so it is never valid and shows nothing. */
public class UnifiedInterstitialAD {

    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(AdError.noAd());
                }
            }
        });
    }

    public boolean isValid() {
        return false;
    }

    public void show() {
    }

    public void showAsPopupWindow() {
    }

    public void close() {
    }

    public void destroy() {
    }
}
