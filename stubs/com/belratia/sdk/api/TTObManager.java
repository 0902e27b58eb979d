// Stand-in for the ad SDK API (com.belratia.sdk.api): plain stand-in that answers "no ad", only the members this project calls.
package com.belratia.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belratia.sdk.api.model.TTObSlot;

/** Makes ad loaders. Every load ends, on the main thread, in its listener's onError (no ad). */
public class TTObManager {

    private static final int ERROR_NO_AD = 20001;
    private static final String NO_AD = "no ad";

    TTObManager() {
    }

    public TTObNative createObNative(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new TTObNative() {
            @Override
            public void loadSplashOb(TTObSlot slot, final SplashObListener listener) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, NO_AD);
                    }
                });
            }

            @Override
            public void loadNativeExpressOb(TTObSlot slot, final NativeExpressObListener listener) {
                noAd(main, listener);
            }

            @Override
            public void loadInteractionExpressOb(TTObSlot slot, final NativeExpressObListener listener) {
                noAd(main, listener);
            }

            @Override
            public void loadFullScreenVideoOb(TTObSlot slot, final FullScreenVideoObListener listener) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, NO_AD);
                    }
                });
            }
        };
    }

    private static void noAd(Handler main, final TTObNative.NativeExpressObListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_AD, NO_AD);
            }
        });
    }

    /** The SDK would ask for phone-state and location permissions; the stand-in asks nothing. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
