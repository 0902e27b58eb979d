/*
 * Hosts a debug-build player screen that loads each candidate video page in its own ViewPager
 * fragment, watches the URLs those pages request, and hands playable media URLs to a
 * VideoPlayPresenter. Fragments are tagged "video_N" by position, and interceptUrl parses that tag
 * back to index N-1 in videoUrls and foundCount. A detected URL is posted through the handler,
 * decoded with getRealUrl, and passed to playPresenter.findVideo. The presenter calls back through
 * the VideoOperatingDelegate methods to update the title, the optimal label and the prev/next
 * icons. On back, resources that produced no URL are reported as not found.
 */
package com.belnenex.browser.activity;

import android.content.Context;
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
import com.media.MediaUtils;
import com.media.video.VideoUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.browser.InterceptUrlListener;
import com.belnenex.browser.fragment.VideoResourceFragment;
import com.belnenex.browser.media.SdVideoPlayer;
import com.belnenex.browser.media.VideoUrl;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.browser.ui.FragmentParentInterface;
import com.belnenex.browser.utils.ClipboardHelper;
import com.belnenex.browser.utils.Utils;
import com.belnenex.video.VideoOperatingDelegate;
import com.belnenex.video.VideoPlayPresenter;
import com.belnenex.video.VideoPlayerHelper;
import com.belnenex.video.VideoSniffingActivity;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class VideoResourceActivity extends ViewPagerActivity implements InterceptUrlListener, FragmentParentInterface, VideoOperatingDelegate {

    /**
     * Static, so it keeps its value across launches in the same process; the test branch of
     * onCreate uses it to pick one resource per launch and then advances it.
     */
    public static int testIndex = 0;

    private final String TAG = "嗅探视频播放";

    private TextView tvTitle;
    private TextView txtHightSpeed;
    ImageView ivRefresh;
    /**
     * Optimal-source rules from the "optimal" extra; null when the caller passed none or an empty
     * list. Entries containing "*" are patterns, the rest are hosts or URL prefixes.
     */
    private ArrayList<String> mOptimals;

    public static void start(Context context, ArrayList<VideoUrl> urls, String originalUrl) {
        start(context, urls, originalUrl, null);
    }

    /**
     * A null or empty list starts nothing. Non-debug builds go to VideoSniffingActivity instead,
     * so this activity is only reached in debug builds. The "optimal" extra is added only when the
     * list is non-empty.
     */
    public static void start(Context context, ArrayList<VideoUrl> urls, String originalUrl, ArrayList<String> Optimals) {
        if (urls == null || urls.size() == 0) return;

        if (!BuildConfig.isDebug) {
            VideoSniffingActivity.start(context, urls, originalUrl, Optimals);
            return;
        }

        Intent starter = new Intent(context, VideoResourceActivity.class);
        starter.putExtra("original", originalUrl);
        starter.putParcelableArrayListExtra("urls", urls);
        if (Optimals != null && Optimals.size() > 0) {
            starter.putStringArrayListExtra("optimal", Optimals);
        }
        context.startActivity(starter);
    }

    /**
     * What value for the handler message that carries a detected URL; what 1 is the page-stepping
     * message scheduled from onPostCreate.
     */
    final int MSG_FIND_VIDEO_URL = 10;
    boolean isDestroy = false;
    private VideoPlayerHelper videoPlayerHelper;
    private ImageView icBackward;
    private ImageView icNext;
    Drawable icBackwardNormal;
    Drawable icBackwardDisable;
    Drawable icNextNormal;
    Drawable icNextDisable;
    private SdVideoPlayer videoPlayer;
    private OrientationUtils orientationUtils;
    private VideoPlayPresenter playPresenter;

    private View viewScreening;
    private ImageView ivScreening;
    private View loadView;

    private ArrayList<VideoUrl> videoUrls = new ArrayList<>();
    /**
     * Raw intercepted URLs that have already been checked; add() returning false stops a repeat
     * request from being handled twice. It is a synchronized set so that concurrent interceptUrl
     * calls can share it.
     */
    private Set<String> m3u8Urls = Collections.synchronizedSet(new HashSet<String>());
    private String mOriginalUrl;
    /**
     * Set in onCreate and used in onBackPressed to measure how long the user waited.
     */
    private long mStartTime;
    /**
     * One counter per entry of videoUrls, bumped each time that resource's page yields a supported
     * media URL.
     */
    private int[] foundCount;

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
        ivScreening = findViewById(R.id.ic_screening);

        mStartTime = System.currentTimeMillis();
        mOriginalUrl = getIntent().getStringExtra("original");
        mOptimals = getIntent().getStringArrayListExtra("optimal");

        // 这里做一个 测试，只播放一个视频
        boolean test = false;

        // Because test is false, the whole intent list is used. The other branch keeps only the
        // entry at testIndex and wraps testIndex back to 0 after the last entry; with three URLs,
        // successive launches play index 0, 1, 2, 0.
        if (BuildConfig.isRelease || !test) {
            videoUrls = getIntent().getParcelableArrayListExtra("urls");
        } else {
            ArrayList<VideoUrl> temp = getIntent().getParcelableArrayListExtra("urls");
            for (int i = 0; i < temp.size(); i++) {
                if (i == testIndex) {
                    DebugLog.i(TAG, "好像发现了视频链接 testIndex:" + testIndex);
                    videoUrls.add(temp.get(i));
                }
            }
            testIndex++;
            if (testIndex >= temp.size()) testIndex = 0;
        }

        // In debug builds a long press copies the label text, which onResourceChange sets to the
        // current URL.
        if (BuildConfig.isDebug) {
            txtHightSpeed.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardHelper.copy(mContext, txtHightSpeed.getText().toString());
                    return true;
                }
            });
        }

        // Must come after videoUrls is final, since interceptUrl indexes this array with the same
        // positions.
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
        orientationUtils = new OrientationUtils(this, videoPlayer);
        orientationUtils.setEnable(false);

        // The helper wraps the player view and the presenter drives it, so both need the player
        // found above.
        videoPlayerHelper = new VideoPlayerHelper(this, videoPlayer);
        playPresenter = new VideoPlayPresenter(this, videoPlayerHelper, mOptimals);
        icBackwardNormal = ResourceUtil.getDrawable(mContext, R.drawable.video_backward_icon, Color.WHITE);
        // Dimmed variants use white with 0x66 alpha and are shown when the presenter reports no
        // previous or next resource.
        icBackwardDisable = ResourceUtil.getDrawable(mContext, R.drawable.video_backward_icon, 0x66FFFFFF);
        icNextNormal = ResourceUtil.getDrawable(mContext, R.drawable.video_forward_icon, Color.WHITE);
        icNextDisable = ResourceUtil.getDrawable(mContext, R.drawable.video_forward_icon, 0x66FFFFFF);

        findViewById(R.id.back_press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Debug builds force the player and cover to 250dp high.
        if (BuildConfig.isDebug) {
            findViewById(R.id.my_player).getLayoutParams().height = SizeUtils.dip2px(this, 250);
            findViewById(R.id.my_player).requestLayout();
            findViewById(R.id.cover).getLayoutParams().height = SizeUtils.dip2px(this, 250);
            findViewById(R.id.cover).requestLayout();
        }
    }

    @Override
    public void setTopTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setOptimal(boolean optimal) {
        // Release behaviour shows the label only for optimal sources; debug overrides it to always
        // show and uses the accent colour to mark optimal.
        txtHightSpeed.setVisibility(optimal ? View.VISIBLE : View.GONE);
        if (BuildConfig.isDebug) {
            txtHightSpeed.setVisibility(View.VISIBLE);
            txtHightSpeed.setTextColor(optimal ? ResourceUtil.getColorAccent(mContext) : Color.WHITE);
        }
    }

    // 资源数量
    @Override
    public void setVideoSize(int size) {
        // The prev/next button row is only ever shown here, once more than one resource is known;
        // it is never hidden again.
        if (size > 1) {
            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        }
        changeBtnIcState();
    }

    @Override
    public void onVideoPrepared(String url) {
    }

    @Override
    public void onResourceChange(String url, String title, boolean optimal) {
        // A resource is now selected, so the loading view is hidden. In debug builds the label
        // shows the playing URL.
        loadView.setVisibility(View.GONE);
        tvTitle.setText(title);
        txtHightSpeed.setVisibility(optimal ? View.VISIBLE : View.GONE);
        if (BuildConfig.isDebug) {
            txtHightSpeed.setVisibility(View.VISIBLE);
            txtHightSpeed.setText(url);
            txtHightSpeed.setTextColor(optimal ? ResourceUtil.getColorAccent(mContext) : Color.WHITE);
        }
        changeBtnIcState();
    }

    @Override
    public void screenEnable(boolean enable) {
        viewScreening.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(String url, Object... objects) {

    }

    @Override
    public Context getCurContext() {
        return this;
    }

    /**
     * Called after size or resource changes so the icons match the presenter's current position.
     */
    void changeBtnIcState() {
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

    /**
     * The tag is the fragment's 1-based position, so the third fragment gets "video_3", matching
     * createTitles. A fragment that is not in the list gets an "unknow_" tag, which interceptUrl
     * ignores because it does not start with "video_".
     */
    @Override
    public String getFragmentTag(Fragment fragment) {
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

    /**
     * Created during activity construction with no looper argument, so messages run on the main
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FIND_VIDEO_URL) {
                // Clears any other queued find message so only the one being handled reaches the
                // presenter.
                removeMessages(MSG_FIND_VIDEO_URL);
                String[] urls = (String[]) msg.obj;
                // urls[0] is the resource page URL and urls[1] the raw media URL, as packed by
                // sendFindVideo.
                String videoUrl = getRealUrl(urls[1]);
                int optimal = msg.arg1;
                playPresenter.findVideo(urls[0], videoUrl, optimal);
            } else if (msg.what == 1) {
                VideoResourceActivity.this.handler.removeMessages(1);
                ViewPager viewPager = findViewPager();
                int currIndex = viewPager.getCurrentItem();
                if (currIndex < viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                    currIndex++;
                    if (currIndex < viewPager.getAdapter().getCount() - 1) {
                        VideoResourceActivity.this.handler.sendEmptyMessageDelayed(1, 500);
                    }
                }
            }
        }
    };

    /**
     * Drops any find message not yet handled before posting, so a burst of detections queued
     * before the main thread runs keeps only the latest. arg1 carries optimal as 1 or 0.
     */
    void sendFindVideo(String resource, String url, boolean optimal) {
        handler.removeMessages(MSG_FIND_VIDEO_URL);
        handler.sendMessage(handler.obtainMessage(MSG_FIND_VIDEO_URL,
                optimal ? 1 : 0, 0, new String[]{resource, url}));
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
        // The presenter gets first refusal; if it consumes the back press, nothing is recorded and
        // the activity stays.
        if (playPresenter.onBack()) return;
        long now = System.currentTimeMillis();
        // Only waits of at least 10 seconds are reported, rounded down to whole tens of seconds:
        // 25,300ms gives sec 2 and reports 20.
        if (now - mStartTime >= 10000) {
            int sec = (int) (now - mStartTime) / 10000;
            recordVideoNotFound(sec * 10);
            MyApplication.getInstances(this).getAppStatistics().recordAnalysisVideoTimeout(mContext, foundCount, videoUrls, now - mStartTime);
        }
        playPresenter.recordErrResource(mOriginalUrl);
        super.onBackPressed();
    }

    /**
     * Reports every resource whose counter is still zero, along with its host and the wait time.
     */
    void recordVideoNotFound(int timeOutSec) {
        for (int i = 0; i < foundCount.length; i++) {
            if (foundCount[i] == 0) {
                String resourceUrl = videoUrls.get(i).getVideoResUrl();
                String host = Utils.getHost(resourceUrl);
                UMengUtils.videoResourceNotFound(mContext, mOriginalUrl, resourceUrl, host, timeOutSec);
            }
        }
    }

    /**
     * Each VideoResourceFragment gets doDestroy before the base class tears the pager down.
     */
    @Override
    protected void destoryViewPager() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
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
        // One fragment per resource, in videoUrls order, so fragment position equals resource
        // index.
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
        SvgUtils.setImageSvgDrawable(mContext, ivRefresh, R.raw.icon_overload, Color.rgb(57, 62, 67), Color.WHITE, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        SvgUtils.setImageSvgDrawable(mContext, (ImageView) findViewById(R.id.ic_back), R.raw.icon_back, Color.rgb(57, 62, 67), Color.WHITE, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        SvgUtils.setImageSvgDrawable(mContext, ivScreening, R.raw.icon_screening, 0, 0, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));

        // A limit equal to the resource count lets every page stay alive while the handler steps
        // through them, so all pages can be sniffed at once.
        findViewPager().setOffscreenPageLimit(videoUrls.size());
        // Starts the page-stepping sequence in the handler 600ms after creation.
        handler.sendEmptyMessageDelayed(1, 600);

        findViewById(R.id.screening_buttons).setBackground(new RoundDrawable(Color.WHITE, 0x26FFFFFF));

        viewScreening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPresenter.projection();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playPresenter.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        DebugLog.i(TAG, "退出播放耗时 destroy");
        // Playback speed is reset to 1 whenever this screen is destroyed.
        PrefStorage.putFloat(this, "video_speed", 1F); // 视频播放，速度设置为 1
        // The flag makes the presenter, orientation and pager teardown run only once.
        if (!isDestroy) {
            isDestroy = true;
            playPresenter.onDestroy();
            if (orientationUtils != null) orientationUtils.releaseListener();
            destoryViewPager();
        }
        super.onDestroy();
        // Runs after super.onDestroy so no find or paging message is handled after teardown.
        handler.removeCallbacksAndMessages(null);
    }

    String getRealUrl(String url) {
        String videoUrl = url;
        try {
            videoUrl = URLDecoder.decode(url, "utf-8");
            // 可能有多个m3u8 合并到一起的，需要先找出来 ！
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

    /**
     * URLs already logged by the debug content-type check, so each is probed and logged once.
     */
    List<String> tempVideo = new ArrayList<>();

    @Override
    public boolean interceptUrl(String tag, String url, boolean navigate) {
        String reg = "(\\.m3u8|\\.mp4|\\.flv|\\.avi|\\.rm|\\.rmvb|\\.wmv)";
        Pattern p = Pattern.compile(reg);
        p.matcher(url).find();

        // Debug-only diagnostics: log URLs containing the listed fragment, and log every URL whose
        // content type the player supports, whatever fragment requested it.
        if (BuildConfig.isDebug) {
            String[] test = {
                        "prMAyNYJni34Lumg/index.m3u8",
            };

            for (int i = 0; i < test.length; i++) {
                if (url.contains(test[i])) {
                    DebugLog.i(TAG, "好像发现了视频链接 !!! : " + url);
                }
            }

            try {
                if (!tempVideo.contains(url)) {
                    String ct = VideoUtils.getContentType(url);
                    boolean s = VideoUtils.isSdPlayerSupport(ct);
                    if (s) {
                        tempVideo.add(url);
                        DebugLog.i(TAG, "好像发现了视频链接 contentType:" + ct + "; url：" + URLDecoder.decode(url, "utf-8"));
                    }
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Only requests from the video fragments count; the method returns false on every path, so
        // it never claims a URL.
        if (tag == null || !tag.startsWith("video_")) return false;
        if (url.contains("m3u8") || url.contains("mp4")) {

            try {
                DebugLog.i(TAG, "哈哈，发现m3u8 mp4 链接 tag:" + tag + "; url：" + URLDecoder.decode(url, "utf-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The first sighting of a URL goes on to the content-type probe; repeats stop here.
            if (m3u8Urls.add(url)) {
                String videoUrl = Utils.getRealUrl(url);
                String contentType = VideoUtils.getContentType(videoUrl);
                DebugLog.i(TAG, "(Check Support)Find media url: " + contentType + " " + videoUrl);

                boolean support = VideoUtils.isSdPlayerSupport(contentType);
                boolean optimal = false;

                // Rules are tried in order and the loop stops at the first match, so optimal ends
                // true if any rule matches and false otherwise. Pattern rules are matched against
                // the decoded URL. Plain rules match either the decoded URL's exact host or a
                // prefix of the raw URL.
                if (support) {
                    if (mOptimals != null) {
                        for (int i = 0; i < mOptimals.size(); i++) {
                            String rule = mOptimals.get(i);
                            if (rule.contains("*")) {
                                optimal = VideoUtils.matchUrl(mOptimals.get(i), videoUrl);
                            } else {
                                String host = Utils.getHost(videoUrl);
                                optimal = host.equals(rule) || url.startsWith(rule);
                            }
                            if (optimal) break;
                        }
                    }
                    DebugLog.i(TAG, "(Check Support)  Support  ");
                    if (tag.contains("video_")) {
                        // The number after "video_" is 1-based, so "video_2" updates foundCount[1]
                        // and videoUrls.get(1).
                        int num = Integer.valueOf(tag.replace("video_", "")) - 1;
                        foundCount[num] += 1;
                        VideoUrl resUrl = videoUrls.get(num);
                        sendFindVideo(resUrl.getVideoResUrl(), url, optimal);
                    }
                } else {
                    DebugLog.i(TAG, "(Check Support) Not Support video " + contentType + " " + videoUrl);
                }
            }
        }
        return false;
    }
}
