// Stand-in for the ad SDK API (com.belratia.sdk.api): plain stand-in that answers "no ad", only the members this project calls.
package com.belratia.sdk.api;

import android.app.Activity;

import com.belratia.sdk.api.config.TTObConstant;

/** A loaded full-screen video ad. */
public interface TTFullScreenVideoOb {

    void setFullScreenVideoObInteractionListener(FullScreenVideoObInteractionListener listener);

    void showFullScreenVideoOb(Activity activity, TTObConstant.RitScenes scenes, String customScene);

    interface FullScreenVideoObInteractionListener {
        void onObShow();

        void onObVideoBarClick();

        void onObClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
