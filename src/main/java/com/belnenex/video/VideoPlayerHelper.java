/*
 * Wraps an SdVideoPlayer in one reusable GSYVideoOptionBuilder and its callback set, tracking play
 * and pause state plus a pending seek position. playVideo stores the start time as a
 * "seek-at-start" option on the shared GSYVideoManager. It then releases and rebuilds the current
 * player with the new URL and posts MSG_START_PLAY, which starts playback one second later. The
 * callbacks run a speed-text timer and net-speed monitoring during playback, stop them on
 * completion or error, and forward events to OnPlayerStateListener. Every player call goes through
 * getCurPlay, so it hits the fullscreen window player when one exists. destroy tears all of this
 * down and must come last.
 */
package com.belnenex.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.base.utils.DebugLog;
import com.base.utils.DeviceUtils;
import com.base.utils.NetWorkSpeedUtils;
import com.base.utils.ToastUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.media.SdVideoPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerHelper {

    private final String TAG = "SD播放器Player";

    /**
     * In this class, onStartPrepared is fired from playVideo, onPlayerPlaying from onPrepared,
     * onPlayerErr on a play error and onPlayComplete on auto-completion.
     */
    public interface OnPlayerStateListener {
        void onStartPrepared();

        void onPlayerPrepared();

        void onPlayerPlaying(String url);

        void onPlayerPause();

        void onPlayerErr(String url, Object... objects);

        void onPlayComplete();
    }

    private SdVideoPlayer videoPlayer;
    private OrientationUtils orientationUtils;
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;
    private VideoPlayPresenter presenter;
    private OnPlayerStateListener onPlayerStateListener;

    private NetWorkSpeedUtils netWorkSpeedUtils;

    /**
     * A single Timer carries every speed-text task; destroy cancels it for good, so no playback
     * can start afterwards.
     */
    private Timer timer = new Timer();
    /**
     * Holds at most one live task; it is replaced on each prepare and cancelled on completion,
     * error or destroy.
     */
    private TimerTask timerTask;

    /**
     * True from onPrepared until the next playVideo, completion or error; it decides whether a new
     * play resumes from the live position.
     */
    private boolean isPlay = false;
    /**
     * Set by pause, cleared by resume and playVideo; it keeps rotation events from reaching a
     * paused player.
     */
    private boolean isPause = false;
    /**
     * The last start position parsed from MSG_START_PLAY, which playVideo reuses when nothing is
     * playing.
     */
    private int willSeekTo = 0;

    private int videoDuration = -1;
    /**
     * Holds the duration of the first video prepared by this helper, since it is only assigned
     * while still -1.
     */
    private int lastVideoDuration = -1;

    private long slowToastTime = 0;
    /**
     * Throttles the slow-line toast: 5000 ms after each playVideo, 15000 ms once a toast has been
     * shown.
     */
    private int netSpeedTipDuration = 5000;
    /**
     * One model is reused across plays, so the shared option list gains at most one entry from
     * this helper.
     */
    private VideoOptionModel videoOptionModel;
    Activity activity;

    public VideoPlayerHelper(Activity activity, SdVideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;

        orientationUtils = new OrientationUtils(activity, this.videoPlayer);
        orientationUtils.setEnable(false);

        // The builder is reused by every playVideo, which resets only the URL, the cache flag and
        // the title.
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder()
                .setIsTouchWiget(true)
                .setStartAfterPrepared(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(40)
                .setDismissControlTime(3500)
                .setCacheWithPlay(false)
                .setVideoTitle("")
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onStartPrepared(String s, Object... objects) {
                        super.onStartPrepared(s, objects);
                        // Cancels the previous task so that only one speed updater runs when a new
                        // source starts preparing.
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Timer tasks run on the Timer's background thread, so the update
                                // is posted to the view to run on the UI thread.
                                getCurPlay().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getCurPlay().updateSpeedText();
                                    }
                                });
                            }
                        };
                        // The first timed update comes after 500 ms and then one comes every 1000
                        // ms; the direct call below covers the moment before that.
                        timer.schedule(timerTask, 500, 1000);
                        getCurPlay().updateSpeedText();
                    }

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        isPlay = true;

                        // Sensor rotation is enabled only after prepare and only in builds that
                        // are neither tool nor debug; playVideo turns it off again.
                        if (!BuildConfig.isTool && !BuildConfig.isDebug)
                            orientationUtils.setEnable(true);

                        if (onPlayerStateListener != null) {
                            onPlayerStateListener.onPlayerPlaying(url);
                        }

                        // Reapplies the last chosen playback speed to the newly prepared source.
                        getCurPlay().setSpeedPlaying(getCurPlay().getLastSpeed(), false);
                        int willSeek = willSeekTo;
                        int duration = getCurPlay().getDuration();
                        videoDuration = duration;
                        if (lastVideoDuration == -1) {
                            lastVideoDuration = videoDuration;
                        }
                        DebugLog.i("VideoPosition", "onPrepared video duration  " + duration);
                        // NetWorkSpeedUtils was given playerHandler, and a message with what 100
                        // on that handler runs checkNetSpeed.
                        netWorkSpeedUtils.startShowNetSpeed();
                    }

                    @Override
                    public void onClickResume(String url, Object... objects) {
                        super.onClickResume(url, objects);
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        netWorkSpeedUtils.stop();
                        int duration = getCurPlay().getDuration();
                        // Example: with lastVideoDuration 90000 the threshold is 60000, so
                        // finishing a 70000 ms video clears willSeekTo but a 30000 ms one keeps
                        // it. With lastVideoDuration still -1 the threshold truncates to 0, so any
                        // positive duration clears it.
                        if ((int) (lastVideoDuration * (2.0f / 3.0f)) < duration) {
                            willSeekTo = 0;
                        }
                        DebugLog.i("VideoPosition", "onAutoComplete video duration  " + duration);

                        // With isPlay false, the next playVideo starts from willSeekTo instead of
                        // the live position.
                        isPlay = false;
                        if (onPlayerStateListener != null) {
                            onPlayerStateListener.onPlayComplete();
                        }
                    }

                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        isPlay = false;

                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (onPlayerStateListener != null) {
                            onPlayerStateListener.onPlayerErr(url, objects);
                        }

                        netWorkSpeedUtils.stop();
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                });
        // Rotates through orientationUtils and then opens the window fullscreen player, which
        // getCurPlay returns from then on.
        this.videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                getCurPlay().startWindowFullscreen(activity, true, true);
            }
        });
        this.videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // While the lock is on, sensor rotation stays off; in debug builds the lock leaves
                // rotation alone.
                if (orientationUtils != null && !BuildConfig.isDebug) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });

        netWorkSpeedUtils = new NetWorkSpeedUtils(activity, playerHandler);
    }

    final int MSG_START_PLAY = 101;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the helper must be
     * built on a thread that has one, such as the UI thread.
     */
    Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_START_PLAY) {
                // The actual offset comes from the seek-at-start option set earlier; willSeekTo
                // only records it. The obj is always a decimal string built by sendStartPlay.
                getCurPlay().startPlayLogic();
                String seekPosition = msg.obj.toString();
                willSeekTo = Integer.valueOf(seekPosition);
                if (willSeekTo > 0) {
                    DebugLog.i(TAG, "playVideo, seekPosition: " + seekPosition);
                }
            } else if (msg.what == 100) {
                checkNetSpeed();
            }
        }
    };

    void checkNetSpeed() {
        // Requires all of the following: playing, the loading view shown for over 5000 ms, more
        // than one URL from the presenter, and the throttle interval passed. Example: after a
        // toast at time t, the next one can come only after t + 15000 ms. presenter must have been
        // set through setPresenter before this point.
        if (isPlay && activity != null && getCurPlay().getLoadViewDuration() > 5 * 1000 &&
                presenter.getUrlCount() > 1 && System.currentTimeMillis() - slowToastTime >
                netSpeedTipDuration) {
            if (DeviceUtils.isHorizontalScreen(activity)) {
                ToastUtils.customDark(activity, "线路不流畅，请尝试其他线路");
            } else {
                ToastUtils.customDark(activity, "线路不流畅，请尝试其他线路", 350);
            }

            slowToastTime = System.currentTimeMillis();
            netSpeedTipDuration = 15000;
        }
    }

    public void setPresenter(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns -1 when getCurPlay yields null.
     */
    public float getNetSpeed() {
        if (getCurPlay() != null) {
            return getCurPlay().getNetSpeed();
        }
        return -1;
    }

    private SdVideoPlayer getCurPlay() {
        if (videoPlayer.getFullWindowPlayer() != null) {
            return (SdVideoPlayer) videoPlayer.getFullWindowPlayer();
        }
        return videoPlayer;
    }

    /**
     * Example: playing at 42000 ms switches to the new URL at 42000 ms; when stopped, it uses
     * willSeekTo if positive, otherwise 0.
     */
    public void playOptimal(String url) {
        int currentPosition = 0;

        if (isPlay) {
            currentPosition = getCurPlay().getMyPosition();
        } else if (willSeekTo > 0) {
            currentPosition = willSeekTo;
        }

        playVideo(url, currentPosition);
    }


    public boolean isFullScreen() {
        return getCurPlay().isIfCurrentIsFullscreen();
    }

    public boolean isProjecting() {
        return getCurPlay().isProjecting();
    }

    public void playVideo(String url) {
        int currentPosition = 0;

        if (isPlay) {
            currentPosition = getCurPlay().getMyPosition();
        } else if (willSeekTo > 0) {
            currentPosition = willSeekTo;
        }

        playVideo(url, currentPosition);
    }

    private void setStartPosition(int startTime) {
        // Reuses one model, updating its value, so repeated plays don't pile up duplicate seek
        // options.
        if (videoOptionModel == null)
            videoOptionModel = new VideoOptionModel(4, "seek-at-start", startTime);
        else
            videoOptionModel.setValueInt(startTime);

        List<VideoOptionModel> list = GSYVideoManager.instance().getOptionModelList();
        // Starts a fresh list when the shared manager has none yet.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!list.contains(videoOptionModel)) {
            list.add(videoOptionModel);
        }
        GSYVideoManager.instance().setOptionModelList(list);
    }

    /**
     * Called from destroy so that this helper's start offset stops applying to other players on
     * the singleton manager.
     */
    private void removeVideoOptionModel() {
        List<VideoOptionModel> list = GSYVideoManager.instance().getOptionModelList();
        if (videoOptionModel != null && list != null && list.contains(videoOptionModel)) {
            list.remove(videoOptionModel);
            GSYVideoManager.instance().setOptionModelList(list);
        }
    }

    public void playVideo(String url, int startTime) {
        // The start option must be in place before the builder sets up the player below, and
        // rotation stays off until onPrepared.
        setStartPosition(startTime);
        orientationUtils.setEnable(false);

        isPause = false;
        isPlay = false;

        getCurPlay().release();
        gsyVideoOptionBuilder.setUrl(url).setCacheWithPlay(false).setVideoTitle("").build(getCurPlay());
        gsyVideoOptionBuilder.build(getCurPlay());

        // Restores the short throttle so that a slow new line can be reported after 5000 ms.
        netSpeedTipDuration = 5000;
        sendStartPlay(startTime);

        if (onPlayerStateListener != null) {
            onPlayerStateListener.onStartPrepared();
        }

        if (BuildConfig.DEBUG) {
            if (DeviceUtils.isHorizontalScreen(activity)) {
                ToastUtils.customDark(activity, "测试提示位置");
            } else {
                ToastUtils.customDark(activity, "测试提示位置", 350);
            }
        }
    }

    void sendStartPlay(int seekPosition) {
        // Dropping any pending start means rapid repeated calls within the one-second delay start
        // only the latest request.
        playerHandler.removeMessages(MSG_START_PLAY);
        playerHandler.sendMessageDelayed(
                playerHandler.obtainMessage(MSG_START_PLAY, "" + seekPosition), 1000);
    }

    public void projection() {
        getCurPlay().projection();
    }

    public void configurationChanged(Configuration newConfig) {
        // Forwarded only while playing, not paused, and outside debug builds.
        if (isPlay && !isPause && !BuildConfig.isDebug)
            getCurPlay().onConfigurationChanged(activity, newConfig, orientationUtils, true, true);
    }

    public void pause() {
        isPause = true;
        getCurPlay().onVideoPause();
    }

    public void resume() {
        isPause = false;
        getCurPlay().onVideoResume();
    }

    public void imitateStartIcon() {
        getCurPlay().imitateStartIcon();
    }

    public void release() {
        getCurPlay().release();
    }

    /**
     * Checked in order: cancel recording, exit projection, reset orientation, then leave the
     * fullscreen window. True means the back press was consumed; the orientation reset alone does
     * not consume it.
     */
    public boolean onback() {
        if (getCurPlay().cancelRecording()) return true;
        if (getCurPlay().isProjecting()) {
            getCurPlay().exitProjection();
            return true;
        }
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(activity)) {
            return true;
        }

        return false;
    }

    /**
     * Timers, net-speed polling, the shared option and queued handler messages are cleared first,
     * so a delayed start can't reach the released player. Clearing activity also makes any later
     * checkNetSpeed do nothing.
     */
    public void destroy() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer.cancel();
        netWorkSpeedUtils.stop();

        removeVideoOptionModel();

        playerHandler.removeCallbacksAndMessages(null);

        if (isPlay) {
            getCurPlay().onVideoPause();
        }
        getCurPlay().release();
        getCurPlay().destroy();

        activity = null;
    }

    public void setOnPlayerStateListener(OnPlayerStateListener listener) {
        this.onPlayerStateListener = listener;
    }
}
