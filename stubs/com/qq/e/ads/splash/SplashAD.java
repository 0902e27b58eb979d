// Stand-in for the GDT ad SDK (com.qq.e): plain stand-in that answers "no ad", only the members this project calls.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/** A splash ad; fetching ends in onNoAD on the main thread after the fetch delay. */
public class SplashAD {

    private final SplashADListener listener;
    private final int fetchDelay;

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(AdError.noAd());
                }
            }
        }, Math.max(0, fetchDelay));
    }
}
