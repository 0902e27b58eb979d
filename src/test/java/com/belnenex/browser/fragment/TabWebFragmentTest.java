/*
 * Builds the main BrowserFeedActivity from a VIEW intent for PAGE and finds the current tab's web
 * view. Page loads are replayed by calling that view's WebViewClient and WebChromeClient by hand,
 * and the page's script is played through reflective calls on the "SdGmBrowser" bridge. After each
 * step, idle advances the main looper so the work the app posted runs before anything is asserted.
 * Started screens are read from the activity's queue of started intents. tearDown runs the
 * activity down to destroy and resets singletons, so tabs, players and caches from one test do not
 * reach the next.
 */
package com.belnenex.browser.fragment;

import static com.belnenex.browser.Screens.findWebView;
import static com.belnenex.browser.Screens.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.media.VideoUrl;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.video.VideoPlayerActivity;
import com.belnenex.video.VideoSniffingActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.base.views.MySeekBar;
import com.belnenex.browser.reader.ReaderConstants;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

/**
 * A tab's page and the video screens: the page is played by driving the clients and the JS
 * bridge ("SdGmBrowser") that the tab gave its web view, as the web engine and the page's script
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class TabWebFragmentTest {
    /**
     * The local asset page, replayed as loaded before PAGE in setUp and as the home page after the
     * go-home tap.
     */
    private static final String BLANK = "file:///android_asset/html/about_blank.html";
    private static final String PAGE = "https://movie.example/detail/42.html";

    private ActivityController<BrowserFeedActivity> controller;
    private BrowserFeedActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        controller = Robolectric.buildActivity(BrowserFeedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).setup();
        activity = controller.get();
        // idle(0) runs the tasks due now without moving the clock.
        idle(0);
        web = findWebView(activity.getCurrTabWeb().getView());
        // Each load is replayed in full, the blank page first and then the intent's page, so the
        // tab holds a page that has finished loading.
        loaded(BLANK);
        loaded(PAGE);
    }

    @After
    public void tearDown() throws Exception {
        // The activity goes through pause, stop and destroy, then posted work runs, before the
        // singletons are reset.
        controller.pause().stop().destroy();
        idle(0);
        resetSingletons();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Replays one load in the order the web engine reports it: start, progress 100, then finish.
     */
    private void loaded(String url) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle(0);
    }

    /** The page's script calls the app's JS bridge. */
    private void script(String method, Object... args) throws Exception {
        // Looks up the object the tab registered under "SdGmBrowser" and calls every public method
        // with the given name and argument count. Method.invoke unboxes the boxed arguments for
        // primitive parameters and throws IllegalArgumentException on a type mismatch.
        Object bridge = shadowOf(web).getJavascriptInterface("SdGmBrowser");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        idle(0);
    }

    /**
     * Pops started intents until one targets the given screen. Intents before it are discarded,
     * and null means none matched.
     */
    private Intent started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void readerModeStateAndFontSizeReachThePage() throws Exception {
        TabWebFragment tab = activity.getCurrTabWeb();
        View readerBar = activity.findViewById(R.id.inputbar).findViewById(R.id.reader_body);
        // Entering reader state through postMessage shows the reader bar inside the input bar.
        script("postMessage", ReaderConstants.MSG_ENTER_READER_STATE, 0, 0, null);
        assertTrue(tab.isReaderState());
        assertEquals(View.VISIBLE, readerBar.getVisibility());

        // The reader bar's font button: the size picked on the bar goes to the page's script.
        activity.findViewById(R.id.inputbar).findViewById(R.id.reader_font).performClick();
        idle(0);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reader_font_size");
        SeekBar bar = ((MySeekBar) dialog.getDialog().findViewById(R.id.fontSizeBar)).getSeekBar();
        // The progress is set and then an ACTION_UP is sent, as a drag ending at 10 would do; the
        // page then receives doing.change(10) as evaluated script.
        bar.setProgress(10);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("doing.change(10);", shadowOf(web).getLastEvaluatedJavascript());

        // Each tab has its own state: a new tab shows the address bar, switching back the reader bar.
        activity.createWeb();
        idle(0);
        assertEquals(View.GONE, readerBar.getVisibility());
        activity.replaceWeb(tab.getTag());
        idle(0);
        assertEquals(View.VISIBLE, readerBar.getVisibility());

        script("postMessage", ReaderConstants.MSG_EXIT_READER_STATE, 0, 0, null);
        assertFalse(tab.isReaderState());
        assertEquals(View.GONE, readerBar.getVisibility());
    }

    @Test
    public void pageAddsItselfToTheHomePage() throws Exception {
        // The arguments are the title, the url and an empty third string.
        script("addToMainPage", "Movie 42", PAGE, "");
        // On the home page the page's tile is on the grid.
        activity.findViewById(R.id.web_tool_bar).findViewWithTag("go_home").performClick();
        loaded(BLANK);
        boolean onGrid = false;
        for (Object tile : ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.headContent)).getAdapter()).getData()) {
            // A tile counts only when both its url and its title match.
            onGrid |= PAGE.equals(((WebPageInfo) tile).getUrl()) && "Movie 42".equals(((WebPageInfo) tile).getTitle());
        }
        assertTrue(onGrid);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void postedVideoUrlOpensThePlayer() throws Exception {
        String video = "https://cdn.example/vod/42.mp4";
        // The video url reaches the tab only as an intercepted request. The script's postMessage
        // with 10101 then leads to the player screen being started with that url.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, video);
        idle(0);
        script("postMessage", 10101, 0, 0, null);

        Intent intent = started(VideoPlayerActivity.class);
        assertNotNull(intent);
        assertEquals(video, intent.getStringExtra("url"));
        Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // 1500 ms of looper time lets the player screen set up its player before the url is read
        // from GSYVideoManager's current player.
        idle(1500);
        assertEquals(video, ((SystemPlayerManager) GSYVideoManager.instance().getPlayer()).getUrl());
    }

    @Test
    public void pageWithTwoResourcesStartsSniffingWithBoth() throws Exception {
        // canSniffer with the page url makes the free-play button visible. The click asks the page
        // for resources, and the page answers through findVideoResources2 with the video urls and
        // an "optimal" host list.
        script("canSniffer", PAGE);
        View playFree = activity.getCurrTabWeb().getView().findViewById(R.id.btn_res_sniffer);
        assertEquals(View.VISIBLE, playFree.getVisibility());
        playFree.performClick();
        // The page answers "sniffer2" with the resources it offers.
        script("findVideoResources2", PAGE,
                "{\"video\":[\"https://jx1.example/?v=42\",\"https://jx2.example/?v=42\"],\"optimal\":[\"cdn1.example\"]}");

        Intent intent = started(VideoSniffingActivity.class);
        assertNotNull(intent);
        assertEquals(PAGE, intent.getStringExtra("original"));
        // The urls keep their JSON order, and each one carries the page as its original url.
        ArrayList<VideoUrl> urls = intent.getParcelableArrayListExtra("urls");
        assertEquals(2, urls.size());
        assertEquals("https://jx1.example/?v=42", urls.get(0).getVideoResUrl());
        assertEquals("https://jx2.example/?v=42", urls.get(1).getVideoResUrl());
        assertEquals(PAGE, urls.get(1).getOriginalUrl());
    }

    @Test
    public void selectedTextWithAmpersandIsSearchedWhole() throws Exception {
        // The page's selection menu: "搜索" on the selected words "Tom & Jerry".
        Method pick = com.belnenex.browser.ui.GmWebView.class.getDeclaredMethod("dispatchSelectAction", String.class, String.class);
        pick.setAccessible(true);
        pick.invoke(web, "搜索", "Tom & Jerry");
        idle(0);
        // The whole selection is encoded and appended to the engine url. Spaces become %20 and the
        // ampersand becomes %26, so the query is not cut at "&".
        assertEquals(com.belnenex.browser.ctrl.AppSettings.getSearchEngineUrl(activity) + "Tom%20%26%20Jerry",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void appLinkAllowedWithNoMorePromptOpensTheAppWithoutAskingAgain() throws Exception {
        // Allow with "不再提示" ticked on an app link's prompt: the next time the app opens without a prompt.
        String link = "demoapp://open?id=42";
        BlackList.getinstances(activity).destory();
        PrefStorage.putString(activity, "blacklist", "{\"data\":[],\"allow_applink\":[\"demoapp://\"]}", "pref_cache");
        BlackList.getinstances(activity).init(activity);
        // Registers an activity with a VIEW, DEFAULT and BROWSABLE filter for the demoapp scheme,
        // so the link resolves to an installed app.
        ComponentName app = new ComponentName("com.demo.app", "com.demo.app.OpenActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("demoapp");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);

        // true means the web view does not load the link itself; the tab shows the
        // "open_page_prompt" dialog instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        idle(0);
        Dialog prompt = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("open_page_prompt")).getDialog();
        ((CheckBox) prompt.findViewById(R.id.checkbox)).setChecked(true);
        // The box is ticked before allowing, so the choice is kept; the started intent carries the
        // link as its data.
        prompt.findViewById(R.id.btn_ok).performClick();
        idle(0);
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        // The same link again: no prompt, the app opens again.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        idle(0);
        // On the second visit no prompt fragment is added, and the app is started straight away.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("open_page_prompt"));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
