/*
 * Exercises StorageManager against Robolectric's SQLite database. Each test resets the singleton
 * so it binds to that test's application, writes through the manager's public methods and checks
 * the results either through its getters or by counting rows directly in the history and
 * suggestion tables. The cases cover repeat visits on one day, stealth mode, history time-range
 * bounds, editing a bookmark by id, titles that arrive after the visit, and how searched words are
 * stored and offered back in order.
 */
package com.belnenex.browser.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.suggest.SuggestBean;
import com.belnenex.browser.suggest.SuggestWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    /**
     * One day in milliseconds, 86,400,000; the tests date rows by whole days back from the current
     * time.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Context context;
    private StorageManager storage;

    /** The manager is a process singleton bound to the first context; each test has a new one. */
    static StorageManager freshStorage(Context context) throws Exception {
        // Setting the private static mInstances to null forces getInstances to build a new manager
        // for the context it is given.
        Field f = StorageManager.class.getDeclaredField("mInstances");
        f.setAccessible(true);
        f.set(null, null);
        return StorageManager.getInstances(context);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        storage = freshStorage(context);
    }

    /**
     * Counts the rows matching a where clause through its own open helper, bypassing the manager,
     * so the tests see what was really written; a null where counts the whole table, and the
     * cursor and database are closed before returning.
     */
    private int count(String table, String where, String... args) {
        SQLiteDatabase db = new StorageSQLOpenHelper(context).getReadableDatabase();
        Cursor c = db.query(table, null, where, args, null, null, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void pageVisitedTwiceSameDayIsOneHistoryRowAndOneSuggestion() {
        // Two visits to the same URL on the same day must leave one history row and one suggestion
        // whose use_times is 2.
        storage.recordUrl(context, "Page", "https://a.example/");
        storage.recordUrl(context, "Page", "https://a.example/");
        // file pages are never recorded
        assertEquals(0, storage.recordUrl(context, "local", "file:///android_asset/x.html"));

        assertEquals(1, count(StorageSQLOpenHelper.TB_HISTORY, null));
        assertEquals(1, count(StorageSQLOpenHelper.TB_SUGGEST, "url = ? and use_times = 2", "https://a.example/"));

        // the same page on another day is another row, listed newest first
        storage.addHistory(new WebHistory("https://a.example/", "Page", System.currentTimeMillis() - 3 * DAY));
        // With both bounds 0 there is no range, so every history row is returned.
        List<WebHistory> all = storage.getHistory(0, 0);
        assertEquals(2, all.size());
        // The newest row comes first, and it carries the group label given to today's entries.
        assertEquals("今天", all.get(0).getGroupName());
    }

    @Test
    public void stealthModeKeepsSuggestionButNoHistory() {
        AppSettings.setStealth(context, true);
        storage.recordUrl(context, "Secret", "https://s.example/");
        // With no history rows, getAllHistory gives null rather than an empty list.
        assertNull(storage.getAllHistory());
        assertEquals(1, count(StorageSQLOpenHelper.TB_SUGGEST, "url = ?", "https://s.example/"));
    }

    @Test
    public void historyTimeRangeBounds() {
        long now = System.currentTimeMillis();
        storage.addHistory(new WebHistory("https://old.example/", "old", now - 10 * DAY));
        storage.addHistory(new WebHistory("https://mid.example/", "mid", now - 5 * DAY));
        storage.addHistory(new WebHistory("https://new.example/", "new", now));

        // For the window from 6 days ago to 1 day ago, old (−10 days) and new (now) fall outside
        // and only mid (−5 days) is inside.
        List<WebHistory> both = storage.getHistory(now - 6 * DAY, now - DAY);
        assertEquals(1, both.size());
        assertEquals("https://mid.example/", both.get(0).getUrl());
        // only an end bound: everything up to it, newest first
        List<WebHistory> until = storage.getHistory(0, now - DAY);
        // A start of 0 means no start bound, so mid (−5) then old (−10) are listed, and new (now)
        // is past the end.
        assertEquals("https://mid.example/", until.get(0).getUrl());
        assertEquals("https://old.example/", until.get(1).getUrl());
        // an end before the start is dropped: everything from the start on
        assertEquals(2, storage.getHistory(now - 6 * DAY, now - 8 * DAY).size());
        // nothing in range gives null, not an empty list
        assertNull(storage.getHistory(now + DAY, 0));
    }

    @Test
    public void savingAnExistingBookmarkIdEditsIt() {
        // Id 0 adds a new row and returns its id; passing that id back updates the row instead of
        // adding a second one.
        long id = storage.addBookmark(new Bookmark("https://b.example/", "B", 0));
        storage.addBookmark(new Bookmark("https://b.example/", "B renamed", id));

        List<Bookmark> all = storage.getAllBookmark();
        assertEquals(1, all.size());
        assertEquals("B renamed", all.get(0).getTitle());
        assertEquals(id, storage.getBookmark("https://b.example/").getId());

        // delBookmark returns the number of rows removed; with none left, getAllBookmark gives
        // null.
        assertEquals(1, storage.delBookmark(id));
        assertNull(storage.getAllBookmark());
    }

    @Test
    public void titleArrivingLaterUpdatesHistoryAndSuggestion() {
        // A visit recorded with a null title, as when a page has only started loading;
        // updateUrlTitle keyed by URL must then fill the title in both tables.
        storage.recordUrl(context, null, "https://t.example/");
        storage.updateUrlTitle("https://t.example/", "Loaded title");
        assertEquals("Loaded title", storage.getAllHistory().get(0).getTitle());
        assertEquals(1, count(StorageSQLOpenHelper.TB_SUGGEST, "word_or_title = ?", "Loaded title"));
    }

    @Test
    public void searchWordTypedTwiceIsStoredOnceAndOfferedAgain() throws Exception {
        // the main screen records each searched word like this
        storage.recordSearchWord("weather today");
        // The short sleeps give each recorded word a later time than the one before, so the order
        // in which words are offered is deterministic.
        Thread.sleep(5);
        storage.recordSearchWord("news");
        Thread.sleep(5);
        storage.recordSearchWord("weather today");

        final List<SuggestBean> offered = new ArrayList<>();
        // Suggestions arrive on a callback, so the loop below sleeps 10 ms and idles the main
        // looper, up to 300 times (about 3 s), until they are posted.
        SuggestWord.loadSuggestWord(context, new SuggestWord.OnGetSuggestWordCallback() {
            @Override
            public void onGetData(List<SuggestBean> suggestBeans) {
                offered.addAll(suggestBeans);
            }
        });
        for (int i = 0; i < 300 && offered.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // stored once, used twice, and as the latest word offered first
        assertEquals(2, offered.size());
        assertEquals("weather today", offered.get(0).getTitle());
        assertEquals(2, offered.get(0).getUseTimes());
        // A query with only part of the word still finds exactly the one stored row.
        assertEquals(1, storage.querySuggest("weather").size());
    }
}
