package com.belnenex.browser.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnenex.browser.R;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.bean.listener.IndexWebListener;
import com.belnenex.browser.bean.listener.QuickentryWebListener;
import com.belnenex.browser.bean.listener.SearchHintListener;
import com.belnenex.browser.storage.PrefStorage;
import com.belnenex.newbw.adapter.HomeFeedNewAdapter;
import com.belnenex.newbw.customviews.CustomLoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home page's data: IndexDataSource wired to a feed list the way BrowserFeedActivity wires it
 * (HomeFeedNewAdapter with CustomLoadMoreView, load-more asking loadNext, the listener bodies),
 * against the app's servers played by a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexDataSourceTest {

    private HttpServer server;
    private String base;
    /** path -> {code, body}; paths not listed answer 404. */
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    private final List<String> requested = new CopyOnWriteArrayList<>();

    private Activity activity;
    private RecyclerView feedRv;
    private HomeFeedNewAdapter feedAdapter;
    private IndexDataSource dataSource;
    private final List<WebPageInfo> quickEntries = new ArrayList<>();
    private String hint;
    private int setWebsCalls;
    private int pageCalls;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            Object[] reply = replies.get(path);
            byte[] body = (reply == null ? "" : (String) reply[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : (Integer) reply[0], body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        replies.put("/sys", new Object[]{200, "{\"data\":[{\"name\":\"Portal\",\"favicon\":\"\",\"url\":\"https://portal.example\","
                + "\"system\":true,\"visibility\":true,\"logo_url\":\"https://img.example/p.png\"}]}"});
        replies.put("/custom", new Object[]{200, "{\"images\":[{\"Link\":\"https://pic.example/1\",\"Img\":\"https://img.example/1.jpg\",\"Name\":\"Pic\"}]}"});
        replies.put("/hint", new Object[]{200, "{\"title\":\"Search the web\",\"url\":\"https://hint.example\"}"});
        replies.put("/token", new Object[]{200, "{\"access_token\":\"tok\"}"});
        replies.put("/channels", new Object[]{200, "{\"status\":0,\"data\":{\"channel\":[{\"id\":100,\"name\":\"推荐\"},{\"id\":200,\"name\":\"娱乐\"}]}}"});
        replies.put("/list/100", new Object[]{200, page("a", 3)});
        replies.put("/list/200", new Object[]{200, page("b", 2)});

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The user's own entry, saved earlier by "add to home page".
        PrefStorage.putString(activity, "favorite_web", "{\"data\":[{\"name\":\"Mine\",\"favicon\":\"#FF0000\","
                + "\"url\":\"https://mine.example\",\"system\":false}]}");

        // The feed list as BrowserFeedActivity.initFeedWeb builds it.
        feedRv = new RecyclerView(activity);
        feedRv.setLayoutManager(new GridLayoutManager(activity, 2));
        feedAdapter = new HomeFeedNewAdapter(new ArrayList<MultiItemEntity>(), activity);
        feedRv.setAdapter(feedAdapter);
        feedAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                dataSource.loadNext();
            }
        }, feedRv);
        feedAdapter.setLoadMoreView(new CustomLoadMoreView());
        // A short list window, so the footer shows only when the list is scrolled to its end.
        android.widget.FrameLayout root = new android.widget.FrameLayout(activity);
        root.addView(feedRv, new android.widget.FrameLayout.LayoutParams(1080, 150));
        activity.setContentView(root);

        IndexWebListener feedListener = new IndexWebListener() {
            @Override
            public void setWebs(List<WebPageInfo> list) {
                setWebsCalls++;
                feedAdapter.setNewData((List<MultiItemEntity>) (List) list);
            }

            @Override
            public void addWebs(List<WebPageInfo> list) {
                feedAdapter.addData((List<MultiItemEntity>) (List) list);
            }

            @Override
            public void setError(int code, String errMsg) {
                pageCalls++;
                if (code == 0)
                    feedAdapter.loadMoreComplete();
                else
                    feedAdapter.loadMoreFail();
            }

            @Override
            public void setEmpty() {
                feedAdapter.loadMoreEnd();
            }
        };
        QuickentryWebListener gridListener = list -> {
            quickEntries.clear();
            quickEntries.addAll(list);
        };
        SearchHintListener hintListener = web -> hint = web == null ? null : web.getTitle();
        dataSource = new IndexDataSource(activity, gridListener, feedListener, hintListener);
        pointAt(dataSource.recommentSource, "sysSource", "mUrl", base + "/sys");
        pointAt(dataSource, "customSource", "mUrl", base + "/custom");
        pointAt(dataSource, "searchSource", "mUrl", base + "/hint");
        set(dataSource.ucFeedSource, "getTokenUrl", base + "/token");
        set(dataSource.ucFeedSource, "getChannelUrl", base + "/channels?access_token={token}&app={app}");
        set(dataSource.ucFeedSource, "channelListUrl", base + "/list/{cid}?access_token={token}&app={app}");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void feedShowsItsItems_asksForNextPageAtTheEnd_failedPageShowsErrorState() throws Exception {
        dataSource.init();
        // The saved entries show at once, before the network answers.
        assertEquals("Mine", quickEntries.get(quickEntries.size() - 1).getTitle());

        waitFor(() -> setWebsCalls == 1);
        // Built-in entries from the server come first, then the user's own.
        assertEquals(2, quickEntries.size());
        assertEquals("Portal", quickEntries.get(0).getTitle());
        assertEquals("Mine", quickEntries.get(1).getTitle());
        assertEquals("Search the web", hint);
        // The custom picture, then the three articles of the first channel.
        assertEquals(4, feedAdapter.getData().size());
        assertEquals(105, feedAdapter.getData().get(0).getItemType());
        assertEquals("a0", ((WebPageInfo) feedAdapter.getData().get(1)).getTitle());
        assertEquals(111, feedAdapter.getData().get(1).getItemType());

        // Scrolling to the end binds the footer, which asks for the next page (the other channel).
        int before = pageCalls;
        scrollToEnd();
        waitFor(() -> pageCalls > before);
        assertTrue(requested.contains("/list/200"));
        assertEquals(6, feedAdapter.getData().size());
        assertEquals("b1", ((WebPageInfo) feedAdapter.getData().get(5)).getTitle());

        // The next page fails: the footer shows its failed state.
        replies.put("/list/100", new Object[]{500, ""});
        int failedBefore = pageCalls;
        scrollToEnd();
        waitFor(() -> pageCalls > failedBefore);
        shadowOf(Looper.getMainLooper()).idle();
        View footer = feedRv.getLayoutManager().findViewByPosition(feedAdapter.getItemCount() - 1);
        assertNotNull(footer);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_load_fail_view).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.load_more_loading_view).getVisibility());
        assertEquals(6, feedAdapter.getData().size());
    }

    /** A page of the UC list api with n plain articles titled prefix0..prefix(n-1). */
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

    private void scrollToEnd() {
        feedRv.scrollToPosition(feedAdapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private interface Condition {
        boolean met();
    }

    private static void pointAt(Object owner, String sourceField, String urlField, String url) throws Exception {
        set(get(owner, sourceField), urlField, url);
    }

    private static Object get(Object owner, String name) throws Exception {
        Field f = findField(owner.getClass(), name);
        return f.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        findField(owner.getClass(), name).set(owner, value);
    }

    private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
