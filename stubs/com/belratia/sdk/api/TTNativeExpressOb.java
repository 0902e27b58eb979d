// Stand-in for the ad SDK API (com.belratia.sdk.api): plain stand-in that answers "no ad", only the members this project calls.
package com.belratia.sdk.api;

import android.app.Activity;
import android.view.View;

/** A loaded template (express) ad: feed item or interstitial. */
public interface TTNativeExpressOb {

    void render();

    View getExpressObView();

    void showInteractionExpressOb(Activity activity);

    void setExpressInteractionListener(ExpressObInteractionListener listener);

    void destroy();

    interface ExpressObInteractionListener {
        void onObClicked(View view, int type);

        void onObShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
