/*
 * Tests reading QR codes from pictures. The long-press test builds the main activity and gives the
 * tab's WebView an image hit-test result that points at a local HttpServer serving a PNG from
 * QrPictures. It expects the popup menu to gain a second entry that loads the decoded URL. The
 * other two tests run DiscernQrCodeTask directly on AsyncTask's thread pool: a path the server
 * does not serve gives null, and a base64 JPEG data URL gives its text. NATIVE graphics mode lets
 * Bitmap encode and decode real pixels.
 */
package com.google.zxing;

import static com.belnenex.browser.Screens.findWebView;
import static com.belnenex.browser.Screens.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/** A picture in a web page is fetched from its address and read for a QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DiscernQrCodeTaskTest.PageWebView.class)
public class DiscernQrCodeTaskTest {

    /** The web engine answers "what is under the finger" from the hit-test result. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Puts the hit-test extra under the "url" key of the message's data and sends the message
         * to its target. Nothing is sent when either the message or the hit result is null.
         */
        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            WebView.HitTestResult hit = getHitTestResult();
            if (hrefMsg != null && hit != null) {
                hrefMsg.getData().putString("url", hit.getExtra());
                hrefMsg.sendToTarget();
            }
        }
    }
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The PNG is made once per test, before the server starts, and each request for /qr.png
        // gets the same bytes.
        final byte[] qr = QrPictures.png("https://qr.example/page");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /qr.png has a context, so a request for /none.png finds no handler and gets an
        // error status.
        server.createContext("/qr.png", exchange -> {
            exchange.sendResponseHeaders(200, qr.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(qr);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void longPressOnAQrPictureOffersItsUrlAndOpensIt() throws Exception {
        resetSingletons();
        BrowserFeedActivity main = Robolectric.buildActivity(BrowserFeedActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(main.getCurrTabWeb().getView());
        // IMAGE_TYPE with the picture's address as its extra, which is what a long press on an
        // image reports.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base() + "/qr.png"));
        // Calls the long-click listener the browser set on the WebView directly, in place of a
        // real touch.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        shadowOf(Looper.getMainLooper()).idle();

        // The long press opens a PopupWindow, which the shadow application records as its latest
        // popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.popup_listview);
        // the picture is read while the menu shows; a code found adds the entry
        for (int i = 0; i < 500 && menu.getAdapter().getCount() < 2; i++) {
            // Up to 500 rounds of about 10 ms each, about 5 s, for the picture to be fetched and
            // read.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("识别图中二维码", menu.getAdapter().getItem(1));
        // Clicks position 1, with no view and id 1, which is the entry added after a code was
        // found.
        menu.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the entry is expected to load the decoded URL in the same WebView.
        assertEquals("https://qr.example/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void missingPictureGivesNothing() throws Exception {
        DiscernQrCodeTask task = new DiscernQrCodeTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, base() + "/none.png");
        // The 10 s timeout makes a hung task fail the test instead of blocking it.
        assertNull(task.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void inlineJpegPictureIsRead() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Even after JPEG compression at quality 100, the code must still be readable.
        QrPictures.bitmap("https://qr.example/inline").compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        DiscernQrCodeTask task = new DiscernQrCodeTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        assertEquals("https://qr.example/inline", task.get(10, TimeUnit.SECONDS));
    }
}
