/*
 * Sniffs playable video streams from several candidate source pages and plays the best one found,
 * with optional casting to a remote screen. The launcher passes a list of VideoUrl entries. Each
 * entry becomes one VideoResourceFragment in a ViewPager, tagged "video_N". A delayed handler
 * message walks the pager page by page so every fragment starts loading. URLs the fragments report
 * back through interceptUrl are filtered, de-duplicated, counted per source in foundCount, and
 * handed through the handler to VideoPlayPresenter, which picks what to play and calls back here
 * to update the title, optimal badge and navigation icons.
 */
package com.belnenex.browser.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.activity.ViewPagerActivity;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.utils.UMengUtils;
import com.base.views.dialog.SimpleViewDelegate;
import com.common.dialog.CommonDialogFragment;
import com.media.MediaUtils;
import com.media.video.VideoUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.browser.InterceptUrlListener;
import com.belnenex.browser.fragment.VideoResourceFragment;
import com.belnenex.browser.media.ProjectionScreenHelper;
import com.belnenex.browser.media.SdVideoPlayer;
import com.belnenex.browser.media.VideoUrl;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.browser.ui.FragmentParentInterface;
import com.belnenex.browser.utils.ClipboardHelper;
import com.belnenex.browser.utils.Utils;
import com.belnenex.video.VideoOperatingDelegate;
import com.belnenex.video.VideoPlayPresenter;
import com.belnenex.video.VideoPlayerHelper;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class VideoResourceActivity2 extends ViewPagerActivity implements InterceptUrlListener ,
        FragmentParentInterface, VideoOperatingDelegate {


    private final String TAG = "嗅探视频播放";

    /**
     * What value of the handler message that forwards a sniffed URL to the presenter; kept apart
     * from what value 1, which drives the pager walk.
     */
    final int MSG_FIND_VIDEO_URL = 10;

    /**
     * 视频播放地址
     */
    private ArrayList<VideoUrl> videoUrls = new ArrayList<>();

    /**
     * Every media URL already accepted, shared by all tabs; a URL whose add returns false is
     * ignored, so each one reaches the presenter only once. Wrapped as synchronized so concurrent
     * adds are guarded.
     */
    private Set<String> m3u8Urls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Host names, URL prefixes or "*" wildcard patterns that mark a source as optimal; null when
     * the launcher passed none.
     */
    private ArrayList<String> mOptimals;

    private String mOriginalUrl;

    private OrientationUtils orientationUtils;

    private SdVideoPlayer videoPlayer;

    private VideoPlayerHelper videoPlayerHelper;

    /**
     * 资源加载动画
     */
    private View loadView;

    private TextView tvTitle;

    private ImageView ivScreening;

    /**
     * 投屏遮罩（连接中、投放中、投屏失败）
     */
    private View screeningCover;

    /**
     * 投屏按钮 外层view
     */
    private View viewScreening;
    private TextView tvScreenState;

    /**
     * 退出投射按钮
     */
    private TextView btnExitScreening;

    /**
     * 切换设备按钮
     */
    private TextView btnChangeDevice;

    private ImageView ivRefresh;

    private TextView txtHightSpeed;

    private long mStartTime;

    private TextView tvScreenDevice;//当前投测的设备名称

    Drawable icBackwardNormal;
    Drawable icBackwardDisable;
    Drawable icNextNormal;
    Drawable icNextDisable;

    boolean isDestroy = false;

    private ImageView icBackward;
    private ImageView icNext;

    /**
     * 播放调度策略
     */
    private VideoPlayPresenter playPresenter;

    /**
     * Count of accepted media URLs per source, indexed like videoUrls; a zero entry means that
     * source yielded nothing and is reported on back press.
     */
    private int[] foundCount;


    public static void start(Context context, ArrayList<VideoUrl> url, String originalUrl) {
        start(context, url, originalUrl, null);
    }

    /**
     * Does nothing for a null or empty list, so the activity always starts with at least one
     * source. The optimal list is only put in the intent when non-empty, which is why mOptimals
     * can be null.
     */
    public static void start(Context context, ArrayList<VideoUrl> url, String originalUrl, ArrayList<String> Optimals) {
        if (url == null || url.size() == 0) {
            return;
        }
        Intent starter = new Intent(context, VideoResourceActivity2.class);
        starter.putExtra("original", originalUrl);
        starter.putParcelableArrayListExtra("urls", url);
        if (Optimals != null && Optimals.size() > 0) {
            starter.putStringArrayListExtra("optimal", Optimals);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroy = false;

        setContentView(R.layout.activity_video_resource2);

        MediaUtils.setPlayManager();

        icBackward = findViewById(R.id.ic_backward);
        icNext = findViewById(R.id.ic_next);
        loadView = findViewById(R.id.res_loading);
        tvTitle = findViewById(R.id.sd_title);
        txtHightSpeed = findViewById(R.id.txt_hight_speed);
        videoPlayer = findViewById(R.id.video_player);
        ivRefresh = findViewById(R.id.refresh);

        viewScreening = findViewById(R.id.screening);
        ivScreening = (ImageView) findViewById(R.id.ic_screening);
        screeningCover = findViewById(R.id.screening_cover);
        tvScreenDevice = findViewById(R.id.tv_device);
        tvScreenState = (TextView) findViewById(R.id.tv_screening_state);
        btnExitScreening = (TextView) findViewById(R.id.btn_exit_screening);
        btnChangeDevice = (TextView) findViewById(R.id.btn_change_device);

        // Start of sniffing, used by onBackPressed to measure how long the user waited.
        mStartTime = System.currentTimeMillis();

        mOriginalUrl = getIntent().getStringExtra("original");
        mOptimals = getIntent().getStringArrayListExtra("optimal");

        boolean isYouKuTest = false;
        if (!BuildConfig.isRelease && isYouKuTest) {
            ArrayList<VideoUrl> temp = getIntent().getParcelableArrayListExtra("urls");
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i).getVideoResUrl().contains("pl-ali.youku")) {
                    videoUrls.add(temp.get(i));
                }
            }
        } else {
            videoUrls = getIntent().getParcelableArrayListExtra("urls");
        }

        if (BuildConfig.isDebug) {
            txtHightSpeed.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardHelper.copy(mContext, txtHightSpeed.getText().toString());
                    return true;
                }
            });
        }
        // Must follow the assignment of videoUrls so the counter array has one slot per source.
        foundCount = new int[videoUrls.size()];

        findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBackward();
            }
        });
        findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playForward();
            }
        });

        resolveNormalVideoUI();
        //关闭旋转
        orientationUtils = new OrientationUtils(this, videoPlayer);
        orientationUtils.setEnable(false);

        videoPlayerHelper = new VideoPlayerHelper(this, videoPlayer);
        // The presenter receives this activity as its VideoOperatingDelegate and calls back into
        // setTopTitle, setOptimal, setVideoSize, onResourceChange and screenEnable.
        playPresenter = new VideoPlayPresenter(this, videoPlayerHelper, mOptimals);

        icBackwardNormal = ResourceUtil.getDrawable(mContext, R.drawable.video_backward_icon, Color.WHITE);
        // Disabled arrow icons use 0x66ffffff, white at about 40% alpha; changeBtnIcState swaps
        // between these and the opaque white ones.
        icBackwardDisable = ResourceUtil.getDrawable(mContext, R.drawable.video_backward_icon, 0x66ffffff);
        icNextNormal = ResourceUtil.getDrawable(mContext, R.drawable.video_forward_icon, Color.WHITE);
        icNextDisable = ResourceUtil.getDrawable(mContext, R.drawable.video_forward_icon, 0x66ffffff);


        findViewById(R.id.back_press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTopTitle(String str) {
        tvTitle.setText(str);
    }

    @Override
    public void setOptimal(boolean isOptimal) {
        txtHightSpeed.setVisibility(isOptimal ? View.VISIBLE : View.GONE);

        // Debug builds always show the badge and use its colour instead: accent colour for
        // optimal, white otherwise.
        if (BuildConfig.isDebug) {
            txtHightSpeed.setVisibility(View.VISIBLE);
            txtHightSpeed.setTextColor(isOptimal ? ResourceUtil.getColorAccent(mContext) : Color.WHITE);
        }

    }

    @Override
    public void setVideoSize(int size) {
        // The previous/next bar is shown once more than one video is known and is never hidden
        // again here.
        if (size > 1) {
            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        }
        changeBtnIcState();
    }

    @Override
    public void onVideoPrepared(String title) {
    }

    @Override
    public void onResourceChange(String resource, String title, boolean isOptimal) {
        // Hides the loading animation because a resource is now playing. In debug builds the badge
        // text becomes the resource URL, which the long-press listener from onCreate copies to the
        // clipboard.
        loadView.setVisibility(View.GONE);
        tvTitle.setText(title);
        txtHightSpeed.setVisibility(isOptimal ? View.VISIBLE : View.GONE);
        if (BuildConfig.isDebug) {
            txtHightSpeed.setVisibility(View.VISIBLE);
            txtHightSpeed.setText(resource);
            txtHightSpeed.setTextColor(isOptimal ? ResourceUtil.getColorAccent(mContext) : Color.WHITE);
        }
        changeBtnIcState();
    }

    @Override
    public void screenEnable(boolean isEnable) {
        viewScreening.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(String videoUrl, Object... objects) {
    }

    @Override
    public Context getCurContext() {
        return this;
    }

    /**
     * Greys out an arrow when the presenter reports there is nothing before or after the current
     * video; called after every resource change and size change.
     */
    void changeBtnIcState() {
        //设置按钮状态
        if (!playPresenter.canGoBack()) {
            icBackward.setImageDrawable(icBackwardDisable);
        } else {
            icBackward.setImageDrawable(icBackwardNormal);
        }
        if (!playPresenter.canGoForward()) {
            icNext.setImageDrawable(icNextDisable);
        } else {
            icNext.setImageDrawable(icNextNormal);
        }
    }

    void playBackward() {
        playPresenter.playPreVideo();
    }

    void playForward() {
        playPresenter.playNextVideo();
    }

    @Override
    public String getFragmentTag(Fragment fragment) {
        // Recovers the tag from the fragment's position, so the fragment at index 0 gets
        // "video_1"; interceptUrl turns that back into index 0. An unknown fragment gets a
        // time-based tag that interceptUrl still passes through its "video_" check.
        List<Fragment> fragmentList = getFragmentList();
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                Fragment f = fragmentList.get(i);
                if (f.equals(fragment)) {
                    return "video_" + (i + 1);
                }
            }
        }
        return "unknow_" + System.currentTimeMillis();
    }


    void sendFindVideo(String url, String m3u8, boolean isOptimal) {
        // Drops any pending find message first so only the latest URL is delivered. arg1 carries
        // isOptimal as 1 or 0 and obj holds {source page URL, media URL}.
        handler.removeMessages(MSG_FIND_VIDEO_URL);
        handler.sendMessage(handler.obtainMessage(MSG_FIND_VIDEO_URL, isOptimal ? 1 : 0, 0, new String[]{url, m3u8}));
    }


    private void resolveNormalVideoUI() {
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        playPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        playPresenter.onResume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the cast cover is visible, back asks to stop casting instead of leaving.
        if (screeningCover.getVisibility() == View.VISIBLE) {
            exitProjection();
            return;
        }
        // The presenter may consume back itself; then no statistics are recorded and the activity
        // stays.
        if (playPresenter.onBack()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - mStartTime >= 10000) {
            // Whole 10-second blocks elapsed, e.g. 25,000 ms gives times = 2 and reports 20
            // seconds for every source that found nothing.
            int times = (int) (currentTime - mStartTime) / 10000;
            //返回后10秒还在加载，判断为当前资源未能获取到视频
            recordVideoNotFound(times * 10);
            MyApplication.getInstances(this).getAppStatistics()
                    .recordAnalysisVideoTimeout(mContext, foundCount, videoUrls, currentTime - mStartTime);
        }
        // Runs on every exit path that reaches here, whether or not the timeout branch ran.
        playPresenter.recordErrResource(mOriginalUrl);
        super.onBackPressed();
    }


    void recordVideoNotFound(int timeOutSec) {
        // Index i of foundCount matches index i of videoUrls, so only sources with zero hits are
        // reported, each with its host.
        for (int i = 0; i < foundCount.length; i++) {
            if (foundCount[i] == 0) {
                String resourceUrl = videoUrls.get(i).getVideoResUrl();
                String host = Utils.getHost(resourceUrl);
                UMengUtils.videoResourceNotFound(mContext, mOriginalUrl, resourceUrl, host, timeOutSec);
            }
        }
    }


    @Override
    protected void destoryViewPager() {

        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Each video fragment gets doDestroy before the base class tears down the pager.
                if (VideoResourceFragment.class.isInstance(list.get(i))) {
                    ((VideoResourceFragment) list.get(i)).doDestroy();
                }
            }
        }
        super.destoryViewPager();
    }

    @Override
    protected ViewPager findViewPager() {
        return (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> list = new ArrayList<>(videoUrls.size());
        for (int i = 0; i < videoUrls.size(); i++) {
            DebugLog.i(TAG, "视频资源:" + i + " = " + videoUrls.get(i).getVideoResUrl());
            list.add(VideoResourceFragment.newInstance(videoUrls.get(i).getVideoResUrl()));
        }
        return list;
    }

    @Override
    protected List<CharSequence> createTitles() {
        List<CharSequence> titles = new ArrayList<>(videoUrls.size());
        for (int i = 0; i < videoUrls.size(); i++) {
            titles.add("video_" + (i + 1));
        }
        return titles;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SvgUtils.setImageSvgDrawable(mContext, ivRefresh, R.raw.icon_overload, Color.rgb(57, 62, 67), Color.WHITE,
                SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        SvgUtils.setImageSvgDrawable(mContext, (ImageView) findViewById(R.id.ic_back), R.raw.icon_back, Color.rgb(57, 62, 67), Color.WHITE,
                SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        SvgUtils.setImageSvgDrawable(mContext, ivScreening, R.raw.icon_screening, 0, 0,
                SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));


        // Keeps every source page alive off screen so pages already visited keep loading while the
        // pager moves on.
        findViewPager().setOffscreenPageLimit(videoUrls.size());
        // Starts the page walk after 600 ms; the handler continues it every 500 ms.
        handler.sendEmptyMessageDelayed(1, 600);


        projectionHelper = new ProjectionScreenHelper(mContext);
        findViewById(R.id.screening_buttons).setBackground(new RoundDrawable(Color.WHITE, 0x26ffffff));

        viewScreening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts whatever URL the presenter is currently playing; the same URL is used when
                // switching device.
                projectionHelper.projection(mContext, playPresenter.getCurrUrl());
            }
        });
        btnExitScreening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitProjection();
            }
        });
        btnChangeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectionHelper.changeDevice(mContext, playPresenter.getCurrUrl());
            }
        });

        projectionHelper.setEventListener(new ProjectionScreenHelper.ProjectionEventListener() {
            @Override
            public void onStop() {

            }

            @Override
            public void onPlay() {
                tvScreenState.setText("投放中");
            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onMuteStatusChanged(boolean isMute) {

            }

            @Override
            public void onVolumeChanged(int volume) {

            }

            @Override
            public void onReadyPlay(Device device) {
                // A device is ready: local playback is paused and the cover shows the connecting
                // state and the device's friendly name. onPlay and onPlayerError only change the
                // state text; the other events are ignored.
                playPresenter.onPause();
                screeningCover.setVisibility(View.VISIBLE);
                tvScreenState.setText("连接中");
                tvScreenDevice.setText(device.getDetails().getFriendlyName());
            }

            @Override
            public void onTimelineChanged(PositionInfo info) {

            }

            @Override
            public void onSeekCompleted() {

            }

            @Override
            public void onGetMediaInfo(MediaInfo mediaInfo) {

            }

            @Override
            public void onPlayerError() {
                tvScreenState.setText("投屏失败");
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playPresenter.onConfigurationChanged(newConfig);
    }

    private ProjectionScreenHelper projectionHelper;


    @Override
    protected void onDestroy() {
        DebugLog.i(TAG,"退出播放耗时 destroy");
        PrefStorage.putFloat(this, "video_speed", 1.0f);
        // The flag makes the release steps run at most once. projectionHelper is created in
        // onPostCreate, so this path relies on that having run.
        if (!isDestroy) {
            isDestroy = true;
            playPresenter.onDestroy();
            projectionHelper.destroy(this);

            if (orientationUtils != null)
                orientationUtils.releaseListener();
            destoryViewPager();
        }
        super.onDestroy();
        // Clears pending page-walk and find messages so none reach the presenter after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    void exitProjection() {
        CommonDialogFragment dialog = new CommonDialogFragment.Builder()
                .setLayout(R.layout.dlg_simple)
                .setTransparentBackground()
                .setTitle("退出投屏")
                .setMessage("确定退出投屏?")
                .setPositiveText("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button stops remote playback and hides the cover;
                        // cancel leaves casting running.
                        projectionHelper.stopPlay();
                        screeningCover.setVisibility(View.GONE);
                    }
                })
                .setNegativeText("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setViewDelegate(new SimpleViewDelegate())
                .create();
        showMyDialogFragment(dialog, "exit_projection");
    }

    String getRealUrl(String url) {
        String videoUrl = url;
        try {
            videoUrl = URLDecoder.decode(url, "utf-8");
            if (videoUrl.lastIndexOf("http://") > 0 || videoUrl.lastIndexOf("https://") > 0) {
                if (videoUrl.lastIndexOf("http://") > 0) {
                    videoUrl = videoUrl.substring(videoUrl.lastIndexOf("http://"));
                    DebugLog.i(TAG, "aaa url contain m3u8 url: " + videoUrl);
                } else if (videoUrl.lastIndexOf("https://") > 0) {
                    videoUrl = videoUrl.substring(videoUrl.lastIndexOf("https://"));
                    DebugLog.i(TAG, "bbb url contain m3u8 url: " + videoUrl);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoUrl;
    }

    @Override
    public boolean interceptUrl(String tab, String m3u8url, boolean isLoadResUrl) {
        if (tab != null && tab.startsWith("video_")) {
            // A loose check gates the debug log; the stricter "/m3u8", ".m3u8" or ".mp4" test
            // below decides acceptance.
            if (m3u8url.contains("m3u8") || m3u8url.contains("mp4")) {
                try {
                    DebugLog.i(TAG, "哈哈，发现m3u8 mp4 链接 tag:" + tab + "; url：" + URLDecoder.decode(m3u8url, "utf-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if ((m3u8url.contains("/m3u8") || m3u8url.contains(".m3u8") || m3u8url.contains(".mp4"))
                        && m3u8Urls.add(m3u8url)) {

                    // The resolved URL is used for type detection and optimal matching, while the
                    // raw m3u8url is what gets sent on.
                    String realUrl = Utils.getRealUrl(m3u8url);

                    String type = VideoUtils.getContentType(realUrl);
                    DebugLog.i(TAG, "(Check Support)Find media url: " + type + " " + realUrl);

                    boolean isSupport = VideoUtils.isSdPlayerSupport(type);
                    boolean isOptimal = false;


                    if (isSupport) {
                        if (mOptimals != null) {
                            for (int i = 0; i < mOptimals.size(); i++) {
                                String tem = mOptimals.get(i);
                                // Entries containing "*" are wildcard patterns; others count as a
                                // match when they equal the host or prefix the raw URL. The loop
                                // stops at the first match, so order in the list does not change
                                // the result.
                                if (tem.contains("*")) {
                                    isOptimal = VideoUtils.matchUrl(mOptimals.get(i), realUrl);
                                } else {
                                    String host = Utils.getHost(realUrl);
                                    isOptimal = host.equals(tem) || m3u8url.startsWith(tem);
                                }
                                if (isOptimal)
                                    break;
                            }
                        }
                        DebugLog.i(TAG, "(Check Support)  Support  ");
                        if (tab.contains("video_")) {
                            // "video_3" gives index 2, which selects both the counter slot and the
                            // source page URL sent with the media URL.
                            int index = Integer.valueOf(tab.replace("video_", "")) - 1;
                            foundCount[index]++;
                            VideoUrl resUrl = videoUrls.get(index);
                            sendFindVideo(resUrl.getVideoResUrl(), m3u8url, isOptimal);
                        }
                    } else {
                        DebugLog.i(TAG, "(Check Support) Not Support ");
                    }
                }
            }
            // Always returns false, whether or not the URL was used.
            return false;
        }
        return false;
    }



    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FIND_VIDEO_URL) {
                // Removes any duplicate find message queued meanwhile. The media URL is
                // URL-decoded and unwrapped by getRealUrl before the presenter sees it.
                removeMessages(MSG_FIND_VIDEO_URL);
                String[] s = (String[]) msg.obj;
                String m3u8url = getRealUrl(s[1]);
                int isOptimal = msg.arg1;
                playPresenter.findVideo(s[0], m3u8url, isOptimal);

            } else if (msg.what == 1) {
                // 依次切换到下一个页面，逐个加载资源
                handler.removeMessages(1);
                ViewPager vp = findViewPager();
                int currIndex = vp.getCurrentItem();
                // Moves forward one page per message and reschedules only while another page
                // remains. With 4 pages starting at 0 it moves to 1, 2 and 3, then stops.
                if (currIndex < vp.getAdapter().getCount() - 1) {
                    vp.setCurrentItem(vp.getCurrentItem() + 1, false);
                    currIndex++;
                    if (currIndex < vp.getAdapter().getCount() - 1)
                        handler.sendEmptyMessageDelayed(1, 500);
                }
            }

        }
    };



}
