/*
 * Plays media found by sniffing the network traffic of hidden web pages. The launcher passes a
 * list of resource pages, and the activity loads each one into an iframe of a generated HTML page
 * inside an embedded WebView. Every request the WebView makes goes through interceptUrl. Candidate
 * m3u8 or mp4 URLs are checked for player support and ranked against the optional "optimal" rules.
 * Each accepted URL is then queued through the Handler to the VideoPlayPresenter, which drives the
 * player and calls back through the VideoOperatingDelegate methods. A rewarded ad may be shown
 * while sniffing runs.
 */
package com.belnenex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.utils.TimeUtils;
import com.base.utils.ToastUtils;
import com.base.utils.UMengUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebViewClient;
import com.media.MediaUtils;
import com.media.video.VideoUtils;
import com.belnenex.browser.BuildConfig;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.browser.InterceptUrlListener;
import com.belnenex.browser.browser.SniffingWebSettings;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.media.SdVideoPlayer;
import com.belnenex.browser.media.VideoUrl;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.browser.utils.ClipboardHelper;
import com.belnenex.browser.utils.Utils;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dalmetra.OnVideoAdReadyedListener;
import com.dalmetra.OnVideoAdSuccessListener;
import com.dalmetra.TTVideoOb;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Acts as both the request listener for the sniffing WebView and the delegate that the presenter
 * uses to update titles, the navigation buttons and the screening control.
 */
public class VideoSniffingActivity extends BaseActivity implements InterceptUrlListener, VideoOperatingDelegate {

    private final String TAG = "嗅探视频播放";

    /**
     * Launches without optimal rules; see the four-argument overload.
     */
    public static void start(Context context, ArrayList<VideoUrl> urls, String originalUrl) {
        start(context, urls, originalUrl, null);
    }

    public static void start(Context context, ArrayList<VideoUrl> urls, String originalUrl, ArrayList<String> Optimals) {
        // Nothing is launched for a null or empty list, because onCreate sizes foundCount from
        // this list and interceptUrl reads its first element.
        if (urls == null || urls.size() == 0) return;
        Intent starter = new Intent(context, VideoSniffingActivity.class);
        starter.putExtra("original", originalUrl);
        starter.putParcelableArrayListExtra("urls", urls);
        // The "optimal" extra is added only when there are rules, so onCreate reads null for
        // mOptimals when none were given.
        if (Optimals != null && Optimals.size() > 0)
            starter.putStringArrayListExtra("optimal", Optimals);
        context.startActivity(starter);
    }

    private ImageView icBackward, icNext;

    Drawable icBackwardNormal, icBackwardDisable;
    Drawable icNextNormal, icNextDisable;

    private View loadView;
    private SdVideoPlayer videoPlayer;
    private TextView tvTitle, txtHightSpeed;

    private AgentWeb agentWeb;
    private OrientationUtils orientationUtils;
    private VideoPlayerHelper videoPlayerHelper;
    private VideoPlayPresenter playPresenter;

    private long mStartTime;
    private String mOriginalUrl;

    /**
     * One counter per resource in videoUrls, index for index; onBackPressed reports every resource
     * whose counter is still zero as not found.
     */
    private int foundCount[];

    /**
     * Handler message codes: one hands a found URL to the presenter, the other shuts down scripts
     * and network in the sniffing WebView.
     */
    final int MSG_FIND_VIDEO_URL = 10;
    final int MSG_DISABLE_JAVASCRIPT = 11;

    private String AdId = "YOUR_AD_SLOT_ID";

    ImageView ivRefresh;
    private View viewScreening;
    private ImageView ivScreening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroy = false;
        setContentView(R.layout.activity_video_sniffing);
        MediaUtils.setPlayManager();
        icBackward = findViewById(R.id.ic_backward);
        icNext = findViewById(R.id.ic_next);
        loadView = findViewById(R.id.res_loading);
        tvTitle = findViewById(R.id.sd_title);
        txtHightSpeed = findViewById(R.id.txt_hight_speed);
        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.setOnClickVideoControl(onClickVideoControl);
        ivRefresh = findViewById(R.id.refresh);
        viewScreening = findViewById(R.id.screening);
        ivScreening = findViewById(R.id.ic_screening);
        mStartTime = System.currentTimeMillis();
        mOriginalUrl = getIntent().getStringExtra("original");
        mOptimals = getIntent().getStringArrayListExtra("optimal");
        boolean test = false;
        if (!BuildConfig.isRelease && test) {
            ArrayList<VideoUrl> temp = getIntent().getParcelableArrayListExtra("urls");
            for (int i = 0; i < temp.size(); i++) {
                if (i == testIndex) {
                    DebugLog.i(TAG, "好像发现了视频链接 testIndex:" + testIndex);
                    videoUrls.add(temp.get(i));
                }
            }
            testIndex++;
            if (testIndex >= temp.size())
                testIndex = 0;
        } else {
            videoUrls = getIntent().getParcelableArrayListExtra("urls");
        }
        if (BuildConfig.isDebug) {
            txtHightSpeed.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardHelper.copy(mContext, txtHightSpeed.getText().toString());
                    return true;
                }
            });
        }
        // Must come after videoUrls is assigned so the counter array matches the resource list in
        // length.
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
        // Created with listening turned off, and released once in onDestroy.
        orientationUtils = new OrientationUtils(this, videoPlayer);
        orientationUtils.setEnable(false);
        videoPlayerHelper = new VideoPlayerHelper(this, videoPlayer);
        // The presenter keeps the rule list, and setOptimal and onResourceChange show its verdict
        // through txtHightSpeed.
        playPresenter = new VideoPlayPresenter(this, videoPlayerHelper, mOptimals);
        // Normal icons are opaque white and disabled icons use alpha 0x66, about 40%;
        // changeBtnIcState swaps between them.
        icBackwardNormal = ResourceUtil.getDrawable(mContext, R.drawable.video_backward_icon, 0xffffffff);
        icBackwardDisable = ResourceUtil.getDrawable(mContext, R.drawable.video_backward_icon, 0x66ffffff);
        icNextNormal = ResourceUtil.getDrawable(mContext, R.drawable.video_forward_icon, 0xffffffff);
        icNextDisable = ResourceUtil.getDrawable(mContext, R.drawable.video_forward_icon, 0x66ffffff);
        findViewById(R.id.back_press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoAd = new TTVideoOb(this);
        // The stored day of the last sniff decides the ad path: outside debug builds, the first
        // sniff of a calendar day only loads the ad and records the time, without registering
        // listeners here.
        long lastSnifferTime = PrefStorage.getLong(mContext, "last_sniffer_time", 0, "pref_cache");
        if (!BuildConfig.isDebug && (lastSnifferTime <= 0 || !TimeUtils.isSameDate(lastSnifferTime, System.currentTimeMillis()))) {
            DebugLog.i("激励视频测试", "今日未嗅探过视频");
            videoAd.loadAd(AdId);
            PrefStorage.putLong(mContext, "last_sniffer_time", System.currentTimeMillis(), "pref_cache");
        } else {
            // On every later sniff, a successful ad stamps last_reward_video_time, which
            // playRewardVideo reads to space out showings.
            videoAd.setOnVideoAdSuccessListener(new OnVideoAdSuccessListener() {
                @Override
                public void onAdSuccess() {
                    PrefStorage.putLong(mContext, "last_reward_video_time", System.currentTimeMillis(), "pref_cache");
                }
            });
            // Once the ad is loaded, the ready callback tries to show it right away, subject to
            // the interval check in playRewardVideo.
            videoAd.setOnVideoReadyedListener(new OnVideoAdReadyedListener() {
                @Override
                public void onVideoReady() {
                    playRewardVideo();
                }
            });
            videoAd.loadAd(AdId);
        }
    }

    /**
     * Returns whether the ad was shown; false when there is no ad object or the interval since the
     * last reward has not passed.
     */
    boolean playRewardVideo() {
        if (videoAd != null) {
            long lastPlayRVTime = PrefStorage.getLong(mContext, "last_reward_video_time", 0, "pref_cache");
            // Debug builds skip the interval; otherwise now minus the last reward time must reach
            // Constants.REWARD_VIDEO_DELAYED.
            if (BuildConfig.isDebug || System.currentTimeMillis() - lastPlayRVTime >= Constants.REWARD_VIDEO_DELAYED) {
                DebugLog.i("激励视频测试", "开始播放激励视频");
                ToastUtils.custom(mContext, "资源嗅探中，看会儿广告等待一下吧", 1);
                boolean b = videoAd.showAd((Activity) mContext);
                // Clearing the reference means one activity instance shows at most one ad, even if
                // the ready callback fires again.
                videoAd = null;
                return b;
            } else {
                DebugLog.i("激励视频测试", "已播放过激励视频，间隔90分钟再播放");
            }
        }
        return false;
    }

    @Override
    public void setTopTitle(String title) {
        tvTitle.setText(title);
        videoPlayer.setResTitle(title);
    }

    @Override
    public void setOptimal(boolean optimal) {
        txtHightSpeed.setVisibility(optimal ? View.VISIBLE : View.GONE);
        if (BuildConfig.isDebug) {
            txtHightSpeed.setVisibility(View.VISIBLE);
            txtHightSpeed.setTextColor(optimal ? ResourceUtil.getColorAccent(mContext) : 0xffffffff);
        }
    }

    @Override
    public void setVideoSize(int size) {
        // The back/forward bar is only ever made visible here, for two or more videos; a later
        // smaller size does not hide it.
        if (size > 1) {
            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        }
        changeBtnIcState();
    }

    @Override
    public void onVideoPrepared(String url) {
    }

    @Override
    public void onResourceChange(String url, String msg, boolean optimal) {
        // The first resource change ends the loading state.
        loadView.setVisibility(View.GONE);
        tvTitle.setText(msg);
        txtHightSpeed.setVisibility(optimal ? View.VISIBLE : View.GONE);
        // Debug builds always show the label and put the playing URL in it, tinted with the accent
        // colour when optimal; onCreate makes that text copyable by long press.
        if (BuildConfig.isDebug) {
            txtHightSpeed.setVisibility(View.VISIBLE);
            txtHightSpeed.setText(url);
            txtHightSpeed.setTextColor(optimal ? ResourceUtil.getColorAccent(mContext) : 0xffffffff);
        }
        changeBtnIcState();
        videoPlayer.setResTitle(msg);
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

    void changeBtnIcState() {
        // canGoBack and canGoForward are asked again for the player's own control icons, so both
        // sets stay in step.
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
        videoPlayer.changeBtnIcState(playPresenter.canGoBack(), playPresenter.canGoForward());
    }

    void playBackward() {
        playPresenter.playPreVideo();
    }

    void playForward() {
        playPresenter.playNextVideo();
    }

    void sendFindVideo(String resource, String url, int optimal) {
        // Drops any pending find still in the queue so that only the latest one is delivered; a
        // negative optimal level is sent as 0 in arg1.
        handler.removeMessages(MSG_FIND_VIDEO_URL);
        handler.sendMessage(handler.obtainMessage(MSG_FIND_VIDEO_URL, optimal > 0 ? optimal : 0, 0, new String[]{resource, url}));
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FIND_VIDEO_URL) {
                // Clears any find queued after this one before handling it; msg.obj holds the
                // resource page URL first and the media URL second.
                removeMessages(MSG_FIND_VIDEO_URL);
                String[] urls = (String[]) msg.obj;
                // The media URL is decoded and stripped to any embedded address before the
                // presenter sees it.
                String videoUrl = getRealUrl(urls[1]);
                int optimal = msg.arg1;
                playPresenter.findVideo(urls[0], videoUrl, optimal);
            } else if (msg.what == MSG_DISABLE_JAVASCRIPT) {
                if (agentWeb != null) {
                    // Turning off scripts and blocking network loads stops the hidden pages from
                    // issuing more requests, which ends further sniffing.
                    agentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(false);
                    agentWeb.getAgentWebSettings().getWebSettings().setBlockNetworkLoads(true);
                }
            }
        }
    };

    private void resolveNormalVideoUI() {
        // The player's own title and back button are hidden because the activity layout supplies
        // its own.
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // The presenter pauses playback before the framework pause runs.
        playPresenter.onPause();
        super.onPause();
        DebugLog.i("激励视频测试", "onPause");
    }

    boolean isDestroy = false;

    boolean isCreated = false;

    @Override
    protected void onResume() {
        playPresenter.onResume();
        super.onResume();
        // The WebView is built on the first resume, not in onCreate, and isCreated keeps later
        // resumes from building a second one.
        if (!isCreated) {
            isCreated = true;
            agentWeb = AgentWeb.with(this)
                    .setAgentWebParent((ViewGroup) findViewById(R.id.web_container), new ViewGroup.LayoutParams(-1, -1))
                    .useDefaultIndicator()
                    .setAgentWebWebSettings(new SniffingWebSettings())
                    .setWebViewClient(new WebViewClient() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                            // interceptUrl always returns false and the default response is
                            // returned, so requests are only observed and never altered; this
                            // overload carries a WebResourceRequest, the other a plain URL string.
                            interceptUrl("", request.getUrl().toString(), false);
                            return super.shouldInterceptRequest(view, request);
                        }

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            interceptUrl("", url, false);
                            return super.shouldInterceptRequest(view, url);
                        }
                    })
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                    .createAgentWeb()
                    .ready()
                    .get();
            setVideoHtml();
            agentWeb.getWebLifeCycle().onResume();
        }
    }

    /**
     * Loads an HTML table with one iframe per resource URL into the sniffing WebView; the media
     * requests those iframes make are what interceptUrl sees.
     */
    void setVideoHtml() {
        WebView webView = agentWeb.getWebCreator().getWebView();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<!DOCTYPE html>\n");
        stringBuilder.append("<html lang=\"en\">\n");
        stringBuilder.append("<head>\n");
        stringBuilder.append("<meta charset=\"UTF-8\">\n");
        stringBuilder.append("<title>资源嗅探</title>\n");
        stringBuilder.append("</head>\n");
        stringBuilder.append("<body>\n");
        stringBuilder.append("<div>\n");
        stringBuilder.append("<table border=\"1\">\n");

        // one iframe per resource, two per table row
        StringBuilder trBuilder = new StringBuilder("<tr>\n");

        // Rows hold two cells. With three URLs: i=0 opens a row; i=1 gives (1+1)%2==0 and the row
        // is flushed; i=2 opens a new row, and the check after the loop closes it.
        for (int i = 0; i < videoUrls.size(); i++) {
            if (trBuilder == null) {
                trBuilder = new StringBuilder("<tr>\n");
            }
            VideoUrl videoUrl = videoUrls.get(i);
            String resUrl = videoUrl.getVideoResUrl();
            if (resUrl != null) {
                // Escaping & and the double quote keeps a query string or quote from breaking out
                // of the src attribute.
                resUrl = resUrl.replace("&", "&amp;").replace("\"", "&quot;");
            }
            trBuilder.append("<th>\n");
            trBuilder.append("<iframe src=\"" + resUrl + "\">");
            trBuilder.append("</iframe>");
            trBuilder.append("</th>\n");
            if (i > 0 && (i + 1) % 2 == 0) {
                stringBuilder.append(trBuilder.toString());
                stringBuilder.append("</tr>\n");
                trBuilder = null;
            }
        }
        if (trBuilder != null) {
            stringBuilder.append(trBuilder.toString());
            stringBuilder.append("</tr>\n");
        }
        stringBuilder.append("</table>");
        stringBuilder.append("</div>\n" +
                "</body>\n" +
                "</html>");
        // A null base URL loads the page with no origin of its own; the iframes fetch their own
        // sources.
        webView.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        // The presenter may consume back itself, in which case the activity stays open and nothing
        // is recorded.
        if (playPresenter.onBack()) {
            return;
        }

        long now = System.currentTimeMillis(), sec;
        // Nothing is reported if the user leaves within the first 10 seconds.
        if (now - mStartTime >= 10 * 1000) {
            // Elapsed time is floored to whole 10-second steps: 25 000 ms gives 25000/10000 = 2,
            // and 2*10 = 20 is reported.
            sec = (int) (now - mStartTime) / 10000;

            recordVideoNotFound((int) (sec * 10));
            // Application statistics get the per-resource counters, the resource list and the
            // exact elapsed milliseconds.
            MyApplication.getInstances(this).getAppStatistics().recordAnalysisVideoTimeout(mContext, foundCount, videoUrls, (now - mStartTime));
        }
        // The original page URL goes to the presenter's error record on every back exit that the
        // presenter did not consume.
        playPresenter.recordErrResource(mOriginalUrl);
        super.onBackPressed();
    }

    /**
     * Sends one report for each resource whose counter is zero, with its URL and host, the
     * original page URL and the rounded seconds; foundCount and videoUrls share indexes.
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

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The three toolbar icons are drawn from SVG at 18dp square; refresh and back get a dark
        // and a white colour, while screening passes zeros for both colours.
        SvgUtils.setImageSvgDrawable(mContext, ivRefresh, R.raw.icon_overload, Color.rgb(57, 62, 67), 0xffffffff, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        SvgUtils.setImageSvgDrawable(mContext, (ImageView) findViewById(R.id.ic_back), R.raw.icon_back, Color.rgb(57, 62, 67), 0xffffffff, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        SvgUtils.setImageSvgDrawable(mContext, ivScreening, R.raw.icon_screening, 0, 0, SizeUtils.dip2px(mContext, 18), SizeUtils.dip2px(mContext, 18));
        handler.sendEmptyMessageDelayed(1, 600);
        // The screening group gets a rounded background in white and translucent white (alpha
        // 0x26).
        findViewById(R.id.screening_buttons).setBackground(new RoundDrawable(0xffffffff, 0x26ffffff));
        viewScreening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping screening hands projection to the presenter; screenEnable controls
                // whether this view is visible.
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
        if (agentWeb != null) {
            // Scripts are turned off before the WebView lifecycle is destroyed, so page code stops
            // first.
            agentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(false);
            agentWeb.getWebLifeCycle().onDestroy();
        }
        // The playback speed preference is reset to normal on every exit.
        PrefStorage.putFloat(this, "video_speed", 1.0f);
        // isDestroy makes presenter teardown and listener release run once per instance.
        if (!isDestroy) {
            isDestroy = true;
            playPresenter.onDestroy();
            if (orientationUtils != null)
                orientationUtils.releaseListener();
        }
        super.onDestroy();
        // Clearing the Handler after teardown drops any pending find or the 120-second JavaScript
        // shutdown, so neither runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Debug-only memory of URLs already logged as supported, so each is checked and logged once.
     */
    List<String> tempVideo = new ArrayList<>();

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
            // Any other failure, such as a malformed percent sequence, returns the input
            // unchanged.
            return url;
        }
        return videoUrl;
    }

    private ArrayList<VideoUrl> videoUrls = new ArrayList<>();
    private ArrayList<String> mOptimals;
    /**
     * Synchronized because WebView request callbacks run off the main thread; add returns false
     * for a repeat, so each media URL is handled only once.
     */
    private Set<String> m3u8Urls = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public boolean interceptUrl(String t, String url, boolean navigate) {
        String reg = "(\\.m3u8|\\.mp4|\\.flv|\\.avi|\\.rm|\\.rmvb|\\.wmv)";
        Pattern p = Pattern.compile(reg);
        p.matcher(url).find();
        if (BuildConfig.isDebug) {
            try {
                String ct;
                if (!tempVideo.contains(url)) {
                    ct = VideoUtils.getContentType(url);
                    boolean s = VideoUtils.isSdPlayerSupport(ct);
                    if (s) {
                        tempVideo.add(url);
                        DebugLog.i(TAG, "好像发现了视频链接 contentType:" + ct + "; url：" + URLDecoder.decode(url, "utf-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only URLs containing "m3u8" or "mp4" go on, and only the first time each is seen.
        if ((url.contains("m3u8") || url.contains("mp4")) && m3u8Urls.add(url)) {
            String realUrl = Utils.getRealUrl(url);
            String contentType = VideoUtils.getContentType(realUrl);

            DebugLog.i(TAG, "(Check Support)Find media url: " + contentType + " " + realUrl);

            boolean support = VideoUtils.isSdPlayerSupport(contentType);
            int optimalLv = 0;
            if (support) {
                // Rules are checked in order and the first match sets the level. A rule such as
                // "example.com#(3)#" yields level "3" and the pattern "example.com"; a rule
                // without "#(" keeps level 0.
                if (mOptimals != null) {
                    String rule;
                    for (int i = 0; i < mOptimals.size(); i++) {
                        rule = mOptimals.get(i);
                        String Lv = "0";
                        if (rule.contains("#(")) {
                            Lv = rule.substring(rule.indexOf("#(") + 2, rule.indexOf(")#"));
                            rule = rule.substring(0, rule.indexOf("#("));
                        }
                        DebugLog.i("", "" + rule);
                        boolean optimal;
                        // A rule with "*" is matched as a pattern against the resolved URL;
                        // otherwise it must equal the resolved host or be a prefix of the raw URL.
                        if (rule.contains("*")) {
                            optimal = VideoUtils.matchUrl(rule, realUrl);
                        } else {
                            String host = Utils.getHost(realUrl);
                            optimal = host.equals(rule) || url.startsWith(rule);
                        }
                        if (optimal) {
                            optimalLv = Integer.valueOf(Lv);
                            break;
                        }
                    }
                }
                //接受所有支持的视频类型
                DebugLog.i(TAG, "(Check Support) " + " Support " + " ");
                // Every find is credited to the first resource page, whichever iframe made the
                // request.
                VideoUrl resUrl = videoUrls.get(0);
                sendFindVideo(resUrl.getVideoResUrl(), url, optimalLv);
                // Each supported find restarts the 120 000 ms (two-minute) timer, so the WebView
                // is shut down two minutes after the last supported media was seen.
                if (!disableJs) {
                    handler.removeMessages(MSG_DISABLE_JAVASCRIPT);
                    handler.sendEmptyMessageDelayed(MSG_DISABLE_JAVASCRIPT, 120000);
                }
            } else {
                DebugLog.i(TAG, "(Check Support) " + " Not Support " + " ");

            }
        }

        // Returning false leaves every request to load normally.
        return false;
    }


    /**
     * The player's own previous and next controls map to the same actions as the activity buttons.
     */
    OnClickVideoControl onClickVideoControl = new OnClickVideoControl() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ctrl_btn_1) {
                playBackward();
            } else if (view.getId() == R.id.ctrl_btn_2) {
                playForward();
            }
        }
    };
    private TTVideoOb videoAd;
    public static int testIndex = 0;
    /**
     * Checked before each JavaScript-shutdown timer is scheduled; when true, no timer is set.
     */
    boolean disableJs = false;
}
