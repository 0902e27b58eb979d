/*
 * Drives the bookmark flow through the real screens under Robolectric: the main screen's menu
 * saves the current page as a bookmark and starts BookmarkActivity for a result, and the picked
 * bookmark comes back and loads in the tab. Robolectric has no web engine and does not run posted
 * work by itself, so the static helpers replay page events, poll for the list's background load
 * and lay views out by hand. Each test resets the StorageManager and BlackList singletons so
 * stores built for an earlier test's context are not reused.
 */
package com.belnenex.browser.activity;

import static com.belnenex.browser.Screens.findGmWebView;
import static com.belnenex.browser.Screens.idle;
import static com.belnenex.browser.Screens.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.views.input.edittext.EditTextLayout;
import com.base.views.webtool.ToolItem;

import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.ui.GmWebView;
import com.belnenex.browser.storage.Bookmark;
import com.belnenex.browser.storage.StorageManager;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    private Application app;
    private StorageManager storage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before getStorageManager, or the store made for an earlier test's application
        // would come back.
        resetSingletons();
        storage = MyApplication.getInstances(app).getStorageManager(app);
    }

    /** The main screen with a page loaded in its tab, as the web engine reports it. */
    static BrowserFeedActivity mainScreenWithPage(String url) {
        BrowserFeedActivity main = Robolectric.buildActivity(BrowserFeedActivity.class).setup().get();
        // Work the screen posted during setup runs only when the main looper idles, and the tab is
        // used right after.
        idle();
        main.getCurrTabWeb().loadUrl(url);
        GmWebView web = findGmWebView(main.getCurrTabWeb().getView());
        ShadowWebView page = shadowOf(web);
        // The history entry gives the view a current url, and the three client calls replay what
        // an engine reports for a load, in its order: started, progress 100, finished.
        page.pushEntryToHistory(url);
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebChromeClient().onProgressChanged(web, 100);
        page.getWebViewClient().onPageFinished(web, url);
        idle();
        return main;
    }

    /** Starts the screen that the main screen asked for with startActivityForResult. */
    static <T extends Activity> T startedForResult(Activity main, Class<T> screen, int requestCode) {
        // If the main screen started nothing this throws a NullPointerException; the asserts catch
        // a wrong screen or request code before the screen is built from that same intent.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    /** Hands the screen's result back to the main screen. */
    static void returnResult(Activity main, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // The screen must have called finish; receiveResult matches the result to the pending
        // request through the screen's own starting intent.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private void addTwoBookmarks() {
        // The main screen's "add bookmark" dialog saves a page like this.
        storage.addBookmark(new Bookmark("https://news.example/today", "Today's news", 0));
        storage.addBookmark(new Bookmark("https://shop.example/", "Shop", 0));
    }

    /** Lets the list's background load finish, then lays the list out. */
    static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        // Polls at most 300 times with 10 ms sleeps, about 3 s, because the adapter is filled by
        // background work posted back to the main looper; if rows never come, the caller's asserts
        // fail.
        for (int i = 0; i < 300 && dataRows(list) < rows; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Layout creates the view holders that findViewHolderForAdapterPosition returns; without
        // it the lookup gives null and rowText throws.
        layout(list);
    }

    static int dataRows(RecyclerView list) {
        return ((RvCommonAdapter<?>) list.getAdapter()).getDataCount();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    /** Taps the item with this text in the popup menu that is showing. */
    static void tapPopupItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = popup.getContentView().findViewById(R.id.popup_listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Menu items are compared with equals to the adapter's objects, so the text must match
            // the label exactly; the index is passed as both position and id.
            if (text.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    @Test
    public void currentPageIsBookmarkedListedFilteredAndOpened() throws Exception {
        // Stored before the main screen opens, so after the dialog saves Shop the list shows news
        // first and Shop at row 1.
        storage.addBookmark(new Bookmark("https://news.example/today", "Today's news", 0));
        BrowserFeedActivity main = mainScreenWithPage("https://shop.example/");

        // menu "add bookmark": the dialog shows the page; the name is edited and saved
        main.onToolClick(new ToolItem("add_bookmark", 0, "加入书签"));
        idle();
        // Read back by tag after idling because the dialog's fragment transaction commits on the
        // main looper.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("bookmark");
        EditTextLayout url = dialog.getDialog().findViewById(R.id.input_url);
        assertEquals("https://shop.example/", url.getText().toString());
        ((EditTextLayout) dialog.getDialog().findViewById(R.id.input_name)).setText("Shop");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        idle();

        // menu "bookmarks": the screen lists both, filters, and the tapped one opens in the tab
        main.onToolClick(new ToolItem("bookmark", 0, "书签"));
        BookmarkActivity activity = startedForResult(main, BookmarkActivity.class, BookmarkActivity.BOOKMARK_REQ_CODE);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitForRows(list, 2);
        assertEquals(2, dataRows(list));
        assertEquals("Shop", rowText(list, 1));

        EditText input = activity.inputSearch.getEditText();
        input.setText("news");
        // The IME search action shows matches in a second RecyclerView and hides the full list;
        // "news" matches only the first bookmark.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.search_result);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The result list has just become visible, so it needs its own layout before its rows
        // exist.
        layout(results);
        assertEquals(1, dataRows(results));
        assertEquals("Today's news", rowText(results, 0));

        // The tap sets RESULT_OK and finishes; returnResult then hands the url to the main screen,
        // which must load it last in the tab.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        returnResult(main, activity);
        assertEquals("https://news.example/today",
                shadowOf(findGmWebView(main.getCurrTabWeb().getView())).getLastLoadedUrl());
    }

    @Test
    public void longPressAddsToHomePageAndDeletes() throws Exception {
        final List<String> added = new ArrayList<>();
        // Adding to the home page also sends a local broadcast carrying the url; the receiver
        // records it for the check below.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added.add(intent.getStringExtra("url"));
            }
        }, new IntentFilter("action.quickweb.add"));
        addTwoBookmarks();
        storage.addBookmark(new Bookmark("https://mail.example/", "Mail", 0));

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitForRows(list, 3);

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        tapPopupItem("添加到主页");
        boolean onHome = false;
        // The collection is checked before any idle, so the add is stored by the time the tap
        // returns, while the broadcast arrives only once the looper is idled.
        for (WebPageInfo web : MyApplication.getInstances(app).getLocalWebCollection().getNormalWebs()) {
            onHome |= "https://news.example/today".equals(web.getUrl());
        }
        assertTrue(onHome);
        ShadowLooper.idleMainLooper();
        assertEquals("https://news.example/today", added.get(0));

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        tapPopupItem("删除");
        // The deleted row leaves the adapter, so after a new layout Shop moves up to position 0
        // and two rows remain.
        layout(list);
        assertEquals(2, dataRows(list));
        assertEquals("Shop", rowText(list, 0));
        assertNull(storage.getBookmark("https://news.example/today"));

        // The rows below a deleted one act on their own bookmark.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        tapPopupItem("删除");
        layout(list);
        assertNull(storage.getBookmark("https://shop.example/"));
        // Mail is now the only row, and tapping it puts its url in the result intent's "url"
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://mail.example/", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }
}
