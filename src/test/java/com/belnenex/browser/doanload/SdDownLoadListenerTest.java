package com.belnenex.browser.doanload;

import static com.belnenex.browser.Screens.findWebView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.activity.DownloadActivity;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.service.DownLoadNotifyService;
import com.belnenex.browser.storage.PrefStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A page offers a download: the prompt, Aria fetching the file from a local server, the
 * notification, the downloads screen (pause, resume, delete) and the install of a finished APK.
 */
@RunWith(RobolectricTestRunner.class)
public class SdDownLoadListenerTest {

    private Application app;
    private ServerSocket server;
    private final byte[] apk = new byte[300 * 1024];
    private String base;
    private final List<String> ranges = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache; each test has new storage folders.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The device grants the manifest's normal permissions at install; storage the person
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's shared storage has its Download folder and room (Robolectric: none of it).
        File downloads = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ShadowStatFs.registerStats(downloads, 1 << 20, 1 << 19, 1 << 19);
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        new Thread(this::serve, "file-server").start();
        base = "http://127.0.0.1:" + server.getLocalPort();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * A plain HTTP/1.1 file server on 127.0.0.1: 206 with Content-Range for a Range request,
     * header names as web servers write them. (The JDK's HttpServer writes "Content-length",
     * which the JVM's HttpURLConnection, unlike Android's, keeps apart from the
     * "Content-Length" Aria looks up, so Aria would never learn the size.)
     */
    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> answer(socket)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            String range = null;
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
            }
            ranges.add(String.valueOf(range));
            int from = 0, to = apk.length - 1;
            if (range != null) {
                String[] p = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(p[0].trim());
                if (!p[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(p[1].trim()));
            }
            int len = to - from + 1;
            OutputStream out = s.getOutputStream();
            out.write(((range != null ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to
                    + "/" + apk.length : "HTTP/1.1 200 OK") + "\r\nContent-Length: " + len
                    + "\r\nContent-Type: application/vnd.android.package-archive\r\nAccept-Ranges: bytes"
                    + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            if (request.startsWith("HEAD")) return;
            if (from > 0) {
                out.write(apk, from, len);
                return;
            }
            // A slow network: the first half trickles in (Aria counts what it read once a
            // second), then nothing more comes until the client hangs up.
            out.write(apk, 0, 1024);
            out.flush();
            Thread.sleep(1100);
            out.write(apk, 1024, apk.length / 2 - 1024);
            out.flush();
            s.setSoTimeout(10_000);
            in.read();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** Waits (bounded) for the download's own threads, letting the main looper run meanwhile. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // the clock moves on with real time, so the screens lay out their lists
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The page in the main screen's first tab: its web view hands downloads to the app. */
    private WebView page() {
        BrowserFeedActivity main = Robolectric.buildActivity(BrowserFeedActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return findWebView(main.getCurrTabWeb().getView());
    }

    /** The page offers the file, as the web engine reports a download link. */
    private static void offer(WebView webView, String url) {
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "Mozilla/5.0", null,
                "application/vnd.android.package-archive", 300 * 1024);
        ShadowLooper.idleMainLooper();
    }

    private static Dialog prompt(WebView webView) {
        DialogFragment f = (DialogFragment) ((FragmentActivity) webView.getContext())
                .getSupportFragmentManager().findFragmentByTag("ask_download");
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private String notificationText(int id) {
        Notification n = notification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The first row of a page of the downloads screen (0 running, 1 done), or null. */
    private static View row(DownloadActivity screen, int page) {
        RecyclerView list = screen.getFragmentList().get(page).getView().findViewById(R.id.recyclerview);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static DownloadActivity downloadsScreen(Intent intent) {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void offeredApkIsAskedDownloadedPausedResumedInstalledAndDeleted() throws Exception {
        WebView webView = page();
        String url = base + "/files/app.apk";
        offer(webView, url);
        Dialog dialog = prompt(webView);
        assertEquals("即将下载\"app.apk\",是否允许?",
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();

        // The system starts the notification service that the listener asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadNotifyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownLoadNotifyService.class, started).create().startCommand(0, 1);

        // Part of the file has come when the network stalls: notification and screen show it.
        int id = url.hashCode();
        waitFor("notification", () -> notification(id) != null);
        Intent[] tap = shadowOf(notification(id).contentIntent).getSavedIntents();
        assertEquals(BrowserFeedActivity.class.getName(), tap[0].getComponent().getClassName());
        DownloadActivity screen = downloadsScreen(tap[1]);
        waitFor("progress", () -> !"0%".equals(text(row(screen, 0), R.id.tv_progress)));
        String percent = text(row(screen, 0), R.id.tv_progress);
        assertEquals("app.apk", text(row(screen, 0), R.id.tv_name));
        assertTrue(text(row(screen, 0), R.id.tv_message).endsWith("/300KB"));
        assertEquals("下载进度" + percent, notificationText(id));
        assertNull(row(screen, 1));

        long pausedAt = System.currentTimeMillis();
        row(screen, 0).performClick();
        waitFor("pause", () -> "已暂停下载".equals(text(row(screen, 0), R.id.tv_message)));
        assertEquals("已暂停", notificationText(id));

        // The list takes one click per 800 ms; resuming asks the server for the rest (206).
        Thread.sleep(Math.max(0, 850 - (System.currentTimeMillis() - pausedAt)));
        row(screen, 0).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/app.apk");
        waitFor("done", () -> "下载完成".equals(notificationText(id)));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        String resumed = ranges.get(ranges.size() - 1);
        assertTrue(resumed, resumed.matches("bytes=[1-9][0-9]*-" + (apk.length - 1)));

        // The finished APK opens the installer through the app's FileProvider.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.belnenex.browser.provider/external/Download/app.apk",
                install.getData().toString());

        // Next time the downloads screen lists it as done; a tap installs, the cross deletes.
        DownloadActivity again = downloadsScreen(new Intent(app, DownloadActivity.class));
        assertNull(row(again, 0));
        assertEquals("300KB", text(row(again, 1), R.id.tv_message));
        row(again, 1).performClick();
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        row(again, 1).findViewById(R.id.delete).performClick();
        waitFor("delete", () -> !file.exists());
        assertNull(row(again, 1));
        assertNull(notificationText(id));
    }

    @Test
    public void urlOnTheDownloadBlacklistIsRefusedWithoutAsking() throws Exception {
        // The blacklist as the server last sent it (kept in the cache), read again at start.
        BlackList blackList = BlackList.getinstances(app);
        blackList.destory();
        PrefStorage.putString(app, "blacklist",
                "{\"data\":[],\"allow_applink\":[],\"downLoadBlack\":[\"*/bad/*.apk\"]}", "pref_cache");
        blackList.init(app);
        WebView webView = page();

        offer(webView, base + "/bad/app.apk");
        assertNull(prompt(webView));
        assertNull(shadowOf(app).getNextStartedService());

        offer(webView, base + "/good/app.apk");
        assertNotNull(prompt(webView));
    }

    @Test
    public void declinedWithDontAskAgainIsNotAskedNextTime() throws Exception {
        WebView webView = page();
        String url = base + "/files/app.apk";
        offer(webView, url);
        Dialog dialog = prompt(webView);
        // The prompt hides its "don't ask again" box (as written); its state is what counts.
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(prompt(webView));

        offer(webView, url);
        assertNull(prompt(webView));
        assertNull(shadowOf(app).getNextStartedService());

        offer(webView, base + "/files/other.apk");
        assertNotNull(prompt(webView));
    }

    @Test
    public void videoLinkWithAPercentSignIsNotAskedAndDoesNotCrash() throws Exception {
        WebView webView = page();
        // A page's video link whose name holds a plain percent sign ("50%off").
        shadowOf(webView).getDownloadListener().onDownloadStart(base + "/clips/50%off.mp4",
                "Mozilla/5.0", null, "video/mp4", 1024);
        ShadowLooper.idleMainLooper();
        assertNull(prompt(webView));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
