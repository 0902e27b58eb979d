// Stand-in for the ad SDK API (com.belratia.sdk.api): plain stand-in that answers "no ad", only the members this project calls.
package com.belratia.sdk.api;

import android.view.View;

/** A loaded splash ad. */
public interface TTSplashOb {

    View getSplashView();

    void setSplashInteractionListener(ObInteractionListener listener);

    interface ObInteractionListener {
        void onObClicked(View view, int type);

        void onObShow(View view, int type);

        void onObSkip();

        void onObTimeOver();
    }
}
