// Stand-in for GSYVideoPlayer's base player view (com.shuyu.gsyvideoplayer.video.base): small working view on FrameLayout (state, controls, progress, window full screen), only the members this project calls.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotSaveListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Inflates {@link #getLayoutId()} and finds its parts by id name: surface_container, start, back,
 * title, fullscreen, layout_top, layout_bottom, loading, lock_screen, progress, current, total
 * (each may be missing). The view that started playing owns the shared GSYVideoManager and gets
 * its events. Window full screen puts a second instance of the same class (constructor
 * (Context, Boolean)) over the activity's content and hands it the player. Swipe gestures are
 * not reproduced.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** Id of the window full screen player in the activity's content. */
    public static final int FULLSCREEN_ID = 0x0e5a0001;

    private static final int PROGRESS_INTERVAL = 1000;

    protected Context mContext;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mIfCurrentIsFullscreen = false;
    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle = "";
    protected float mSpeed = 1f;
    protected boolean mSoundTouch;
    protected boolean mStartAfterPrepared = true;
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected boolean mPauseBeforePrepared;
    protected int mDismissControlTime = 2500;
    protected VideoAllCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;

    protected View mStartButton;
    protected View mLoadingProgressBar;
    protected ViewGroup mTextureViewContainer;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected TextView mTitleTextView;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;
    protected SeekBar mProgressBar;

    /** On the full screen instance: the player it covers. */
    private GSYBaseVideoPlayer mSmallPlayer;
    private boolean mHideActionBar;
    private boolean mHideStatusBar;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable dismissControlTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR
                    && mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
                hideAllWidget();
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                int position = (int) getGSYVideoManager().getCurrentPosition();
                int duration = getDuration();
                int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
                setProgressAndTime(progress, duration > 0 ? 100 : 0, position, duration);
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void initInflate(Context context) {
        View.inflate(context, getLayoutId(), this);
    }

    protected void init(Context context) {
        mContext = context;
        initInflate(mContext);
        mTextureViewContainer = findByName("surface_container");
        mStartButton = findByName("start");
        mBackButton = findByName("back");
        mTitleTextView = findByName("title");
        mFullscreenButton = findByName("fullscreen");
        mTopContainer = findByName("layout_top");
        mBottomContainer = findByName("layout_bottom");
        mLoadingProgressBar = findByName("loading");
        mLockScreen = findByName("lock_screen");
        mProgressBar = findByName("progress");
        mCurrentTimeTextView = findByName("current");
        mTotalTimeTextView = findByName("total");

        if (mTextureViewContainer != null) {
            mTextureViewContainer.setBackgroundColor(Color.BLACK);
            mTextureViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUiToggle();
                }
            });
        }
        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mLockScreen != null) {
            mLockScreen.setVisibility(GONE);
            mLockScreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE || mCurrentState == CURRENT_STATE_ERROR) {
                        return;
                    }
                    mLockCurScreen = !mLockCurScreen;
                    mLockScreen.setSelected(mLockCurScreen);
                    if (mLockCurScreen) hideAllWidget();
                    if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
                }
            });
        }
        if (mProgressBar != null) {
            mProgressBar.setMax(100);
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    cancelDismissControlViewTimer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (isCurrentMediaListener() && isInPlayingState()) {
                        getGSYVideoManager().seekTo((long) seekBar.getProgress() * getDuration() / 100);
                    }
                    startDismissControlViewTimer();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    // region setup and state

    /** Sets the url and title to play next; the player is back to normal. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // cacheWithPlay is ignored in this stub, whereas in the library a true value makes
        // playback go through its local caching proxy.
        mOriginUrl = url;
        mUrl = url;
        mTitle = title == null ? "" : title;
        if (mTitleTextView != null) mTitleTextView.setText(mTitle);
        if (mCurrentState != CURRENT_STATE_NORMAL) setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    protected boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                resetProgressAndTime();
                changeUiToPreparing();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlaying();
                mHandler.removeCallbacks(progressTask);
                mHandler.post(progressTask);
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPlaying();
                break;
            default:
                mHandler.removeCallbacks(progressTask);
                cancelDismissControlViewTimer();
                changeUiToIdle();
                break;
        }
        updateStartImage();
    }

    protected void changeUiToPreparing() {
        showAllWidget();
    }

    protected void changeUiToPlaying() {
    }

    protected void changeUiToIdle() {
        showAllWidget();
    }

    protected void updateStartImage() {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    protected void showAllWidget() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        if (!mLockCurScreen) setViewShowState(mLockScreen, GONE);
    }

    protected void onClickUiToggle() {
        if (mLockCurScreen) {
            setViewShowState(mLockScreen, mLockScreen != null && mLockScreen.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
            hideAllWidget();
        } else {
            showAllWidget();
            startDismissControlViewTimer();
        }
    }

    protected void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        mHandler.postDelayed(dismissControlTask, mDismissControlTime);
    }

    protected void cancelDismissControlViewTimer() {
        mHandler.removeCallbacks(dismissControlTask);
    }

    protected void resetProgressAndTime() {
        setProgressAndTime(0, 0, 0, 0);
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(stringForTime(currentTime));
        if (mTotalTimeTextView != null) mTotalTimeTextView.setText(stringForTime(totalTime));
    }

    static String stringForTime(int ms) {
        int total = ms / 1000;
        int hours = total / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, total / 60 % 60, total % 60);
        }
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }
    // endregion

    // region playing

    public void startPlayLogic() {
        prepareVideo();
        startDismissControlViewTimer();
    }

    protected void prepareVideo() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        GSYMediaPlayerListener owner = getGSYVideoManager().listener();
        if (owner != null && owner != this) {
            owner.onCompletion();
        }
        mPauseBeforePrepared = false;
        getGSYVideoManager().setListener(this);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        }
        getGSYVideoManager().prepare(mUrl, mTitle, mSpeed, mSoundTouch);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        if (mStartAfterPrepared && !mPauseBeforePrepared) {
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** The start button: play, pause or resume by the state. */
    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                prepareVideo();
                break;
            case CURRENT_STATE_PLAYING:
                getGSYVideoManager().pause();
                setStateAndUi(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                    mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
                }
                getGSYVideoManager().start();
                setStateAndUi(CURRENT_STATE_PLAYING);
                break;
            default:
                break;
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        }
        if (isCurrentMediaListener() && getGSYVideoManager().isPlaying()) {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE && isCurrentMediaListener()) {
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        mSpeed = speed;
        mSoundTouch = soundTouch;
        if (isCurrentMediaListener()) {
            getGSYVideoManager().setSpeedPlaying(speed, soundTouch);
        }
    }

    /** Releases the shared player when this view owns it. */
    public void release() {
        if (isCurrentMediaListener()) {
            releaseVideos();
        }
    }

    protected void releaseVideos() {
        GSYVideoManager.releaseAllVideos();
    }

    public int getDuration() {
        return (int) getGSYVideoManager().getDuration();
    }

    public long getNetSpeed() {
        return getGSYVideoManager().getNetSpeed();
    }

    public int getCurrentVideoWidth() {
        return getGSYVideoManager().getCurrentVideoWidth();
    }

    public int getCurrentVideoHeight() {
        return getGSYVideoManager().getCurrentVideoHeight();
    }

    /** The current frame (the stand-in player renders black frames); nothing before a video opens. */
    public void taskShotPic(GSYVideoShotListener listener) {
        int width = getCurrentVideoWidth();
        int height = getCurrentVideoHeight();
        if (listener == null || width <= 0 || height <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        listener.getBitmap(bitmap);
    }

    /** Saves the current frame as PNG into file. */
    public void saveFrame(final File file, final GSYVideoShotSaveListener listener) {
        taskShotPic(new GSYVideoShotListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                boolean ok;
                try (OutputStream out = new FileOutputStream(file)) {
                    ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    ok = false;
                }
                if (listener != null) listener.result(ok, file);
            }
        });
    }
    // endregion

    // region views

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    // endregion

    // region window full screen

    static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static ViewGroup contentView(Context context) {
        Activity activity = scanForActivity(context);
        return activity == null ? null : (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
    }

    /** The window full screen player over this view's activity, or null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        ViewGroup vp = contentView(getContext());
        View full = vp == null ? null : vp.findViewById(FULLSCREEN_ID);
        return full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null;
    }

    /** The player the user sees: the window full screen one while it is shown. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    /**
     * Covers the activity's content with a new instance of this class that takes over playing.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = scanForActivity(context);
        ViewGroup vp = contentView(context);
        if (activity == null || vp == null) return null;
        View old = vp.findViewById(FULLSCREEN_ID);
        if (old != null) vp.removeView(old);
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(mContext, true);
        } catch (Exception e) {
            throw new IllegalStateException("full screen player needs a public (Context, Boolean) constructor", e);
        }
        setBars(activity, actionBar, statusBar, true);
        full.setId(FULLSCREEN_ID);
        full.mSmallPlayer = this;
        full.mHideActionBar = actionBar;
        full.mHideStatusBar = statusBar;
        vp.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cloneParams(this, full);
        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFullscreenLayout();
            }
        };
        if (full.mFullscreenButton != null) full.mFullscreenButton.setOnClickListener(back);
        if (full.mBackButton != null) full.mBackButton.setOnClickListener(back);
        if (isCurrentMediaListener()) {
            getGSYVideoManager().setListener(full);
        }
        mHandler.removeCallbacks(progressTask);
        cancelDismissControlViewTimer();
        full.setStateAndUi(mCurrentState);
        full.startDismissControlViewTimer();
        return full;
    }

    /** Removes the window full screen player and takes its state and the player back. */
    protected void clearFullscreenLayout() {
        ViewGroup vp = contentView(getContext());
        View oldF = vp == null ? null : vp.findViewById(FULLSCREEN_ID);
        GSYVideoPlayer full = oldF instanceof GSYVideoPlayer ? (GSYVideoPlayer) oldF : null;
        if (oldF != null) {
            vp.removeView(oldF);
            GSYBaseVideoPlayer f = (GSYBaseVideoPlayer) oldF;
            setBars(scanForActivity(getContext()), f.mHideActionBar, f.mHideStatusBar, false);
        }
        resolveNormalVideoShow(oldF, vp, full);
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (gsyVideoPlayer != null) {
            GSYBaseVideoPlayer full = gsyVideoPlayer;
            full.mHandler.removeCallbacks(full.progressTask);
            full.cancelDismissControlViewTimer();
            cloneParams(full, this);
            mCurrentState = full.mCurrentState;
            if (getGSYVideoManager().listener() == full) {
                getGSYVideoManager().setListener(this);
            }
        }
        setStateAndUi(mCurrentState);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
        }
    }

    private static void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mOriginUrl = from.mOriginUrl;
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mSpeed = from.mSpeed;
        to.mSoundTouch = from.mSoundTouch;
        to.mStartAfterPrepared = from.mStartAfterPrepared;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mDismissControlTime = from.mDismissControlTime;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mLockClickListener = from.mLockClickListener;
        to.mCurrentState = from.mCurrentState;
        if (to.mTitleTextView != null) to.mTitleTextView.setText(to.mTitle);
    }

    private static void setBars(Activity activity, boolean actionBar, boolean statusBar, boolean hide) {
        if (activity == null) return;
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                if (hide) bar.hide();
                else bar.show();
            }
        }
        if (statusBar) {
            if (hide) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Leaves the window full screen player of the context's activity; false when there is none. */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup vp = contentView(context);
        View full = vp == null ? null : vp.findViewById(FULLSCREEN_ID);
        if (!(full instanceof GSYBaseVideoPlayer)) return false;
        GSYBaseVideoPlayer small = ((GSYBaseVideoPlayer) full).mSmallPlayer;
        if (small != null) {
            small.clearFullscreenLayout();
        } else {
            vp.removeView(full);
        }
        return true;
    }

    /** Landscape opens the window full screen player, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isIfCurrentIsFullscreen()) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else {
            if (isIfCurrentIsFullscreen()) {
                backFromWindowFull(activity);
            }
            if (orientationUtils != null) {
                orientationUtils.setEnable(true);
            }
        }
    }
    // endregion

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(dismissControlTask);
    }
}
