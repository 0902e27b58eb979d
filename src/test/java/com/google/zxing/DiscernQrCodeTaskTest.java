package com.google.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/** A picture in a web page is fetched from its address and read for a QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscernQrCodeTaskTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        final byte[] qr = QrPictures.png("https://qr.example/page");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
    public void pictureWithQrCodeGivesItsText() throws Exception {
        DiscernQrCodeTask task = new DiscernQrCodeTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, base() + "/qr.png");
        assertEquals("https://qr.example/page", task.get(10, TimeUnit.SECONDS));
        assertEquals("https://qr.example/page", task.getResult());
    }

    @Test
    public void missingPictureGivesNothing() throws Exception {
        DiscernQrCodeTask task = new DiscernQrCodeTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, base() + "/none.png");
        assertNull(task.get(10, TimeUnit.SECONDS));
    }
}
