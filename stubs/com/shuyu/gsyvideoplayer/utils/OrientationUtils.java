// Stand-in for GSYVideoPlayer's OrientationUtils (com.shuyu.gsyvideoplayer.utils): turns the activity by the device's orientation sensor or by a click, only the members this project calls.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private final OrientationEventListener orientationEventListener;
    /** 0 portrait, 1 landscape, 2 reverse landscape. */
    private int mIsLand = 0;
    private boolean mEnable = true;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer gsyVideoPlayer) {
        this.activity = activity;
        orientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (!mEnable || rotation == ORIENTATION_UNKNOWN) return;
                if (rotation <= 30 || rotation >= 330) {
                    setLand(0);
                } else if (rotation >= 230 && rotation <= 310) {
                    setLand(1);
                } else if (rotation > 30 && rotation < 95) {
                    setLand(2);
                }
            }
        };
        orientationEventListener.enable();
    }

    private void setLand(int land) {
        if (mIsLand == land) return;
        mIsLand = land;
        activity.setRequestedOrientation(land == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : land == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    /** Whether the sensor turns the screen. */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (enable) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
    }

    /** Portrait to landscape, or back. */
    public void resolveByClick() {
        setLand(mIsLand == 0 ? 1 : 0);
    }

    /** Back to portrait; returns the delay a caller should give the turn (0 when already portrait). */
    public int backToProtVideo() {
        if (mIsLand > 0) {
            setLand(0);
            return 500;
        }
        return 0;
    }

    public void releaseListener() {
        orientationEventListener.disable();
    }
}
