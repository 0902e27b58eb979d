/*
 * Shows a splash ad loaded through TTObNative and opens the main screen when the ad ends, fails or
 * times out. A MSG_GO_MAIN message posted for AD_TIME_OUT (3000 ms) is the fallback. Each load
 * callback sets mHasLoaded, so handleMsg ignores that message if it still arrives. A successful
 * load also clears the message, after which the ad's skip and time-over callbacks, or a missing ad
 * view, lead on.
 */
package com.belnenex.browser.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.base.activity.BaseActivity;
import com.belnenex.browser.R;
import com.belnenex.browser.StartUtils;
import com.dalmetra.TTObManagerHolder;
import com.dalmetra.WeakHandler;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.TTSplashOb;
import com.belratia.sdk.api.model.TTObSlot;

public class SplashActivityTTOB1 extends BaseActivity implements WeakHandler.IHandler {

    private final WeakHandler mHandler = new WeakHandler(this);
    private static final int AD_TIME_OUT = 3000;
    private static final int MSG_GO_MAIN = 1;
    private boolean mForceGoMain;
    private boolean mHasLoaded;

    private FrameLayout mSplashContainer;

    private TTObNative mTTAdNative;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mSplashContainer = findViewById(R.id.splash_container);
        // The ad client is created before the timeout is posted and the load starts.
        mTTAdNative = TTObManagerHolder.get().createObNative(this);

        // The message is handled after AD_TIME_OUT. It leads to
        // the main screen only if no load callback has set mHasLoaded by then.
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
        loadSplashAd();
    }

    /**
     * Loads the splash ad and shows it in the splash container.
     */
    private void loadSplashAd() {
        // The slot asks for deep-link support and a 1080 by 1920 image.
        TTObSlot adSlot = new TTObSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        mTTAdNative.loadSplashOb(adSlot, new TTObNative.SplashObListener() {
            @Override
            public void onError(int code, String message) {
                // Set before navigating so the still-queued timeout message does nothing in
                // handleMsg.
                mHasLoaded = true;
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                mHasLoaded = true;
                goToMainActivity();
            }

            @Override
            public void onSplashObLoad(TTSplashOb ad) {
                mHasLoaded = true;
                // A loaded ad cancels the timeout, and from here the ad's own callbacks decide
                // when to leave.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                View view = ad.getSplashView();
                if (view != null) {
                    // Replaces anything already in the container with the ad view.
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }
                // Skip and time-over open the main screen; show and click need no action here.
                ad.setSplashInteractionListener(new TTSplashOb.ObInteractionListener() {
                    @Override
                    public void onObClicked(View view, int type) {

                    }

                    @Override
                    public void onObShow(View view, int type) {

                    }

                    @Override
                    public void onObSkip() {
                        goToMainActivity();
                    }

                    @Override
                    public void onObTimeOver() {
                        goToMainActivity();
                    }
                });
            }
        });
    }


    private void goToMainActivity() {
        // No URL is passed to the main screen from this activity.
        StartUtils.startMain(SplashActivityTTOB1.this, null);
        mSplashContainer.removeAllViews();
        finish();
    }

    /**
     * Back does nothing while the splash is up.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_GO_MAIN) {
            if (!mHasLoaded) {
                goToMainActivity();
            }
        }
    }
}
