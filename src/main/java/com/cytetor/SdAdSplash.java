/*
 * Shows a splash image ad in a caller-supplied frame, with a skip countdown and a load timeout,
 * both driven by one Handler. loadSplashAd inflates the layout, starts a Glide load and posts a
 * timeout message. Whichever arrives first, the image or the timeout, decides the outcome, and the
 * isReqTimeout flag makes a late image be dropped. Once the image is shown, one-second messages
 * count adTimeDown down to zero and then report completion. destroy drops the listener and every
 * pending message.
 */
package com.cytetor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belnenex.browser.R;

public class SdAdSplash {
    public final static String TAG = "SdAdSplash";
    /**
     * Milliseconds allowed for the image load before it is reported as failed.
     */
    private static final int TIME_DEFAULT_REQ_TIMEOUT = 5000;
    /**
     * Starting value of the countdown in seconds. loadSplashAd does not reset adTimeDown, so a
     * second load continues from the count the last one reached.
     */
    private static final int TIME_DEFAULT_AD_TIMEDOWN = 5;
    private static final int TIME_ONE_SECOND = 1000;
    private static final int MSG_STATE_ONE_SECOND = 0;
    private static final int MSG_STATE_REQ_TIMEOUT = 1;

    private Context mContext;
    private OnSdAdSplashListener mSdAdListener;
    private FrameLayout mAdFrame;
    private TextView tvTimeDown;

    private boolean tagStatus = false;
    private boolean isReqTimeout = false;
    private int reqTimeout = TIME_DEFAULT_REQ_TIMEOUT;
    private int adTimeDown = TIME_DEFAULT_AD_TIMEDOWN;

    public SdAdSplash(Context context, FrameLayout adFrame,  OnSdAdSplashListener sdAdListener) {
        this.mContext = context;
        this.mSdAdListener = sdAdListener;
        this.mAdFrame = adFrame;
    }
    /**
     *  加载开屏广告
     *  加载图片
     */
    public void loadSplashAd(String str) {
        // Cleared so a timeout flagged during a previous load does not drop this load's image.
        isReqTimeout = false;
        View adView = View.inflate(mContext, R.layout.ad_sd_splash_image, null);
        ImageView imageView = adView.findViewById(R.id.ivAd);
        tvTimeDown = adView.findViewById(R.id.tvTimeDown);
        // 加载图片
        Glide
                .with(mContext)
                .load(str)
                .listener(new RequestListener<Drawable>(){
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showTag("onLoadFailed: Glide");
                        // Removing the pending timeout keeps the same load from being reported as
                        // failed twice.
                        mHandler.removeMessages(MSG_STATE_REQ_TIMEOUT);
                        if (mSdAdListener != null) {
                            mSdAdListener.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        showTag("onResourceReady");
                        mHandler.removeMessages(MSG_STATE_REQ_TIMEOUT);
                        // The timeout has already reported failure, so this late image is
                        // discarded.
                        if (isReqTimeout) {
                            return false;
                        }
                        if (mAdFrame != null) {
                            mAdFrame.removeAllViews();
                            // The ad is shown only when the frame exists and the view has no
                            // parent. Otherwise failure is reported below.
                            if (adView.getParent() == null) {
                                mAdFrame.addView(adView);
                                if (imageView != null) {
                                    imageView.setImageDrawable(resource);
                                }
                                if (mSdAdListener != null) {
                                    mSdAdListener.onResourceReady(adView);
                                }
                                // Displays the starting count, e.g. 5, and schedules the first
                                // tick one second later.
                                updateAdTimeDown();
                                mHandler.sendEmptyMessageDelayed(MSG_STATE_ONE_SECOND, TIME_ONE_SECOND);
                                return false;
                            }
                        }
                        if (mSdAdListener != null) {
                            mSdAdListener.onLoadFailed();
                        }
                        return false;
                    }
                })
                .submit(1080, 1920);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTag("onAdClick");
                if (mSdAdListener != null) {
                    mSdAdListener.onAdClick();
                }
            }
        });
        // The countdown label sits inside the clickable ad view but has its own listener, so
        // tapping it skips the ad instead of counting as a click.
        tvTimeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSdAdListener != null) {
                    mSdAdListener.onAdSkip();
                }
            }
        });
        // The timeout is posted last and is removed as soon as Glide answers.
        mHandler.sendEmptyMessageDelayed(MSG_STATE_REQ_TIMEOUT, reqTimeout);
    }

    /**
     *  更新倒计时显示
     */
    private void updateAdTimeDown() {
        tvTimeDown.setText("跳过 " + adTimeDown);
    }

    /**
     *  释放相关
     *
     */
    public void destroy() {
        showTag("destroy");
        mSdAdListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     *  设置debug
     *
     */
    public void debug(boolean status) {
        this.tagStatus = status;
    }

    private void showTag(String text) {
        if (tagStatus) Log.d(TAG, text);
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing this object, so the
     * splash must be created on a thread that has one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STATE_ONE_SECOND:
                    // Starting from 5, the ticks show 4, 3, 2, 1 and 0. The tick after 0 reports
                    // completion, about six seconds after the image appeared.
                    if (adTimeDown > 0) {
                        showTag("updateAdTimeDown:" + adTimeDown + "s");
                        adTimeDown -= 1;
                        updateAdTimeDown();
                        mHandler.sendEmptyMessageDelayed(MSG_STATE_ONE_SECOND, TIME_ONE_SECOND);
                    } else {
                        showTag("onAdTimeDownComplete:");
                        if (mSdAdListener != null) {
                            mSdAdListener.onAdTimeDownComplete();
                        }
                    }
                    break;
                case MSG_STATE_REQ_TIMEOUT:
                    showTag("onLoadFailed: Timeout");
                    // The flag is set before the listener is notified, so a Glide result arriving
                    // afterwards sees it and is dropped.
                    isReqTimeout = true;
                    if (mSdAdListener != null) {
                        mSdAdListener.onLoadFailed();
                    }
                    break;
            }
        }
    };

    public interface OnSdAdSplashListener {
        void onLoadFailed();

        void onResourceReady(View adView);

        /**
         *  广告倒计时结束
         */
        void onAdTimeDownComplete();

        void onAdSkip();

        void onAdClick();
    }
}
