/*
 * Extends the library's standard player view with four playback-speed buttons whose choice is
 * saved in preferences, screenshot saving, GIF recording with an auto-stop timer, casting to
 * another device through a ProjectionScreenHelper, and previous/next resource controls. init
 * builds every view and routes most taps through one shared click listener. When the library opens
 * a fullscreen copy, startWindowFullscreen pushes this instance's state onto the copy, and
 * resolveNormalVideoShow pulls it back on return. Many public setters act on the current or
 * fullscreen player, so callers can keep talking to the inline instance. destroy stops the GIF
 * timer and the projection helper.
 */
package com.belnenex.browser.media;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.drawable.StrokeDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.FileUtils;
import com.base.utils.NumberFormatUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.utils.ToastUtils;
import com.base.views.dialog.SimpleViewDelegate;
import com.common.dialog.CommonDialogFragment;
import com.common.progressbar.ArcProgress;
import com.common.progressbar.ProgressTextCreator;
import com.media.video.SdGifCreateHelper;
import com.belnenex.browser.R;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.video.OnClickVideoControl;
import com.belnenex.video.SdPlayView;
import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotSaveListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import moe.codeest.enviews.ENDownloadView;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * Two instances can exist at once, the inline player and its fullscreen copy, each with its own
 * fields and views, so any state that must survive a switch has to be copied in both transition
 * methods at the end of the class.
 */
public class SdVideoPlayer extends StandardGSYVideoPlayer {
    private final String TAG = "视频播放器";
    /**
     * Set only by destroy; both GIF helper callbacks return at once when it is true, so they post
     * no view updates after teardown.
     */
    boolean isDestroy = false;
    //播放速率
    View sdToolView, speedLayout, rightLayout;
    TextView tvSpeed, btnSpeed1, btnSpeed2, btnSpeed3, btnSpeed4;

    private TextView tvResIndex;
    private ImageView icBackward, icNext;
    Drawable icBackwardNormal, icBackwardDisable, icNextNormal, icNextDisable;
    boolean canGoBack, canGoForward;
    /**
     * Read only when entering fullscreen, where it picks VISIBLE or INVISIBLE for the copy's
     * res_control view; the inline player hides that view on return whatever this holds.
     */
    boolean showResControl = true;

    //保持上次尺寸
    int lastHeight = 0;
    /**
     * Last sizes the library reported successfully, returned by the size getters when the library
     * call throws; 0 until the first success.
     */
    int lastWidth = 0;

    //图片功能
    ImageView ivShot, ivGif;
    View videoRecordInfoView, redDot, btnStopGif; //GIF
    TextView tvGifState, tvGifTip; //GIF
    ArcProgress arcProgress; //GIF
    /**
     * One instance is set as background on whichever speed button is selected, and getLastSpeed
     * treats a non-null background as the selection marker, so no other background may be set on
     * those buttons.
     */
    StrokeDrawable selectDrawable;
    //播放/暂停按钮
    SdPlayView btnPlay;

    /**
     * Used as both the delay and the period of the auto-stop task; with 10200 the recording is
     * stopped about 10.2 seconds after it starts.
     */
    int maxGifDuration = 10200;//gif最大录制多少毫秒
    private TimerTask mTimerTask;
    /**
     * A java.util.Timer cannot schedule again once cancelled, so after destroy or
     * resolveNormalVideoShow has cancelled this instance's timer, startRecordGif on that instance
     * would throw IllegalStateException.
     */
    private Timer mTimer = new Timer();
    private SdGifCreateHelper gifCreateHelper;

    //投屏相关
    private ProjectionScreenHelper projectionHelper;
    View btnScreen, screeningCover;
    ImageView ivScreen;
    TextView btnChangeDevice, btnExitScreening, tvScreenState, tvScreenDevice;

    //播放资源名称
    String mResTitle;

    private OnClickVideoControl onClickVideoControl;

    /**
     * All three constructors only forward to the base class; view setup happens in the overridden
     * init.
     */
    public SdVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SdVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SdVideoPlayer(Context context) {
        super(context);
    }

    @Override
    protected void initInflate(Context context) {
        super.initInflate(context);
    }

    @Override
    protected void init(Context context) {
        // The base init must run first so the layout from getLayoutId exists before initView looks
        // up its views.
        super.init(context);
        initView(context);
    }

    /**
     * Binds the custom views, wires the projection listener, picks the inline or fullscreen speed
     * views, restores the saved speed highlight, builds the GIF helper and attaches one click
     * listener to every custom control.
     */
    void initView(final Context context) {
        //去除自带返回
        findViewById(R.id.back).setVisibility(GONE);
        //绑定
        sdToolView = findViewById(R.id.sd_tool);
        tvSpeed = findViewById(R.id.speed);
        btnScreen = findViewById(R.id.btn_screen);
        ivScreen = findViewById(R.id.ic_screen);

        //播放控制界面
        initResControlView();

        //投屏相关
        projectionHelper = new ProjectionScreenHelper(mContext);
        // Callbacks write to getCurSelf(), so status text lands on the fullscreen copy when one is
        // shown; only ready, play and error change the view, and the rest are left empty.
        projectionHelper.setEventListener(new ProjectionScreenHelper.ProjectionEventListener() {
            @Override
            public void onReadyPlay(Device target) {//准备好，准备开始播放
                // Pauses local playback on this instance while the remote device takes over.
                SdVideoPlayer.this.onVideoPause();
                getCurSelf().screeningCover.setVisibility(VISIBLE);
                getCurSelf().tvScreenState.setText("连接中");
                getCurSelf().tvScreenDevice.setText(target.getDetails().getFriendlyName());
            }

            @Override
            public void onPlay() {
                getCurSelf().tvScreenState.setText("投放中");
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onVolumeChanged(int newVolume) {

            }

            @Override
            public void onMuteStatusChanged(boolean isMute) {

            }

            @Override
            public void onGetMediaInfo(MediaInfo mediaInfo) {
            }

            @Override
            public void onPlayerError() {
                getCurSelf().tvScreenState.setText("投屏失败");
            }

            @Override
            public void onTimelineChanged(PositionInfo positionInfo) {
            }

            @Override
            public void onSeekCompleted() {
            }
        });
        tvScreenState = (TextView) findViewById(R.id.tv_screening_state);
        tvScreenDevice = (TextView) findViewById(R.id.tv_device);
        btnExitScreening = (TextView) findViewById(R.id.btn_exit_screening);
        btnChangeDevice = (TextView) findViewById(R.id.btn_change_device);
        screeningCover = findViewById(R.id.screening_cover);

        //播放速率相关
        if (isIfCurrentIsFullscreen()) {
            speedLayout = findViewById(R.id.fullscreen_speed_layout);
            btnSpeed1 = findViewById(R.id.fullscreen_btn_speed_1);
            btnSpeed2 = findViewById(R.id.fullscreen_btn_speed_2);
            btnSpeed3 = findViewById(R.id.fullscreen_btn_speed_3);
            btnSpeed4 = findViewById(R.id.fullscreen_btn_speed_4);
            btnScreen.setVisibility(VISIBLE);
            SvgUtils.setImageSvgDrawable(context, ivScreen, R.raw.icon_screening, Color.TRANSPARENT, Color.TRANSPARENT, SizeUtils.dip2px(context, 24), SizeUtils.dip2px(context, 24));
            findViewById(R.id.screening_buttons).setBackground(new RoundDrawable(Color.WHITE, 0x27ffffff));
        } else {
            speedLayout = findViewById(R.id.speed_layout);
            btnSpeed1 = findViewById(R.id.btn_speed_1);
            btnSpeed2 = findViewById(R.id.btn_speed_2);
            btnSpeed3 = findViewById(R.id.btn_speed_3);
            btnSpeed4 = findViewById(R.id.btn_speed_4);
        }
        btnPlay = findViewById(R.id.bottom_btn_play);
        rightLayout = findViewById(R.id.layout_right);

        //截图相关
        ivShot = findViewById(R.id.iv_shot);
        ivGif = findViewById(R.id.iv_gif);
        videoRecordInfoView = findViewById(R.id.video_record_info);
        redDot = findViewById(R.id.red_dot);
        tvGifState = (TextView) findViewById(R.id.gif_state);
        tvGifTip = (TextView) findViewById(R.id.gif_tip);
        btnStopGif = findViewById(R.id.view_stop_gif);
        findViewById(R.id.record_state_layout).setBackground(new RoundDrawable(Color.WHITE, 0xbf000000));
        arcProgress = ((ArcProgress) findViewById(R.id.arcProgress));
        // Starts at 100, but the GIF process callback later replaces the max with the helper's
        // total.
        arcProgress.setMax(100);
        arcProgress.setProgress(0);
        arcProgress.setTextColor(ResourceUtil.getColorAccent(context));
        arcProgress.setFinishedStrokeColor(ResourceUtil.getColorAccent(context));
        arcProgress.setUnfinishedStrokeColor(Color.WHITE);
        // Shows a whole percentage, truncated: score 37 of total 120 gives 30.83, shown as "30".
        arcProgress.setProgressTextCreator(new ProgressTextCreator() {
            @Override
            public String generateText(float score, float totalScore) {
                return (int) (score / totalScore * 100) + "";
            }
        });

        selectDrawable = new StrokeDrawable(0xfffeda3e, SizeUtils.dip2px(context, 1)).setRadius(-1);
        // Restores the saved speed, defaulting to 1; only the highlight is restored here, not the
        // playback rate. 1.25 and 1.5 are exact in binary, so comparing the float with these
        // double literals is reliable; any other stored value highlights no button.
        float speed = PrefStorage.getFloat(context, "video_speed", 1);

        btnSpeed1.setBackground(speed == 1 ? selectDrawable : null);
        btnSpeed2.setBackground(speed == 1.25 ? selectDrawable : null);
        btnSpeed3.setBackground(speed == 1.5 ? selectDrawable : null);
        btnSpeed4.setBackground(speed == 2 ? selectDrawable : null);

        btnSpeed1.setTextColor(speed == 1 ? 0xfffeda3e : Color.WHITE);
        btnSpeed2.setTextColor(speed == 1.25 ? 0xfffeda3e : Color.WHITE);
        btnSpeed3.setTextColor(speed == 1.5 ? 0xfffeda3e : Color.WHITE);
        btnSpeed4.setTextColor(speed == 2 ? 0xfffeda3e : Color.WHITE);

        btnStopGif.setBackground(new StrokeDrawable(Color.WHITE, SizeUtils.dip2px(context, 2)));
        //录制GIF的
        gifCreateHelper = new SdGifCreateHelper(this, new GSYVideoGifSaveListener() {
            @Override
            public void result(final boolean success, final File file) {
                if (isDestroy) return;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is reset before the toast; on success the file is also
                        // passed to FileUtils.scannerFile.
                        setGifFinish();
                        if (success) {
                            FileUtils.scannerFile(mContext, file);
                            ToastUtils.customDark(mContext, "Gif创建成功");
                        } else {
                            ToastUtils.customDark(mContext, "Gif创建失败");
                        }
                    }
                });

            }

            @Override
            public void process(final int curPosition, final int total) {
                if (isDestroy) return;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Max becomes the helper's total each time, so with curPosition 30 and
                        // total 60 the arc reads 50.
                        arcProgress.setMax(total);
                        arcProgress.setProgress(curPosition);
                    }
                });

            }
        }, 0, 1, 3,
                50);


        //统一点击事件
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.speed:
                        // Toggles the speed panel; setViewShowState also hides it whenever the
                        // bottom bar hides.
                        if (speedLayout.getVisibility() == View.VISIBLE) {
                            speedLayout.setVisibility(View.GONE);
                        } else
                            speedLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_speed_1:
                    case R.id.fullscreen_btn_speed_1:
                        // Each speed button calls setSpeedPlaying with soundTouch false, which
                        // also moves the highlight and saves the speed.
                        setSpeedPlaying(1, false);
                        break;
                    case R.id.btn_speed_2:
                    case R.id.fullscreen_btn_speed_2:
                        setSpeedPlaying(1.25f, false);
                        break;
                    case R.id.btn_speed_3:
                    case R.id.fullscreen_btn_speed_3:
                        setSpeedPlaying(1.5f, false);
                        break;
                    case R.id.btn_speed_4:
                    case R.id.fullscreen_btn_speed_4:
                        setSpeedPlaying(2f, false);
                        break;
                    case R.id.iv_shot:
                        // The frame is saved as a JPEG named by the current milliseconds under the
                        // "shot" directory from AppSettings.
                        taskShotPic(new GSYVideoShotListener() {
                            @Override
                            public void getBitmap(Bitmap bitmap) {
                                String path = AppSettings.getPath("shot");
                                FileUtils.saveBitmap(mContext, bitmap, path + "/" + System.currentTimeMillis() + ".jpg");
                                ToastUtils.customDark(mContext, "截屏保存完毕");
                            }
                        });
                        break;
                    case R.id.iv_gif:
                        // In the paused state the first tap only resumes playback
                        // (startRecordGif(true) returns before recording); recording starts on a
                        // tap while playing. Outside the playing states it only shows a loading
                        // toast.
                        if (isInPlayingState()) {
                            if (mCurrentState == CURRENT_STATE_PAUSE) {
                                startRecordGif(true);
                            } else {
                                startRecordGif(false);
                            }
                        } else {
                            ToastUtils.customDark(mContext, "视频加载中");
                        }
                        break;
                    case R.id.view_stop_gif:
                        stopGif();
                        break;
                    case R.id.btn_screen:
                        if (projectionHelper != null) {
                            // Casts the URL kept in mOriginUrl, the same one used when changing
                            // device.
                            projectionHelper.projection(getContext(), mOriginUrl);
                        }
                        break;
                    case R.id.btn_change_device:
                        projectionHelper.changeDevice(mContext, mOriginUrl);
                        break;
                    case R.id.btn_exit_screening:
                        exitProjection();
                        break;
                    case R.id.bottom_btn_play:
                        clickStartIcon();
                        break;
                }
                startDismissControlViewTimer();
            }
        };
        tvSpeed.setOnClickListener(clickListener);
        btnSpeed1.setOnClickListener(clickListener);
        btnSpeed2.setOnClickListener(clickListener);
        btnSpeed3.setOnClickListener(clickListener);
        btnSpeed4.setOnClickListener(clickListener);
        ivShot.setOnClickListener(clickListener);
        ivGif.setOnClickListener(clickListener);
        btnStopGif.setOnClickListener(clickListener);
        btnScreen.setOnClickListener(clickListener);
        btnChangeDevice.setOnClickListener(clickListener);
        btnExitScreening.setOnClickListener(clickListener);
        btnPlay.setOnClickListener(clickListener);
    }

    /**
     * Public route to clickStartIcon, the same play/pause path the bottom play button uses.
     */
    public void imitateStartIcon() {
        clickStartIcon();
    }

    /**
     * Builds white and translucent-white versions of the back and forward icons; both ctrl buttons
     * forward to onClickVideoControl, read at click time, so a listener set later still receives
     * taps.
     */
    void initResControlView() {
        tvResIndex = (TextView) findViewById(R.id.tv_res_index);
        icBackward = (ImageView) findViewById(R.id.iv_backward);
        icNext = (ImageView) findViewById(R.id.iv_next);
        icBackwardNormal = ResourceUtil.getDrawable(mContext, R.drawable.video_backward_icon, Color.WHITE);
        icBackwardDisable = ResourceUtil.getDrawable(mContext, R.drawable.video_backward_icon, 0x66ffffff);
        icNextNormal = ResourceUtil.getDrawable(mContext, R.drawable.video_forward_icon, Color.WHITE);
        icNextDisable = ResourceUtil.getDrawable(mContext, R.drawable.video_forward_icon, 0x66ffffff);
        // Both arrows start in the disabled look until a caller reports navigation state.
        changeBtnIcState(false, false);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickVideoControl != null) {
                    onClickVideoControl.onClick(v);
                }
            }
        };
        findViewById(R.id.ctrl_btn_1).setOnClickListener(onClickListener);
        findViewById(R.id.ctrl_btn_2).setOnClickListener(onClickListener);
    }

    /**
     * Stores the flags on the current player so startWindowFullscreen and resolveNormalVideoShow
     * can copy them, then swaps each arrow between its normal and disabled drawable.
     */
    public void changeBtnIcState(boolean canGoBack, boolean canGoForward) {
        SdVideoPlayer self = (SdVideoPlayer) getCurrentPlayer();
        self.canGoBack = canGoBack;
        self.canGoForward = canGoForward;
        if (!canGoBack) {
            self.icBackward.setImageDrawable(icBackwardDisable);
        } else {
            self.icBackward.setImageDrawable(icBackwardNormal);
        }
        if (!canGoForward) {
            self.icNext.setImageDrawable(icNextDisable);
        } else {
            self.icNext.setImageDrawable(icNextNormal);
        }
    }


    /**
     * Writes to the current player and keeps the title in mResTitle so it can be copied across a
     * fullscreen switch.
     */
    public void setResTitle(String title) {
        SdVideoPlayer self = (SdVideoPlayer) getCurrentPlayer();
        self.mResTitle = title;
        self.tvResIndex.setText(title);
    }

    /**
     * Only stores the flag; it takes effect the next time fullscreen is entered.
     */
    public void setShowResControl(boolean showResControl) {
        this.showResControl = showResControl;
    }

    public void setOnClickVideoControl(OnClickVideoControl onClickVideoControl) {
        this.onClickVideoControl = onClickVideoControl;
    }

    /**
     * Returns the fullscreen copy when one exists, otherwise this instance.
     */
    private SdVideoPlayer getCurSelf() {
        if (getFullWindowPlayer() != null) {
            return (SdVideoPlayer) getFullWindowPlayer();
        } else {
            return this;
        }
    }

    /**
     * Affects only recordings started after the call, since the value is read when the timer is
     * scheduled.
     */
    public void setMaxGifDuration(int maxGifDuration) {
        this.maxGifDuration = maxGifDuration;
    }

    /**
     * With isPause true it only resumes the fullscreen copy if present, otherwise this player, and
     * records nothing. Otherwise it starts the helper, schedules the auto-stop, keeps the controls
     * from hiding and switches the overlay to the recording state.
     */
    public void startRecordGif(boolean isPause) {
        if (isPause) {
            GSYVideoPlayer videoPlayer = this;
            if (getFullWindowPlayer() != null) {
                videoPlayer = getFullWindowPlayer();
            }
            videoPlayer.onVideoResume();
            return;
        }
        gifCreateHelper.startGif(new File(AppSettings.getPath("/gif")));
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        stopGif();
                    }
                });
            }
        };
        // stopGif calls cancelTimer, which cancels this task, so despite the period it fires only
        // once per recording.
        mTimer.schedule(mTimerTask, maxGifDuration, maxGifDuration);
        //保持屏幕
        cancelDismissControlViewTimer();
        setGifRecording();
    }

    /**
     * Names the output by the current milliseconds, cancels the auto-stop and shows the saving
     * state; the helper later reports through its result callback, which calls setGifFinish.
     */
    void stopGif() {
        gifCreateHelper.stopGif(new File(AppSettings.getPath("/gif"), "GSY-Z-" + System.currentTimeMillis() + ".gif"));
        cancelTimer();
        setGifSaving();
    }

    void cancelTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    void setGifRecording() {//开始录制
        // Clicks the library's lock button; setGifFinish clicks it once more, so these two calls
        // must stay paired to leave the lock as it was.
        mLockScreen.performClick();
        videoRecordInfoView.setVisibility(View.VISIBLE);
        redDot.setVisibility(View.VISIBLE);
        tvGifState.setText(R.string.recording_gif);
        tvGifTip.setVisibility(View.VISIBLE);
        btnStopGif.setVisibility(View.VISIBLE);
        arcProgress.setVisibility(View.GONE);
        arcProgress.setProgress(0);
        // The red dot's background in the layout must be an AnimationDrawable or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) redDot.getBackground();
        animationDrawable.start();
    }

    /**
     * Hides the stop button and shows the arc, which the helper's process callback then fills
     * while the GIF is built.
     */
    void setGifSaving() {//GIF合成中
        videoRecordInfoView.setVisibility(View.VISIBLE);
        redDot.setVisibility(View.GONE);
        tvGifState.setText(R.string.being_merge_gif);
        tvGifTip.setVisibility(View.GONE);
        btnStopGif.setVisibility(View.GONE);
        arcProgress.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) redDot.getBackground();
        animationDrawable.stop();
    }

    void setGifFinish() {
        videoRecordInfoView.setVisibility(View.GONE);
        getCurrentPlayer();
        mLockScreen.performClick();
    }

    /**
     * Works on the current player: always tells its helper to stop with a null file and cancels
     * its timer, then resets the overlay and returns true only if the overlay was visible, which
     * covers both the recording and the saving state; otherwise returns false.
     */
    public boolean cancelRecording() {
        SdVideoPlayer videoPlayer = (SdVideoPlayer) getCurrentPlayer();
        boolean recording = (videoPlayer.videoRecordInfoView.getVisibility() == View.VISIBLE);
        videoPlayer.gifCreateHelper.stopGif(null);
        videoPlayer.cancelTimer();
        if (recording) {
            videoPlayer.setGifFinish();
            return true;
        }
        return false;
    }

    /**
     * Reads the cover on this instance, which resolveNormalVideoShow keeps in step after a
     * fullscreen exit.
     */
    public boolean isProjecting() {
        return screeningCover.getVisibility() == VISIBLE;
    }

    public void projection() {
        if (projectionHelper != null) {
            projectionHelper.projection(getContext(), mOriginUrl);
        }
    }

    /**
     * The context must be a BaseActivity, or the cast at the end throws. Confirming stops the
     * remote playback and hides the cover on the fullscreen copy if one is shown.
     */
    public void exitProjection() {
        CommonDialogFragment dialog = new CommonDialogFragment.Builder()
                .setLayout(R.layout.dlg_simple)
                .setTransparentBackground()
                .setTitle("退出投屏")
                .setMessage("确定退出投屏?")
                .setPositiveText("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        projectionHelper.stopPlay();
                        getCurSelf().screeningCover.setVisibility(GONE);
                        isIfCurrentIsFullscreen();
                    }
                }).setNegativeText("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .setViewDelegate(new SimpleViewDelegate())
                .create();
        ((BaseActivity) getContext()).showMyDialogFragment(dialog, "exit_projection");
    }


    /**
     * Call when the player is discarded: it blocks late GIF callbacks, ends the auto-stop task and
     * the timer thread, and tears down the projection helper shared with any fullscreen copy.
     */
    public void destroy() {
        isDestroy = true;
        cancelTimer();
        mTimer.cancel();
        projectionHelper.destroy(null);
    }


    /**
     * Mirrors the currentTime and secProgress last passed to setProgressAndTime, for callers
     * outside the view.
     */
    int myPosition = 0;

    public int getMyPosition() {
        return myPosition;
    }

    int mySecProgress = 0;

    public int getMySecProgress() {
        return mySecProgress;
    }

    /**
     * 实时速率状态更新
     */
    public void updateSpeedText() {
        // getNetSpeed is divided by 1024 to get KB, switching to MB above 1024 KB: 3,145,728
        // becomes 3072 KB and is shown with the MB suffix as 3; 524,288 becomes 512 and keeps the
        // KB suffix.
        float speedKb = getNetSpeed() / 1024f;
        if (speedKb > 1024) {
            ((TextView) findViewById(R.id.net_speed)).setText(NumberFormatUtils.setDecimalNumber(speedKb / 1024, 0, 2) + "MB");
        } else {
            ((TextView) findViewById(R.id.net_speed)).setText(NumberFormatUtils.setDecimalNumber(speedKb, 0, 2) + "KB");
        }
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        // The values are stored before super so getters reflect this tick even while the base
        // update runs; the speed label is refreshed on every tick.
        myPosition = currentTime;
        mySecProgress = secProgress;
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        updateSpeedText();
        // isCacheFile is only called once some buffered progress has been reported.
        if (secProgress != 0) {
            getGSYVideoManager().isCacheFile();
        }
    }

    @Override
    public void saveFrame(File file, GSYVideoShotSaveListener gsyVideoShotSaveListener) {
        // Any exception from the base call is reported to the listener as a failure with a null
        // file instead of escaping; with no listener it is dropped.
        try {
            super.saveFrame(file, gsyVideoShotSaveListener);
        } catch (Exception e) {
            if (gsyVideoShotSaveListener != null) {
                gsyVideoShotSaveListener.result(false, null);
            }
        }
    }

    @Override
    public int getCurrentVideoHeight() {
        // Starts from the last good value so a throwing library call returns that value, or 0
        // before any success.
        int temp = lastHeight;
        try {
            temp = super.getCurrentVideoHeight();
            lastHeight = temp;
        } catch (Exception e) {
        }
        return temp;
    }

    @Override
    public int getCurrentVideoWidth() {
        // Same fallback as the height getter, using lastWidth.
        int temp = lastWidth;
        try {
            temp = super.getCurrentVideoWidth();
            lastWidth = temp;
        } catch (Exception e) {
        }
        return temp;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    protected void releaseVideos() {
        super.releaseVideos();
    }

    @Override
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        // Applies the rate first, then moves the highlight on this instance and saves the speed
        // under "video_speed", which initView reads for the next player. A rate other than the
        // four buttons highlights none but is still saved.
        super.setSpeedPlaying(speed, soundTouch);
        btnSpeed1.setBackground(speed == 1 ? selectDrawable : null);
        btnSpeed2.setBackground(speed == 1.25 ? selectDrawable : null);
        btnSpeed3.setBackground(speed == 1.5 ? selectDrawable : null);
        btnSpeed4.setBackground(speed == 2 ? selectDrawable : null);

        btnSpeed1.setTextColor(speed == 1 ? 0xfffeda3e : Color.WHITE);
        btnSpeed2.setTextColor(speed == 1.25 ? 0xfffeda3e : Color.WHITE);
        btnSpeed3.setTextColor(speed == 1.5 ? 0xfffeda3e : Color.WHITE);
        btnSpeed4.setTextColor(speed == 2 ? 0xfffeda3e : Color.WHITE);

        PrefStorage.putFloat(getContext(), "video_speed", speed);
    }

    /**
     * Derives the speed from which button carries a background, checked in button order with the
     * first match winning: after setSpeedPlaying(1.5f) only the third has one, giving 1.5. With
     * none highlighted it returns 1.
     */
    public float getLastSpeed() {
        if (btnSpeed1.getBackground() != null) {
            return 1f;
        }
        if (btnSpeed2.getBackground() != null) {
            return 1.25f;
        }
        if (btnSpeed3.getBackground() != null) {
            return 1.5f;
        }
        if (btnSpeed4.getBackground() != null) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getLayoutId() {

        // This layout must contain every id initView and initResControlView look up.
        return R.layout.video_layout;
    }

    /**
     * Set by setViewShowState when the loading spinner shows; -1 means it is hidden.
     */
    long loadShowTime = -1; //加载圈开始显示时间

    public long getLoadShowTime() {
        return loadShowTime;
    }

    /**
     * Spinner shown at 1000 and now 1800 gives 800 ms; while hidden it gives 0.
     */
    public long getLoadViewDuration() {
        if (loadShowTime == -1) return 0;
        return System.currentTimeMillis() - loadShowTime;
    }

    @Override
    protected void updateStartImage() {
        // Animations take 500 ms; only the playing state shows the play look, and every other
        // state, including error, shows pause.
        super.updateStartImage();
        SdPlayView enPlayView = btnPlay;
        enPlayView.setDuration(500);
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            enPlayView.play();
        } else if (mCurrentState == CURRENT_STATE_ERROR) {
            enPlayView.pause();
        } else {
            enPlayView.pause();
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Hooks the base visibility changes: the loading bar sets or clears loadShowTime, the
        // bottom bar drives the tool bar, the right panel (fullscreen only) and hiding of the
        // speed panel, and the download spinner drives the net speed label.
        super.setViewShowState(view, visibility);
        if (view.equals(mLoadingProgressBar)) {
            if (visibility == View.VISIBLE) {
                loadShowTime = System.currentTimeMillis();
            } else {
                loadShowTime = -1;
            }
        }
        if (view.equals(mBottomContainer)) {
            sdToolView.setVisibility(visibility);
            if (isIfCurrentIsFullscreen()) {
                rightLayout.setVisibility(visibility);
            } else {
                rightLayout.setVisibility(View.GONE);
            }
            if (visibility != View.VISIBLE)
                speedLayout.setVisibility(View.GONE);
        }
        if (ENDownloadView.class.isInstance(view)) {
            findViewById(R.id.net_speed).setVisibility(visibility);
        }
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The base creates the fullscreen copy; everything below copies state it would not
        // otherwise have, before the copy is returned to the caller.
        SdVideoPlayer sampleVideo = (SdVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);

        // Shares the same helper object, so stopping or changing the device from either player
        // affects one session.
        sampleVideo.projectionHelper = projectionHelper;
        sampleVideo.screeningCover.setVisibility(screeningCover.getVisibility());
        sampleVideo.tvScreenState.setText("连接中");
        sampleVideo.tvScreenDevice.setText(tvScreenDevice.getText());

        // Speed comes from this instance's highlighted button, and this instance's selectDrawable
        // is reused on the copy.
        float speed = getLastSpeed();
        sampleVideo.btnSpeed1.setBackground(speed == 1 ? selectDrawable : null);
        sampleVideo.btnSpeed2.setBackground(speed == 1.25 ? selectDrawable : null);
        sampleVideo.btnSpeed3.setBackground(speed == 1.5 ? selectDrawable : null);
        sampleVideo.btnSpeed4.setBackground(speed == 2 ? selectDrawable : null);
        sampleVideo.btnSpeed1.setTextColor(speed == 1 ? 0xfffeda3e : Color.WHITE);
        sampleVideo.btnSpeed2.setTextColor(speed == 1.25 ? 0xfffeda3e : Color.WHITE);
        sampleVideo.btnSpeed3.setTextColor(speed == 1.5 ? 0xfffeda3e : Color.WHITE);
        sampleVideo.btnSpeed4.setTextColor(speed == 2 ? 0xfffeda3e : Color.WHITE);

        sampleVideo.showResControl = showResControl;
        // INVISIBLE rather than GONE keeps the space in the fullscreen layout.
        if (showResControl) {
            sampleVideo.findViewById(R.id.res_control).setVisibility(VISIBLE);
        } else {
            sampleVideo.findViewById(R.id.res_control).setVisibility(View.INVISIBLE);
        }

        //调整至最上层
        sampleVideo.bringToFront();
        // Both setters act through the copy's own getCurrentPlayer, writing the title and arrow
        // states onto it.
        sampleVideo.setResTitle(mResTitle);
        sampleVideo.changeBtnIcState(canGoBack, canGoForward);
        sampleVideo.onClickVideoControl = onClickVideoControl;
        return sampleVideo;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // Runs when leaving fullscreen; the passed player is the fullscreen copy, and its state is
        // pulled back here after the base call.
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        SdVideoPlayer sampleVideo = (SdVideoPlayer) gsyVideoPlayer;
        if (sampleVideo != null) {
            // Ends the copy's pending auto-stop and its timer thread, since the copy is no longer
            // used.
            sampleVideo.cancelTimer();
            sampleVideo.mTimer.cancel();
            // Takes back the shared helper and the cover state, so isProjecting on this instance
            // stays correct.
            projectionHelper = sampleVideo.projectionHelper;
            screeningCover.setVisibility(sampleVideo.screeningCover.getVisibility());
            tvScreenState.setText(sampleVideo.tvScreenState.getText());
            tvScreenDevice.setText(sampleVideo.tvScreenDevice.getText());

            float speed = sampleVideo.getLastSpeed();
            btnSpeed1.setBackground(speed == 1 ? selectDrawable : null);
            btnSpeed2.setBackground(speed == 1.25 ? selectDrawable : null);
            btnSpeed3.setBackground(speed == 1.5 ? selectDrawable : null);
            btnSpeed4.setBackground(speed == 2 ? selectDrawable : null);
            btnSpeed1.setTextColor(speed == 1 ? 0xfffeda3e : Color.WHITE);
            btnSpeed2.setTextColor(speed == 1.25 ? 0xfffeda3e : Color.WHITE);
            btnSpeed3.setTextColor(speed == 1.5 ? 0xfffeda3e : Color.WHITE);
            btnSpeed4.setTextColor(speed == 2 ? 0xfffeda3e : Color.WHITE);

            showResControl = sampleVideo.showResControl;
            // The inline player always hides res_control with GONE; showResControl only decides
            // its visibility in fullscreen.
            findViewById(R.id.res_control).setVisibility(View.GONE);
            setResTitle(sampleVideo.mResTitle);
            changeBtnIcState(sampleVideo.canGoBack, sampleVideo.canGoForward);
            onClickVideoControl = sampleVideo.onClickVideoControl;
        }
    }
}
