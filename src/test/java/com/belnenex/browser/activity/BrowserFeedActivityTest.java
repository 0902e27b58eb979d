/*
 * Exercises the browser's main activity under Robolectric, with no real web engine: each test
 * builds the activity through `start`, then plays pages by calling the WebViewClient and
 * WebChromeClient the app attached to the current tab's web view. `start` fills the shared
 * `controller` and `activity` fields, and the helpers that find views or the web view read them,
 * so they only work after `start`. `PageWebViewShadow` stands in for WebView so that a long-press
 * link lookup is answered from whatever hit-test result a test set. `tearDown` drives a started
 * activity through pause, stop and destroy before the singletons are reset again.
 */
package com.belnenex.browser.activity;

import static com.belnenex.browser.Screens.findGmWebView;
import static com.belnenex.browser.Screens.idle;
import static com.belnenex.browser.Screens.resetSingletons;
import static com.belnenex.browser.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.fragment.TabWebFragment;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.browser.storage.WebHistory;
import com.belnenex.browser.suggest.SuggestBean;
import com.belnenex.browser.ui.GmWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The main screen: address bar, tabs, tool bar, menu and the tab pages. A page is played by
 * driving the clients the app gave to the tab's web view, as the web engine would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserFeedActivityTest.PageWebViewShadow.class)
public class BrowserFeedActivityTest {
    /**
     * The url a fresh tab loads first; tests compare the shadow's last loaded url with it to tell
     * whether the app issued another load.
     */
    static final String BLANK = "file:///android_asset/html/about_blank.html";

    private Application app;
    /**
     * Stays null until `start` runs; `tearDown` checks it before driving the lifecycle.
     */
    private ActivityController<BrowserFeedActivity> controller;
    private BrowserFeedActivity activity;

    /** The web engine answers "which link is under the finger" from the hit-test result. */
    @Implements(WebView.class)
    public static class PageWebViewShadow extends ShadowWebView {
        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            WebView.HitTestResult hit = getHitTestResult();
            // Without a hit-test result, or with a null message, nothing is sent, so the app's
            // handler never runs for that request.
            if (hrefMsg != null && hit != null) {
                hrefMsg.getData().putString("url", hit.getExtra());
                hrefMsg.sendToTarget();
            }
        }
    }

    /**
     * `resetSingletons` runs here and again after teardown, so whatever it clears is cleared on
     * both sides of every test.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        // Tears down only an activity that `start` built, in the order a real screen leaves the
        // foreground.
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
        resetSingletons();
    }

    /**
     * `setup()` takes the activity through create, start, post-create, resume and visible in one
     * call. The result is stored in the fields so later helpers can reach the activity.
     */
    private BrowserFeedActivity start(Intent intent) {
        controller = Robolectric.buildActivity(BrowserFeedActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private BrowserFeedActivity start() {
        return start(new Intent(app, BrowserFeedActivity.class));
    }

    /**
     * The current tab changes after creating, switching or closing tabs, so tests fetch the web
     * view again after each such step.
     */
    private GmWebView webView() {
        return findGmWebView(activity.getCurrTabWeb().getView());
    }

    /**
     * The shadow records loads and reloads without touching the network, which is what the
     * assertions on last loaded url and reload counts read.
     */
    private static ShadowWebView page(WebView webView) {
        return shadowOf(webView);
    }

    /** The page url finishes loading: the engine reports start, progress 100 and finish. */
    private void pageLoaded(String url) {
        GmWebView web = webView();
        // The history entry is pushed before the callbacks run, so the shadow's back-forward list
        // already holds the url when the app's clients react to the load.
        page(web).pushEntryToHistory(url);
        page(web).getWebViewClient().onPageStarted(web, url, null);
        page(web).getWebChromeClient().onProgressChanged(web, 100);
        page(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /**
     * This is the input on the home page (`empty_page`), not the page address bar (`url_input`)
     * used in the history test.
     */
    private AutoCompleteTextView homeInput() {
        return activity.findViewById(R.id.empty_page).findViewById(R.id.input);
    }

    private void submit(AutoCompleteTextView input, String text) {
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /**
     * Tool bar items are found by tag, e.g. "tabs", "menus", "go_forward" and "go_home", then
     * clicked.
     */
    private void tool(String id) {
        activity.findViewById(R.id.web_tool_bar).findViewWithTag(id).performClick();
        idle();
    }

    @Test
    public void firstResume_opensOneTabWithTheHomePage() {
        start();
        assertEquals(1, activity.getTabWebCount());
        assertEquals(BLANK, page(webView()).getLastLoadedUrl());
        pageLoaded(BLANK);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_page).getVisibility());
    }

    @Test
    public void intentData_isLoadedInTheFirstTabAfterTheHomePage() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/a")));
        // The tab first shows the home page and opens the start url when that has finished.
        pageLoaded(BLANK);
        assertEquals("https://news.example/a", page(webView()).getLastLoadedUrl());
    }

    @Test
    public void typedUrl_opensInTheCurrentTab() {
        start();
        submit(homeInput(), "shop.example");
        assertEquals("http://shop.example", page(webView()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_page).getVisibility());
    }

    @Test
    public void typedWords_openTheChosenEngineAndAreRecorded() throws Exception {
        // Set before `start` so the activity reads engine index 3. The expected url is column 2 of
        // that engine row followed by the words with the space encoded as %20.
        AppSettings.setSearchEngine(app, 3);
        start();
        submit(homeInput(), "weather today");
        assertEquals(Constants.SEARCH_ENGINE[3][2] + "weather%20today", page(webView()).getLastLoadedUrl());
        // The search word is checked through `waitFor` rather than asserted at once, since its
        // record is looked up in storage after the load.
        waitFor(() -> {
            for (SuggestBean b : StorageManager.getInstances(app).allSuggest()) {
                if ("weather today".equals(b.getTitle())) return true;
            }
            return false;
        });
    }

    @Test
    public void longPressOnTabs_whileTheTabListIsOpen_onlyClosesIt() {
        start();
        pageLoaded(BLANK);
        tool("tabs");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_manager).getVisibility());
        // A finger held on the tabs tool past the long-press time, then lifted.
        View tabs = activity.findViewById(R.id.web_tool_bar).findViewWithTag("tabs");
        // Down and up share the same down time so they form one gesture. Advancing the main looper
        // past the long-press timeout (plus 100 ms) lets the long-press callback fire before the
        // finger lifts.
        long down = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        tabs.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.web_manager).getVisibility());
        // The long press must neither add nor close a tab while the list is open.
        assertEquals(1, activity.getTabWebCount());
    }

    @Test
    public void emptySubmit_loadsNothing() {
        start();
        submit(homeInput(), "");
        // Nothing beyond the first home-page load was requested.
        assertEquals(BLANK, page(webView()).getLastLoadedUrl());
        assertEquals(1, activity.getTabWebCount());
    }

    @Test
    public void typedPrefix_listsMatchingSuggestions() throws Exception {
        // Three records are seeded; prefix "we" matches "weather today" and the url titled
        // "Weekly", but not "news", giving 2 rows. The check lowercases the title plus url, so
        // "Weekly" counts as a match.
        StorageManager.getInstances(app).recordSearchWord("weather today");
        StorageManager.getInstances(app).recordSearchWord("news");
        StorageManager.getInstances(app).recordUrl(app, "Weekly", "https://weekly.example/");
        start();
        final AutoCompleteTextView input = homeInput();
        // The adapter is attached some time after start, so the test waits for it before typing.
        waitFor(() -> input.getAdapter() != null);
        input.setText("we");
        waitFor(() -> input.getAdapter().getCount() == 2);
        ListAdapter adapter = input.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SuggestBean bean = (SuggestBean) adapter.getItem(i);
            assertTrue((bean.getTitle() + bean.getUrl()).toLowerCase().contains("we"));
        }
    }

    @Test
    public void tabs_newSwitchCloseAndClearAll() {
        // A tile on the home grid: Glide adds a fragment of its own beside the tabs.
        PrefStorage.putString(app, "system_web", "{\"data\":[{\"name\":\"Portal\",\"favicon\":\"\",\"url\":\"https://portal.example/\","
                + "\"system\":true,\"visibility\":true,\"logo_url\":\"https://img.example/p.png\"}]}");
        start();
        pageLoaded(BLANK);
        TabWebFragment first = activity.getCurrTabWeb();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());

        activity.findViewById(R.id.btn_add_web).performClick();
        idle();
        assertEquals(2, activity.getTabWebCount());
        TabWebFragment second = activity.getCurrTabWeb();
        assertNotSame(first, second);
        assertTrue(first.isHidden());

        // Tab list: tapping the first row switches back to the first tab.
        tool("tabs");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_manager).getVisibility());
        // The switch is done by calling `replaceWeb` with the fragment tag, which is what a tap on
        // that row in the tab list leads to.
        activity.replaceWeb(first.getTag());
        idle();
        assertSame(first, activity.getCurrTabWeb());

        // Closing the current tab makes the remaining one current.
        activity.removeWeb(first.getTag());
        idle();
        assertEquals(1, activity.getTabWebCount());
        assertSame(second, activity.getCurrTabWeb());

        // Closing the only tab leaves a new blank one.
        activity.removeWeb(second.getTag());
        idle();
        assertEquals(1, activity.getTabWebCount());
        TabWebFragment third = activity.getCurrTabWeb();
        assertNotSame(second, third);

        // A second tab is opened so that "clear all" has more than one tab to remove; afterwards
        // exactly one new tab remains.
        activity.createWeb("https://a.example/");
        idle();
        activity.findViewById(R.id.btn_clear_webs).performClick();
        idle();
        assertEquals(1, activity.getTabWebCount());
        assertNotSame(third, activity.getCurrTabWeb());
    }

    @Test
    public void shopShareTextOnTheClipboard_offersTheCouponSearchOnResume() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain text with no shop marker must not raise the coupon dialog on the first resume.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "See you at eight"));
        start();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_commodity"));

        // The clipboard changes while the activity runs; `pause().resume()` makes the resume path
        // read it again. The text between the corner brackets, "Wireless mouse M2", becomes the
        // `title` extra of the started `CommodityActivity`.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "【Wireless mouse M2】https://m.tb.example/h.x 手机天猫"));
        controller.pause().resume();
        idle();
        android.support.v4.app.DialogFragment ask = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("search_commodity");
        ask.getDialog().findViewById(R.id.btn_ok).performClick();
        Intent mall = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("Wireless mouse M2", mall.getStringExtra("title"));
    }

    @Test
    public void shopWordWithBracketsInReverseOrder_onTheClipboard_isIgnoredOnResume() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        start();
        // Here the closing bracket comes before the opening one, so no title can be taken between
        // them and no dialog is shown.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "手机天猫 618】 see the list 【more"));
        controller.pause().resume();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_commodity"));
    }

    @Test
    public void newTabPastFifteen_isRefusedAndTheUrlOpensInTheCurrentTab() {
        start();
        // The first tab plus 14 more makes 15. The sixteenth request adds no tab; its url is
        // loaded in the current tab instead.
        for (int i = 0; i < 14; i++) {
            activity.createWeb();
            idle();
        }
        assertEquals(15, activity.getTabWebCount());
        activity.createWeb("https://sixteen.example/");
        idle();
        assertEquals(15, activity.getTabWebCount());
        assertEquals("https://sixteen.example/", page(webView()).getLastLoadedUrl());
    }

    @Test
    public void backForwardAndHome_moveThroughThePageHistory() {
        start();
        submit(homeInput(), "https://one.example/");
        pageLoaded("https://one.example/");
        // The address bar of the page.
        EditText address = activity.findViewById(R.id.inputbar).findViewById(R.id.url_input);
        // Submitting in the page's own address bar loads a second page, so the tab has two history
        // entries to move between.
        address.setText("https://two.example/");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        pageLoaded("https://two.example/");

        // The back key goes back in the tab first.
        activity.onBackPressed();
        idle();
        // `getUrl` follows the shadow's history, so it shows where back moved, without a new load.
        assertEquals("https://one.example/", webView().getUrl());
        assertFalse(activity.isFinishing());
        tool("go_forward");
        assertEquals("https://two.example/", webView().getUrl());
        tool("go_home");
        // Home reloads the blank page in the same tab rather than opening a new one.
        assertEquals(BLANK, page(webView()).getLastLoadedUrl());
    }

    /** Opens the main menu from the tool bar and taps the entry with this title. */
    private void menuEntry(String title) {
        // Each call reopens the menu, because picking an entry closes the dialog.
        tool("menus");
        android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("menu");
        android.support.v7.widget.RecyclerView list = menu.getDialog().findViewById(R.id.tool_list);
        // The menu list gets no layout pass in this environment, and a RecyclerView creates its
        // rows only during layout; without this it would have no children and the search would end
        // in the AssertionError. Width is fixed at 1080 and height may be up to 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (title.equals(((android.widget.TextView) item.findViewById(R.id.text)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void mainMenu_fullScreenRefreshAndExit() {
        start();
        submit(homeInput(), "https://menu.example/");
        pageLoaded("https://menu.example/");

        // The same menu slot changes its title with the mode: the first title enters full screen,
        // and the second one leaves it.
        menuEntry("全屏");
        assertTrue(activity.browserViewControl.isFullScreen());
        menuEntry("退出全屏");
        assertFalse(activity.browserViewControl.isFullScreen());

        // Reloads are counted before and after, so exactly one reload must come from the refresh
        // entry.
        int loads = page(webView()).getReloadInvocations();
        menuEntry("刷新");
        assertEquals(loads + 1, page(webView()).getReloadInvocations());

        // The exit button lives on the menu dialog itself, outside the entry list, so it is
        // clicked directly.
        tool("menus");
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menu"))
                .getDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNothingToGoBackTo_hintsFirstThenCloses() {
        start();
        pageLoaded(BLANK);
        // With only the home page in history, the first back press only gives a hint, and the
        // second one finishes the activity.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressTo100_recordsHistory() {
        start();
        submit(homeInput(), "https://read.example/page");
        pageLoaded("https://read.example/page");
        // History is looked up by the host text; the stealth test relies on the same call
        // returning null when nothing was stored.
        List<WebHistory> history = StorageManager.getInstances(app).getHistory("read.example");
        assertNotNull(history);
        assertEquals("https://read.example/page", history.get(0).getUrl());
    }

    @Test
    public void everyFifthPage_asksForAnInterstitialAndBrowsingGoesOnWithoutAd() {
        start();
        // Loads pages p1 up to p`SHOW_EVERY`. The final assertion expects p5, so it holds when
        // that constant is 5.
        for (int i = 1; i <= MyApplication.WebAd.SHOW_EVERY; i++) {
            submit(homeInput(), "https://p" + i + ".example/");
            pageLoaded("https://p" + i + ".example/");
        }
        // The ad stand-in answers "no ad": no ad window, the page stays.
        assertNull(shadowOf(app).getLatestPopupWindow());
        // Only the tab's fragment is present, so no ad fragment was added and the page stays
        // current.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("https://p5.example/", webView().getUrl());
    }

    @Test
    public void stealthMode_recordsNoHistory() {
        start();
        // A `ToolItem` tagged "stealth" is passed straight to `onToolClick` without going through
        // the tool bar; the setting flips at once, before any page loads.
        activity.onToolClick(new com.base.views.webtool.ToolItem("stealth", 0, "隐身"));
        assertTrue(AppSettings.isStealth(app));
        submit(homeInput(), "https://secret.example/");
        pageLoaded("https://secret.example/");
        assertNull(StorageManager.getInstances(app).getHistory("secret.example"));
    }

    @Test
    public void textZoomAndUserAgent_reachTheWebView() {
        start();
        // The settings are written first; the local broadcast then makes the activity apply them
        // to the live web view. The user agent must begin with column 1 of UA row 3.
        AppSettings.setTextZoom(app, 150);
        AppSettings.setUASelected(app, 3);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AppSettings.ACTION_RESET_PREFERENCE));
        idle();
        assertEquals(150, webView().getSettings().getTextZoom());
        assertTrue(webView().getSettings().getUserAgentString().startsWith(Constants.UA[3][1]));
    }

    @Test
    public void longPressOnLink_opensItInANewTab() {
        start();
        GmWebView web = webView();
        // An anchor hit whose extra is the link url; the shadow's `requestFocusNodeHref` returns
        // this extra when the app asks for the link.
        page(web).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://link.example/next"));
        // The engine hands the long press to the listener the tab gave its web view.
        page(web).getOnLongClickListener().onLongClick(web);
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = popup.getContentView().findViewById(R.id.popup_listview);
        // The first row of the long-press popup is the "open in new window" item, and clicking it
        // opens the new tab.
        assertEquals("新窗口打开", list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();

        assertEquals(2, activity.getTabWebCount());
        // The new tab shows the home page first, then the link.
        pageLoaded(BLANK);
        assertEquals("https://link.example/next", page(webView()).getLastLoadedUrl());
    }

    @Test
    public void blacklistedRequest_isBlocked() {
        // Stored in the "pref_cache" preference file: one enabled rule with an empty host and the
        // path filter "/ad-banner/".
        PrefStorage.putString(app, "blacklist", "{\"enable\":true,\"data\":[{\"include_host\":\"\","
                + "\"match_filter\":[\"/ad-banner/\"],\"match_regulars\":[]}]}", "pref_cache");
        start();
        GmWebView web = webView();
        // A non-null response means the app answered the request itself and blocked it. A null
        // response lets the web view load normally, so the plain script url passes.
        assertNotNull(page(web).getWebViewClient().shouldInterceptRequest(web, "https://cdn.example/ad-banner/1.js"));
        assertNull(page(web).getWebViewClient().shouldInterceptRequest(web, "https://cdn.example/app.js"));
    }
}
