/*
 * Exercises the history screen with storage seeded, before each test, with one page visited three
 * days ago. The first test loads a page in the main screen, opens history from the tool menu and
 * checks day grouping. It then searches for "old" and taps the result, whose RESULT_OK is returned
 * to the main screen so the current tab loads that URL. The second test records two pages for
 * today, turns on link display from the toolbar's popup menu and then clears all history. List
 * helpers and result plumbing come from BookmarkActivityTest.
 */
package com.belnenex.browser.activity;

import static com.belnenex.browser.Screens.findGmWebView;
import static com.belnenex.browser.Screens.resetSingletons;
import static com.belnenex.browser.activity.BookmarkActivityTest.dataRows;
import static com.belnenex.browser.activity.BookmarkActivityTest.layout;
import static com.belnenex.browser.activity.BookmarkActivityTest.mainScreenWithPage;
import static com.belnenex.browser.activity.BookmarkActivityTest.returnResult;
import static com.belnenex.browser.activity.BookmarkActivityTest.startedForResult;
import static com.belnenex.browser.activity.BookmarkActivityTest.tapPopupItem;
import static com.belnenex.browser.activity.BookmarkActivityTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.TimeUtils;
import com.base.views.webtool.ToolItem;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.R;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.browser.storage.WebHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Three days back is 3 × 24 × 3600 × 1000 = 259,200,000 ms, computed in long arithmetic. That
     * lands on an earlier day than today, so the entry gets its own header labelled by
     * TimeUtils.getDateText.
     */
    private final long oldTime = System.currentTimeMillis() - 3 * 24L * 3600 * 1000;
    private Application app;
    private StorageManager storage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons are reset before storage is fetched, so the seeded entry goes into the
        // storage this test's screens then use.
        resetSingletons();
        storage = MyApplication.getInstances(app).getStorageManager(app);
        storage.addHistory(new WebHistory("https://old.example/", "Old page", oldTime));
    }

    /**
     * Expects the list to be laid out already, since findViewHolderForAdapterPosition returns null
     * for a position without a bound holder.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void visitedPagesAreGroupedByDayFilteredAndOpened() throws Exception {
        // the tab records a page when it has loaded
        BrowserFeedActivity main = mainScreenWithPage("https://maps.example/");

        // Opening history goes through the main screen's tool handler; the started intent is then
        // matched by class and HISTORY_REQ_CODE.
        main.onToolClick(new ToolItem("history", 0, "历史"));
        HistoryActivity activity = startedForResult(main, HistoryActivity.class, HistoryActivity.HISTORY_REQ_CODE);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitForRows(list, 2);
        // newest first; a day header where the day changes
        assertEquals(2, dataRows(list));
        assertEquals(View.VISIBLE, row(list, 0, R.id.header).getVisibility());
        assertEquals("今天", ((TextView) row(list, 0, R.id.group_name)).getText().toString());
        // The day changes between the rows, so the second row shows a header of its own.
        assertEquals(View.VISIBLE, row(list, 1, R.id.header).getVisibility());
        assertEquals(TimeUtils.getDateText(oldTime), ((TextView) row(list, 1, R.id.group_name)).getText().toString());
        assertEquals("Old page", ((TextView) row(list, 1, R.id.text)).getText().toString());

        EditText input = activity.inputSearch.getEditText();
        input.setText("old");
        // The search runs on the IME search action, and its hits go to a separate list.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.search_result);
        assertEquals(View.VISIBLE, results.getVisibility());
        // The results list is laid out before rows are read, for the same holder reason as row.
        layout(results);
        assertEquals(1, dataRows(results));

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Hands the history screen's result back to the main screen, which then loads the chosen
        // URL in its current tab.
        returnResult(main, activity);
        assertEquals("https://old.example/", shadowOf(findGmWebView(main.getCurrTabWeb().getView())).getLastLoadedUrl());
    }

    @Test
    public void menuShowsLinksAndClearsHistory() throws Exception {
        storage.recordUrl(app, "Weather", "https://weather.example/");
        storage.recordUrl(app, "Maps", "https://maps.example/");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Two pages recorded today plus the seeded old page make three rows.
        waitForRows(list, 3);
        // two pages of today under one header
        assertEquals(View.GONE, row(list, 1, R.id.header).getVisibility());
        // Links are hidden until "显示链接" is chosen from the menu.
        assertEquals(View.GONE, row(list, 0, R.id.url).getVisibility());

        activity.commonToolBar.findViewWithTag("more").performClick();
        tapPopupItem("显示链接");
        // The list is laid out again so the rebound rows show the URL.
        layout(list);
        assertEquals(View.VISIBLE, row(list, 0, R.id.url).getVisibility());

        activity.commonToolBar.findViewWithTag("more").performClick();
        tapPopupItem("清除历史");
        assertEquals(0, dataRows(list));
        // Once history is cleared, storage reports null rather than an empty list.
        assertNull(storage.getAllHistory());
    }
}
