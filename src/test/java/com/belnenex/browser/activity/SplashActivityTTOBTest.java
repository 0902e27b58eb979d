package com.belnenex.browser.activity;

import static com.belnenex.browser.Screens.findGmWebView;
import static com.belnenex.browser.Screens.resetSingletons;
import static com.belnenex.browser.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bean.AdConfig;
import com.belnenex.browser.R;
import com.belnenex.newbw.utils.SPUtils;
import com.bumptech.glide.Glide;
import com.config.CacheData;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The start: splash, config step, first-start agreement, ad step, main screen. The app server is
 * played in-process: the OkHttp client answers the paths in {@link #server} with the JSON the
 * server would send, and any other request fails as an unreachable host does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTTOBTest {

    private final Map<String, String> server = new HashMap<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CacheData.setUUID(app, null);
        CacheData.setAdConfig(app, null);
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            String body = server.get(chain.request().url().encodedPath());
            if (body == null) {
                throw new IOException("Unable to resolve host " + chain.request().url().host());
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build());
    }

    @Test
    public void serverUnreachable_mainScreenAfterAdAndConfigSteps() {
        SplashActivityTTOB splash = Robolectric.buildActivity(SplashActivityTTOB.class).setup().get();

        // The ad step ends at 1 s (no cached config); the config step waits for its 2 s fallback.
        idleFor(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());

        idleFor(600);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserFeedActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getData());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStart_configAsksForAgreement_declineExits_acceptGoesOn() {
        server.put("/api/Member/addMEMBER", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"uuid\":\"u-1\"}}");
        server.put("/api/config/baseConfig", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"shenhe\":1}}");

        SplashActivityTTOB first = Robolectric.buildActivity(SplashActivityTTOB.class).setup().get();
        Dialog dialog = awaitDialog(null);
        assertEquals(1, CacheData.getAdConfig(app).getShenhe());
        idleFor(2500);
        assertNull(shadowOf(first).getNextStartedActivity());
        dialog.findViewById(com.belnenex.browser.R.id.tvBtnLeft).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // Declined, so the next start asks again.
        SplashActivityTTOB second = Robolectric.buildActivity(SplashActivityTTOB.class).setup().get();
        Dialog again = awaitDialog(dialog);
        idleFor(1000);
        again.findViewById(com.belnenex.browser.R.id.tvBtnRight).performClick();
        Intent main = shadowOf(second).getNextStartedActivity();
        assertEquals(BrowserFeedActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(false, SPUtils.get(app, "SP_SHOW_AGREEMENT", true));
    }

    @Test
    public void viewIntentUrl_isOpenedByTheMainScreen_andALaterOneByTheRunningMainScreen() throws Exception {
        Uri page = Uri.parse("https://news.example/today?id=7");
        SplashActivityTTOB splash = Robolectric.buildActivity(SplashActivityTTOB.class,
                new Intent(Intent.ACTION_VIEW, page)).setup().get();

        idleFor(2100);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserFeedActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(page, main.getData());

        // The main screen runs (single task): the next link through the launcher reaches it anew.
        resetSingletons();
        ActivityController<BrowserFeedActivity> feed = Robolectric.buildActivity(BrowserFeedActivity.class, main).setup();
        SplashActivityTTOB again = Robolectric.buildActivity(SplashActivityTTOB.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/later"))).setup().get();
        idleFor(2100);
        feed.newIntent(shadowOf(again).getNextStartedActivity());
        assertEquals("https://news.example/later",
                shadowOf(findGmWebView(feed.get().getCurrTabWeb().getView())).getLastLoadedUrl());
        feed.pause().stop().destroy();
        resetSingletons();
    }

    @Test
    public void cachedSplashAdWithoutAdInfo_mainScreenAfterConfigStep() {
        // A cached own splash ad (type 3) without ad_info can't be shown: the ad step ends at once.
        CacheData.setAdConfig(app, sdSplashAd(""));
        SplashActivityTTOB splash = Robolectric.buildActivity(SplashActivityTTOB.class).setup().get();

        idleFor(2100);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserFeedActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStart_agreementAskedAfterFallback_adEndWaitsForAcceptance() throws Exception {
        // Agreement asked after the 2 s fallback opened the config gate: the ad's end doesn't start the main screen.
        serveConfigWithOwnAd(1);
        CountDownLatch configAnswer = holdAnswer("/api/config/baseConfig");
        SplashActivityTTOB splash = Robolectric.buildActivity(SplashActivityTTOB.class).setup().get();

        idleFor(2100);
        configAnswer.countDown();
        Dialog dialog = awaitDialog(null);
        idleFor(7000); // the ad step ends (at SdAdSplash's 5 s mark)
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The ad has ended, so accepting starts the main screen at once.
        dialog.findViewById(R.id.tvBtnRight).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserFeedActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void adClickAfterFreshConfigWithoutSplashAd_opensTheAdsPage() throws Exception {
        // A click on the shown ad after a fresh config without a splash ad replaced the cache opens the ad's page.
        serveConfigWithOwnAd(0);
        SplashActivityTTOB splash = Robolectric.buildActivity(SplashActivityTTOB.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        waitFor(() -> CacheData.getAdConfig(app).getLocation_config() == null);

        container.getChildAt(0).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserFeedActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Uri.parse("https://ad.example/offer"), main.getData());
    }

    private static final String AD_IMG = "android.resource://com.belnenex.browser/mipmap/ic_launcher";
    /** The app's own ad: an image from the app's resources and the page a click opens. */
    private static final String AD_INFO = ",\"ad_info\":{\"id\":5,\"type\":3,\"img\":\"" + AD_IMG
            + "\",\"jumpUrl\":\"https://ad.example/offer\"}";

    /** A config whose splash ad is the app's own (type 3), with the given JSON members after its type. */
    private static AdConfig sdSplashAd(String members) {
        return JSON.parseObject("{\"location_config\":{\"splashAd\":{\"type\":3" + members + "}}}", AdConfig.class);
    }

    /** Caches the app's own ad, with its image loaded, and serves sign-up and a config with this shenhe. */
    private void serveConfigWithOwnAd(int shenhe) throws InterruptedException {
        cacheAdImage();
        CacheData.setAdConfig(app, sdSplashAd(AD_INFO));
        server.put("/api/Member/addMEMBER", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"uuid\":\"u-1\"}}");
        server.put("/api/config/baseConfig", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"shenhe\":" + shenhe + "}}");
    }

    /** Held for the test, so the loaded ad image stays among Glide's active resources. */
    private Future<Drawable> adImage;

    /**
     * Loads the ad image into Glide, as an earlier start in the same process leaves it, so SdAdSplash
     * shows it at once on the main thread (a fresh load calls back on a Glide thread).
     */
    private void cacheAdImage() throws InterruptedException {
        adImage = Glide.with(app).load(AD_IMG).submit(1080, 1920);
        waitFor(adImage::isDone);
    }

    /** Holds the server's answer on path until the returned latch is counted down, as a slow server does. */
    private static CountDownLatch holdAnswer(String path) {
        CountDownLatch release = new CountDownLatch(1);
        OkHttpClient.Builder client = OkGo.getInstance().getOkHttpClient().newBuilder();
        client.interceptors().add(0, chain -> {
            try {
                if (chain.request().url().encodedPath().equals(path)) release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        });
        OkGo.getInstance().setOkHttpClient(client.build());
        return release;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (clock held) until a dialog other than previous is showing. */
    private static Dialog awaitDialog(Dialog previous) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != previous && d.isShowing()) {
                return d;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no agreement dialog", null);
        return null;
    }
}
