package com.belnenex.browser.activity;

import static com.belnenex.browser.Screens.findGmWebView;
import static com.belnenex.browser.Screens.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belnenex.newbw.utils.SPUtils;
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
