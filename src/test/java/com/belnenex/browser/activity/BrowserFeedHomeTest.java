package com.belnenex.browser.activity;

import static com.belnenex.browser.Screens.findGmWebView;
import static com.belnenex.browser.Screens.idle;
import static com.belnenex.browser.Screens.resetSingletons;
import static com.belnenex.browser.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.okhttp.HttpWrapper;
import com.belnenex.browser.R;
import com.belnenex.browser.storage.PrefStorage;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The main screen's home page: the quick-entry grid (tap, long-press menu, the editor, delete) and
 * the news feed (first page, next page at the end, a failed page). The app's servers are played
 * in-process: the shared OkHttp client of HttpWrapper answers the paths in {@link #replies}, and
 * any other request fails as an unreachable host does.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserFeedHomeTest {

    private static final String SYS = "{\"data\":[{\"name\":\"Portal\",\"favicon\":\"\",\"url\":\"https://portal.example/\","
            + "\"system\":true,\"visibility\":true,\"logo_url\":\"https://img.example/p.png\"}]}";

    private Application app;
    private ActivityController<BrowserFeedActivity> controller;
    private BrowserFeedActivity activity;
    /** path -> replies; the last one stays, earlier ones are used once each. */
    private final Map<String, ConcurrentLinkedDeque<Object[]>> replies = new ConcurrentHashMap<>();
    private final List<String> requested = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
        setHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            requested.add(path);
            ConcurrentLinkedDeque<Object[]> queue = replies.get(path);
            if (queue == null) {
                throw new IOException("Unable to resolve host " + chain.request().url().host());
            }
            Object[] reply = queue.size() > 1 ? queue.poll() : queue.peek();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code((Integer) reply[0]).message("-")
                    .body(ResponseBody.create(MediaType.parse("application/json"), (String) reply[1])).build();
        }).build());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
        setHttpClient(null);
        resetSingletons();
    }

    private static void setHttpClient(OkHttpClient client) throws Exception {
        Field f = HttpWrapper.class.getDeclaredField("sClient");
        f.setAccessible(true);
        f.set(null, client);
    }

    private void reply(String path, Object[]... answers) {
        ConcurrentLinkedDeque<Object[]> queue = new ConcurrentLinkedDeque<>();
        for (Object[] a : answers) {
            queue.add(a);
        }
        replies.put(path, queue);
    }

    private static Object[] ok(String body) {
        return new Object[]{200, body};
    }

    private void start() {
        controller = Robolectric.buildActivity(BrowserFeedActivity.class, new Intent(app, BrowserFeedActivity.class)).setup();
        activity = controller.get();
        idle();
        // The tab's home page (the blank page) finishes loading, which shows the home page.
        WebView web = findGmWebView(activity.getCurrTabWeb().getView());
        String blank = "file:///android_asset/html/about_blank.html";
        shadowOf(web).pushEntryToHistory(blank);
        shadowOf(web).getWebViewClient().onPageStarted(web, blank, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, blank);
        idle();
    }

    /** The main screen comes back to the front (after another screen). */
    private void comeBack() {
        controller.pause().stop().restart().start().resume();
        idle();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.headContent);
    }

    private List<String> gridTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) grid.getLayoutManager().findViewByPosition(i).findViewById(R.id.text)).getText().toString());
        }
        return titles;
    }

    private View tile(int position) {
        return grid().getLayoutManager().findViewByPosition(position);
    }

    /** Long-presses a tile and picks an item of its menu. */
    private void menu(int position, String item) {
        tile(position).performLongClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = popup.getContentView().findViewById(R.id.popup_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private String lastLoadedUrl() {
        return shadowOf(findGmWebView(activity.getCurrTabWeb().getView())).getLastLoadedUrl();
    }

    @Test
    public void quickEntries_tapOpens_editUntickAndSort_deleteAtOnce() {
        // The built-in list as last fetched, and the user's own entries.
        PrefStorage.putString(app, "system_web", SYS);
        PrefStorage.putString(app, "favorite_web", "{\"data\":["
                + "{\"name\":\"One\",\"favicon\":\"#FF0000\",\"url\":\"https://one.example/\",\"system\":false},"
                + "{\"name\":\"Two\",\"favicon\":\"#00FF00\",\"url\":\"https://two.example/\",\"system\":false},"
                + "{\"name\":\"Three\",\"favicon\":\"#0000FF\",\"url\":\"https://three.example/\",\"system\":false}]}");
        start();
        assertEquals(java.util.Arrays.asList("Portal", "One", "Two", "Three"), gridTitles());

        // Long-press, "edit": the editor opens with the user's entries ticked.
        menu(2, "编辑");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditQuickWebActivity.class.getName(), edit.getComponent().getClassName());
        EditQuickWebActivity editor = Robolectric.buildActivity(EditQuickWebActivity.class, edit).setup().get();
        idle();
        RecyclerView list = editor.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Untick "Two", drag "Three" to the front (the move the drag helper reports), done.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.check_view).performClick();
        idle();
        editor.adapter.onItemMove(2, 0);
        editor.findViewById(R.id.submit).performClick();
        assertTrue(editor.isFinishing());

        comeBack();
        assertEquals(java.util.Arrays.asList("Portal", "Three", "One"), gridTitles());

        // "Delete" takes the entry off the grid at once, and for good.
        menu(2, "删除链接");
        assertEquals(java.util.Arrays.asList("Portal", "Three"), gridTitles());
        comeBack();
        assertEquals(java.util.Arrays.asList("Portal", "Three"), gridTitles());

        // Tapping an entry opens its url in the current tab.
        tile(1).performClick();
        idle();
        assertEquals("https://three.example/", lastLoadedUrl());
    }

    @Test
    public void quickEntries_anEntryStoredWithoutName_staysAndTheEditorOpens() {
        // A page added itself without a title: its entry is stored without "name".
        PrefStorage.putString(app, "system_web", SYS);
        PrefStorage.putString(app, "favorite_web", "{\"data\":["
                + "{\"name\":\"One\",\"favicon\":\"#FF0000\",\"url\":\"https://one.example/\",\"system\":false},"
                + "{\"url\":\"https://two.example/\",\"system\":false}]}");
        start();
        assertEquals(java.util.Arrays.asList("Portal", "One", "https://two.example/"), gridTitles());

        menu(1, "编辑");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        EditQuickWebActivity editor = Robolectric.buildActivity(EditQuickWebActivity.class, edit).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void feed_showsItsItems_asksForTheNextPageAtTheEnd_failedPageShowsErrorState() throws Exception {
        reply("/api/RecommendSwitch/itemList", ok(SYS));
        reply("/api/index.php", ok("{\"images\":[{\"Link\":\"https://pic.example/1\",\"Img\":\"https://img.example/1.jpg\",\"Name\":\"Pic\"}]}"));
        reply("/json/search_hint.json", ok("{\"title\":\"Search the web\",\"url\":\"https://hint.example/\"}"));
        reply("/api/Uc/getToken", ok("{\"access_token\":\"tok\"}"));
        reply("/openiflow/openapi/v3/channels", ok("{\"status\":0,\"data\":{\"channel\":[{\"id\":100,\"name\":\"推荐\"},{\"id\":200,\"name\":\"娱乐\"}]}}"));
        reply("/api/uc/getArticle/channel/100", ok(page("a", 3)), new Object[]{500, ""});
        reply("/api/uc/getArticle/channel/200", ok(page("b", 2)));
        start();

        RecyclerView feed = activity.findViewById(R.id.feed);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) feed.getAdapter();
        waitFor(() -> adapter.getData().size() >= 4);
        // The custom picture, then the first channel's articles; the grid and the hint came too.
        assertEquals("Pic", ((com.belnenex.browser.bean.WebPageInfo) adapter.getData().get(0)).getTitle());
        assertEquals("a0", ((com.belnenex.browser.bean.WebPageInfo) adapter.getData().get(1)).getTitle());
        assertEquals("Portal", gridTitles().get(0));
        assertEquals("Search the web", ((TextView) activity.findViewById(R.id.empty_page).findViewById(R.id.input)).getHint().toString());

        // At the end of the list the next page (the other channel) is asked for and added.
        feed.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 6);
        assertTrue(requested.contains("/api/uc/getArticle/channel/200"));

        // The page after that fails: the list's footer shows the failed state.
        feed.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> {
            View footer = feed.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
            return footer != null && footer.findViewById(R.id.load_more_load_fail_view).getVisibility() == View.VISIBLE;
        });
        assertEquals(6, adapter.getData().size());

        // Tapping an article opens it.
        feed.scrollToPosition(2);
        idle();
        feed.getLayoutManager().findViewByPosition(2).performClick();
        idle();
        assertEquals("https://news.example/a0", lastLoadedUrl());
    }

    @Test
    public void feed_listFailsAfterTheFeedSetUpFailedFirst_nextPageShowsErrorState() throws Exception {
        reply("/api/RecommendSwitch/itemList", ok(SYS));
        reply("/api/index.php", ok("{\"images\":[{\"Link\":\"https://pic.example/1\",\"Img\":\"https://img.example/1.jpg\",\"Name\":\"Pic\"}]}"));
        reply("/json/search_hint.json", ok("{\"title\":\"Search the web\",\"url\":\"https://hint.example/\"}"));
        // The feed's token fails once (the first page has no articles), then the list fails.
        reply("/api/Uc/getToken", new Object[]{500, ""}, ok("{\"access_token\":\"tok\"}"));
        reply("/openiflow/openapi/v3/channels", ok("{\"status\":0,\"data\":{\"channel\":[{\"id\":100,\"name\":\"推荐\"}]}}"));
        reply("/api/uc/getArticle/channel/100", new Object[]{500, ""});
        start();

        RecyclerView feed = activity.findViewById(R.id.feed);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) feed.getAdapter();
        waitFor(() -> adapter.getData().size() >= 1);
        // At the end the next page is asked for: the feed sets up again and its list fails.
        feed.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> {
            View footer = feed.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
            return footer != null && footer.findViewById(R.id.load_more_load_fail_view).getVisibility() == View.VISIBLE;
        });
        assertTrue(requested.contains("/api/uc/getArticle/channel/100"));
        assertEquals(1, adapter.getData().size());
    }

    /** A page of the article list api with n plain articles titled prefix0..prefix(n-1). */
    private static String page(String prefix, int n) {
        StringBuilder items = new StringBuilder();
        StringBuilder articles = new StringBuilder();
        for (int i = 0; i < n; i++) {
            String id = prefix + i;
            items.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"map\":\"article\"}");
            articles.append(i == 0 ? "" : ",").append("\"").append(id).append("\":{\"style_type\":1,\"url\":\"https://news.example/")
                    .append(id).append("\",\"id\":\"").append(id).append("\",\"title\":\"").append(id)
                    .append("\",\"item_type\":0,\"recoid\":\"r\",\"cmt_cnt\":0,\"source_name\":\"Src\"}");
        }
        return "{\"status\":0,\"data\":{\"items\":[" + items + "],\"articles\":{" + articles + "}}}";
    }
}
