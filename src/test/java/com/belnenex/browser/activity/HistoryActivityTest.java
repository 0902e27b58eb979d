package com.belnenex.browser.activity;

import static com.belnenex.browser.activity.BookmarkActivityTest.dataRows;
import static com.belnenex.browser.activity.BookmarkActivityTest.layout;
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

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private final long oldTime = System.currentTimeMillis() - 3 * 24L * 3600 * 1000;
    private StorageManager storage;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field f = StorageManager.class.getDeclaredField("mInstances");
        f.setAccessible(true);
        f.set(null, null);
        storage = MyApplication.getInstances(app).getStorageManager(app);
        // A tab records its page like this when the page has loaded.
        storage.addHistory(new WebHistory("https://old.example/", "Old page", oldTime));
        storage.recordUrl(app, "Weather", "https://weather.example/");
        storage.recordUrl(app, "Maps", "https://maps.example/");
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void historyIsGroupedByDayFilteredAndOpened() throws Exception {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitForRows(list, 3);
        assertEquals(3, dataRows(list));
        // newest first; a day header where the day changes
        assertEquals(View.VISIBLE, row(list, 0, R.id.header).getVisibility());
        assertEquals("今天", ((TextView) row(list, 0, R.id.group_name)).getText().toString());
        assertEquals(View.GONE, row(list, 1, R.id.header).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2, R.id.header).getVisibility());
        assertEquals(TimeUtils.getDateText(oldTime), ((TextView) row(list, 2, R.id.group_name)).getText().toString());
        assertEquals("Old page", ((TextView) row(list, 2, R.id.text)).getText().toString());

        EditText input = activity.inputSearch.getEditText();
        input.setText("maps");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.search_result);
        assertEquals(View.VISIBLE, results.getVisibility());
        layout(results);
        assertEquals(1, dataRows(results));

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://maps.example/", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void menuShowsLinksAndClearsHistory() throws Exception {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitForRows(list, 3);
        assertEquals(View.GONE, row(list, 0, R.id.url).getVisibility());

        activity.commonToolBar.findViewWithTag("more").performClick();
        tapPopupItem("显示链接");
        layout(list);
        assertEquals(View.VISIBLE, row(list, 0, R.id.url).getVisibility());

        activity.commonToolBar.findViewWithTag("more").performClick();
        tapPopupItem("清除历史");
        assertEquals(0, dataRows(list));
        assertNull(storage.getAllHistory());
    }
}
