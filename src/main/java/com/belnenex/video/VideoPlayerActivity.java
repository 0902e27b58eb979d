/*
 * Plays one video URL, taken from the launching intent, in a full-screen activity and uses a
 * rewarded ad object alongside playback. Playback goes through a VideoPlayPresenter, which drives
 * a VideoPlayerHelper wrapped around the SdVideoPlayer view. On the first onResume playback starts
 * and the ad is loaded. If there is no stored sniffer stamp dated today, the stamp is written and
 * no listeners are registered. Otherwise a ready ad goes to playRewardVideo, and a successful ad
 * triggers the start icon and records last_reward_video_time. Later lifecycle, back and rotation
 * events are forwarded to the presenter.
 */
package com.belnenex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.base.activity.BaseActivity;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.SizeUtils;
import com.base.utils.TimeUtils;
import com.base.utils.ToastUtils;
import com.media.MediaUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.R;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.media.SdVideoPlayer;
import com.belnenex.browser.storage.PrefStorage;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dalmetra.OnVideoAdReadyedListener;
import com.dalmetra.OnVideoAdSuccessListener;
import com.dalmetra.TTVideoOb;

public class VideoPlayerActivity extends BaseActivity implements VideoOperatingDelegate {

    private SdVideoPlayer videoPlayer;
    /**
     * Built with rotation off and only released in onDestroy; the helper keeps its own separate
     * instance.
     */
    private OrientationUtils orientationUtils;
    private String mUrl;

    private VideoPlayPresenter playPresenter;
    private VideoPlayerHelper videoPlayerHelper;
    /**
     * Created in onCreate and loaded on the first onResume; playRewardVideo sets it to null, so
     * later ready callbacks return false.
     */
    private TTVideoOb videoAd;
    private String AdId = "YOUR_AD_SLOT_ID";
    /**
     * Set on the first onResume so that playback and ad loading start once; every later resume
     * only resumes the presenter.
     */
    private boolean create = false;


    /**
     * The URL travels under the "url" extra, which is the key onCreate reads back into mUrl.
     */
    public static void start(Context activity, String url) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUrl = getIntent().getStringExtra("url");

        setContentView(R.layout.activity_video_player);
        MediaUtils.setPlayManager();

        videoPlayer = (SdVideoPlayer) findViewById(R.id.video_player);
        videoPlayer.setShowResControl(false);

        // Hides the player's built-in title and back button; the layout's own back_press view
        // finishes the activity instead.
        resolveNormalVideoUI();

        orientationUtils = new OrientationUtils(this, videoPlayer);
        orientationUtils.setEnable(false);

        videoPlayerHelper = new VideoPlayerHelper(this, videoPlayer);
        playPresenter = new VideoPlayPresenter(this, videoPlayerHelper, null);

        findViewById(R.id.back_press).setOnClickListener(v -> finish());

        // Only constructed here; nothing is loaded until the first onResume.
        videoAd = new TTVideoOb(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        SvgUtils.setImageSvgDrawable(mContext, (ImageView) findViewById(R.id.ic_back), R.raw.icon_back,
                Color.rgb(57, 62, 67), -1, SizeUtils.dip2px(mContext, 18),
                SizeUtils.dip2px(mContext, 18));
    }

    private void resolveNormalVideoUI() {
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);
    }

    /**
     * Shows the ad at most once per activity, because videoAd is cleared after the first attempt.
     * Outside debug builds it also needs Constants.REWARD_VIDEO_DELAYED ms since the stored
     * last_reward_video_time. Returns false when skipped, and pauses playback when the ad shows.
     */
    boolean playRewardVideo() {
        if (videoAd != null) {
            // Defaults to 0 when no reward has been stamped, so the elapsed time equals the
            // current epoch time and the interval check passes.
            long lastVideoTime = PrefStorage.getLong(mContext, "last_reward_video_time", 0, "pref_cache");
            // Example: with a stamp T and a delay D, the ad is attempted only once now is at least
            // T + D; debug builds skip the check.
            if (BuildConfig.isDebug || System.currentTimeMillis() - lastVideoTime >= Constants.REWARD_VIDEO_DELAYED) {
                DebugLog.i("激励视频测试", "开始播放激励视频");
                ToastUtils.custom(mContext, "视频加载中，看会儿广告等待一下吧", 1);
                boolean isShow = videoAd.showAd((Activity) mContext);
                // Main playback is paused only when showAd reports that the ad actually appeared.
                if (isShow) {
                    playPresenter.onPause();
                }
                // Cleared whether or not the ad showed, which limits each activity instance to one
                // attempt.
                videoAd = null;

                return isShow;
            } else {
                DebugLog.i("激励视频测试", "已播放过激励视频，间隔90分钟再播放");
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!create) {
            create = true;
            playPresenter.findVideo(mUrl, mUrl, 0);
            playPresenter.playVideo(mUrl);

            long snifferTime = PrefStorage.getLong(mContext, "last_sniffer_time", 0, "pref_cache");
            // Taken outside debug builds when no stamp exists or the stamp falls on another date.
            // Example: a stamp from yesterday evening and a play this morning take this branch,
            // and a second play today goes to the else branch.
            if (!BuildConfig.isDebug && (snifferTime <= 0 || !TimeUtils.isSameDate(snifferTime, System.currentTimeMillis()))) {
                // 今日第一次播放视频

                DebugLog.i("激励视频测试", "今日未播放过视频");
                // Loads without registering the ready or success listeners, so playRewardVideo is
                // not called from this branch.
                videoAd.loadAd(AdId);

                PrefStorage.putLong(mContext, "last_sniffer_time", System.currentTimeMillis(),
                        "pref_cache");
            } else {
                videoAd.setOnVideoAdSuccessListener(new OnVideoAdSuccessListener() {
                    @Override
                    public void onAdSuccess() {
                        playPresenter.imitateStartIcon();
                        // This stamp is the one playRewardVideo compares against to space out
                        // later ads.
                        PrefStorage.putLong(mContext, "last_reward_video_time",
                                System.currentTimeMillis(), "pref_cache");
                    }
                });

                videoAd.setOnVideoReadyedListener(new OnVideoAdReadyedListener() {
                    @Override
                    public void onVideoReady() {
                        // The return value is ignored; pausing is handled inside playRewardVideo.
                        playRewardVideo();
                    }
                });
                videoAd.loadAd(AdId);
            }
        } else {
            playPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Playback is paused before the superclass handles the pause.
        playPresenter.onPause();
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // The press is consumed whenever the presenter reports it handled it, for example by
        // leaving fullscreen or projection.
        if (playPresenter.onBack()) return;

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        playPresenter.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The inherited isDestroy flag makes presenter teardown and listener release run only
        // once.
        if (!isDestroy) {
            isDestroy = true;
            playPresenter.onDestroy();
            if (orientationUtils != null) {
                orientationUtils.releaseListener();
            }
        }
        super.onDestroy();
    }

    /**
     * These delegate callbacks are no-ops, so errors, prepare, title, size and resource events
     * have no effect on this screen.
     */
    @Override
    public void onError(String url, Object... objects) {
    }

    @Override
    public void onVideoPrepared(String url) {
    }

    @Override
    public void screenEnable(boolean enable) {
    }

    @Override
    public Context getCurContext() {
        // Returns the activity itself as the context the presenter works with.
        return this;
    }

    @Override
    public void setTopTitle(String title) {
    }

    @Override
    public void setVideoSize(int videoSize) {
    }

    @Override
    public void setOptimal(boolean isOptimal) {
    }

    @Override
    public void onResourceChange(String url, String resName, boolean isOptimal) {
    }
}
