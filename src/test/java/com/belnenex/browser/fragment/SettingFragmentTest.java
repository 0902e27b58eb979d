/*
 * Drives the settings screen through its first SettingFragment page, the one with type 0, by
 * tapping rows and pressing buttons in its child dialogs. Each test then checks the stores,
 * preferences and broadcasts that the taps changed. setUp resets shared singletons and registers a
 * local receiver that records two actions into broadcasts. It then builds the activity and locates
 * the page; findPage has to run again after a recreate, because the activity and its fragments are
 * new. The helpers force a 1080x1920 layout before asking for view holders, since a recycler view
 * has no holders for rows it has not laid out.
 */
package com.belnenex.browser.fragment;

import static com.belnenex.browser.Screens.findWebView;
import static com.belnenex.browser.Screens.idle;
import static com.belnenex.browser.Screens.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.activity.AgreementActivity;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.activity.SettingsActivity;
import com.belnenex.browser.activity.YsxyActivity;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.ctrl.Constants;
import com.belnenex.browser.ctrl.SettingItem;
import com.belnenex.browser.storage.Bookmark;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.browser.storage.WebHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The settings screen (SettingsActivity, first page), played as a person taps it. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private Application app;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingFragment page;
    /**
     * Actions caught by the receiver registered in setUp, in arrival order; the restore and
     * feedback tests read it.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
        // The receiver is registered before the activity is built, so broadcasts sent during setup
        // or by any test are already caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter(AppSettings.ACTION_RESET_PREFERENCE, AppSettings.ACTION_GO_TO_QQ));
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        findPage();
    }

    private void findPage() {
        activity = controller.get();
        idle();
        // page is cleared first so that a page from the activity before a recreate is not kept.
        // The loop keeps the last matching fragment, and the assert fails if none is attached.
        page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment && ((SettingFragment) fragment).type == 0) {
                page = (SettingFragment) fragment;
            }
        }
        assertNotNull(page);
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        return filter;
    }

    /**
     * An exact measure and layout make the list create holders for the rows on screen.
     * findViewHolderForAdapterPosition returns null for a row that was never laid out.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private void tapRow(String title) {
        RecyclerView list = page.recyclerView;
        layout(list);
        // The row is matched by the title in the adapter's data, not by its on-screen text, and
        // then its holder is clicked. A row below the first screen would have no holder, and the
        // click would throw NullPointerException.
        for (int i = 0; i < page.adapter.getDataCount(); i++) {
            SettingItem item = page.adapter.getItem(i);
            if (title.equals(item.getTitle())) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                // Runs the work posted by the click, so that dialogs and started activities are in
                // place before the caller checks them.
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The lookup uses the page's child fragment manager, so a dialog shown through the activity's
     * own manager would not be found here.
     */
    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, fragment);
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    /** The store answers an empty list as null. */
    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    @Test
    public void chosenSearchEngineIsTheOneSearchesUse() {
        tapRow("搜索引擎");
        RecyclerView engines = dialog("search").findViewById(R.id.recyclerview);
        layout(engines);
        // There is one row per entry of Constants.SEARCH_ENGINE. Row 3 is picked, and both the
        // stored index and the search url, column 2 of entry 3, must follow it.
        assertEquals(Constants.SEARCH_ENGINE.length, engines.getAdapter().getItemCount());
        engines.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertEquals(3, AppSettings.getSelectedSearchEngine(app));
        assertEquals(Constants.SEARCH_ENGINE[3][2], AppSettings.getSearchEngineUrl(app));
    }

    @Test
    public void searchEngineDialogOpenAtRecreateClosesAndOpensAgain() {
        // a restored copy of the open dialog has no builder: it must close, not crash, and the row still works
        tapRow("搜索引擎");
        Dialog old = dialog("search");
        // recreate rebuilds the activity. old still refers to the dialog of the destroyed
        // instance, and findPage picks up the new page.
        controller.recreate();
        findPage();
        assertFalse(old.isShowing());
        DialogFragment restored = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("search");
        // Passes whether the restored fragment was dropped, has no dialog, or has a dialog that is
        // not showing.
        assertTrue(restored == null || restored.getDialog() == null || !restored.getDialog().isShowing());
        tapRow("搜索引擎");
        assertNotNull(dialog("search").findViewById(R.id.recyclerview));
    }

    @Test
    public void clearingDataEmptiesHistoryAndSearchRecords() throws Exception {
        StorageManager storage = MyApplication.getInstances(app).getStorageManager(app);
        storage.addHistory(new WebHistory("https://news.example/", "News", System.currentTimeMillis()));
        storage.recordSearchWord("weather");
        assertEquals(1, size(storage.getAllHistory()));

        tapRow("一键清理数据");
        // history, search records, form data and page cache are ticked by default
        dialog("clearAll").findViewById(R.id.btn_ok).performClick();
        // Clearing finishes asynchronously. The loop polls up to 200 times with 10 ms sleeps,
        // about 2 s, running the looper in between, and ends early once history and suggestions
        // are both empty.
        for (int i = 0; i < 200 && size(storage.getAllHistory()) + size(storage.allSuggest()) > 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(0, size(storage.getAllHistory()));
        assertEquals(0, size(storage.allSuggest()));
        // The saved selection is six comma-separated flags; confirming with the default ticks
        // stores this string.
        assertEquals("1,1,1,0,1,0", AppSettings.getClearCacheSelected(app));
    }

    @Test
    public void bookmarkMenuClearsTheBookmarks() {
        StorageManager storage = MyApplication.getInstances(app).getStorageManager(app);
        storage.addBookmark(new Bookmark("https://docs.example/", "Docs"));
        tapRow("书签备份和管理");
        // This row opens a popup rather than a dialog fragment, so the popup is taken from
        // Robolectric's latest popup window.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = popup.getContentView().findViewById(R.id.popup_listview);
        assertEquals("清空书签", items.getAdapter().getItem(0));
        // Clicking position 0 with a null view stands for choosing the first menu entry. The store
        // is checked right away, without idling.
        items.performItemClick(null, 0, 0);
        assertEquals(0, size(storage.getAllBookmark()));
    }

    @Test
    public void agreementAndPrivacyRowsOpenTheirPages() {
        tapRow("用户协议");
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // start caused by the second tap.
        assertEquals(AgreementActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tapRow("隐私政策");
        assertEquals(YsxyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreDefaultsBringsBackTheDefaultSettings() {
        // Values other than the defaults are set first, so the reset has something to undo.
        AppSettings.setSearchEngine(app, 2);
        AppSettings.setTextZoom(app, 150);

        tapRow("一键恢复默认设置");
        dialog("restore_pref").findViewById(R.id.btn_ok).performClick();
        idle();

        assertEquals(0, AppSettings.getSelectedSearchEngine(app));
        // As asserted, the default text zoom is 99, and restoring also sends
        // ACTION_RESET_PREFERENCE.
        assertEquals(99, AppSettings.getTextZoom(app));
        assertTrue(broadcasts.contains(AppSettings.ACTION_RESET_PREFERENCE));
    }

    @Test
    public void feedbackOpensTheFeedbackPageInTheMainScreen() {
        // The main screen is built first so that it exists to receive the feedback broadcast and
        // to load the page in its current tab.
        BrowserFeedActivity main = Robolectric.buildActivity(BrowserFeedActivity.class).setup().get();
        idle();
        tapRow("意见反馈");
        assertTrue(broadcasts.contains(AppSettings.ACTION_GO_TO_QQ));
        // The settings screen finishes itself after the tap, leaving the main screen to show the
        // feedback page.
        assertTrue(activity.isFinishing());
        WebView page = findWebView(main.getCurrTabWeb().getView());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://jq.qq.com/"));
    }

    @Test
    public void forcedUpdateFromSettingsCannotBeClosedAway() throws Exception {
        // A JDK HttpServer on a free loopback port answers /version with a forced update to
        // versionCode 3. The apk url points at port 1 on loopback, where nothing in this test
        // listens.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            byte[] body = ("{\"code\":200,\"data\":{\"version\":\"1.3\",\"versionCode\":3,\"force\":true,"
                    + "\"url\":\"http://127.0.0.1:1/browser.apk\",\"list\":[\"faster pages\"]}}")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Both permissions are granted up front, so no permission request stands between the
        // version check and the update dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.REQUEST_INSTALL_PACKAGES);
        try {
            // as the "检测更新" row does, against a local answer: version 3, update forced
            page.updateHelper.checkVersion("http://127.0.0.1:" + server.getAddress().getPort() + "/version", true);
            // The check answers off the looper. The loop polls up to 300 times at 10 ms for the
            // "update" fragment before its close view is pressed.
            for (int i = 0; i < 300 && page.getChildFragmentManager().findFragmentByTag("update") == null; i++) {
                Thread.sleep(10);
                idle();
            }
            dialog("update").findViewById(R.id.close_view).performClick();
            idle();
            // closing the dialog of a forced update leaves, as on the main screen
            assertTrue(activity.isFinishing());
        } finally {
            // stop(0) closes at once; it sits in finally so a failed assertion does not leave the
            // server running.
            server.stop(0);
        }
    }
}
