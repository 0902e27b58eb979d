// Stand-in for the ad SDK API (com.belratia.sdk.api): plain stand-in that answers "no ad", only the members this project calls.
package com.belratia.sdk.api;

import com.belratia.sdk.api.model.TTObSlot;

import java.util.List;

/** Loads ads of each kind into the given listener. */
public interface TTObNative {

    void loadSplashOb(TTObSlot slot, SplashObListener listener);

    void loadNativeExpressOb(TTObSlot slot, NativeExpressObListener listener);

    void loadInteractionExpressOb(TTObSlot slot, NativeExpressObListener listener);

    void loadFullScreenVideoOb(TTObSlot slot, FullScreenVideoObListener listener);

    interface SplashObListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashObLoad(TTSplashOb ad);
    }

    interface NativeExpressObListener {
        void onError(int code, String message);

        void onNativeExpressObLoad(List<TTNativeExpressOb> ads);
    }

    interface FullScreenVideoObListener {
        void onError(int code, String message);

        void onFullScreenVideoObLoad(TTFullScreenVideoOb ad);

        void onFullScreenVideoCached();
    }
}
