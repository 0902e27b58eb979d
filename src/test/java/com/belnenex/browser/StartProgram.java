package com.belnenex.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.base.okhttp.HttpWrapper;
import com.belnenex.browser.activity.SplashActivityTTOB;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import server.AppServer;

/**
 * Starts the program: the launcher activity under Robolectric, the clock run forward, each
 * intent to a next screen followed. Prints which screen shows and saves a screenshot of each
 * under target/screens/. Not a test of CI (the name does not end in Test); run it with
 * {@code mvn -B test -Dtest=StartProgram}.
 * <p>
 * This is the device's network: the program's servers and the outside APIs it calls are played
 * by the stand-in {@link AppServer} (stubs/server) on a free loopback port, or on the one that
 * {@code -Dserver.port=PORT} names when one runs already. Requests to those hosts go to it: an
 * interceptor on the program's OkHttp clients rewrites their scheme, host and port, and plain
 * http requests of other clients go through it as a proxy. It also plays the web engine that
 * Robolectric lacks: each url loaded into a WebView reports page started, progress and page
 * finished as a phone's engine does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartProgram.Engine.class)
public class StartProgram {

    /** The program's server hosts and the outside APIs that the stand-in answers. */
    private static boolean served(String host) {
        return host.endsWith(".example") || host.equals("open.uczzd.cn") || host.equals("fanyi.youdao.com");
    }

    @Test
    public void start() throws Exception {
        String given = System.getProperty("server.port");
        HttpServer server = given == null ? AppServer.start(0, new File("stubs/server")) : null;
        int port = given == null ? server.getAddress().getPort() : Integer.parseInt(given);
        ProxySelector system = ProxySelector.getDefault();
        try {
            connect(port);
            run();
        } finally {
            ProxySelector.setDefault(system);
            if (server != null) server.stop(0);
        }
    }

    private static void connect(int port) throws Exception {
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        Interceptor toServer = chain -> {
            HttpUrl url = chain.request().url();
            if (!served(url.host())) return chain.proceed(chain.request());
            return chain.proceed(chain.request().newBuilder()
                    .url(url.newBuilder().scheme("http").host(loopback).port(port).build()).build());
        };
        Field client = HttpWrapper.class.getDeclaredField("sClient");
        client.setAccessible(true);
        client.set(null, HttpWrapper.getClient().newBuilder().addInterceptor(toServer).build());
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(toServer).build());
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(loopback, port));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean http = "http".equals(uri.getScheme()) && uri.getHost() != null && served(uri.getHost());
                return Collections.singletonList(http ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private static void run() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivityTTOB.class).setup().get();
        for (int n = 1; screen != null && n <= 5; n++) {
            Intent next = null;
            for (int ms = 0; ms < 10_000 && next == null; ms += 100) {
                Thread.sleep(20); // the server's answers come in real time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(screen).getNextStartedActivity();
                agree();
            }
            if (next == null || next.getComponent() == null) {
                for (int i = 0; i < 100; i++) { // the screen stays: its images and answers arrive
                    Thread.sleep(30);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
            }
            show(n, screen);
            if (next == null) {
                System.out.println("Stays on " + screen.getClass().getSimpleName()
                        + (screen.isFinishing() ? " (finishing)" : ""));
                return;
            }
            if (next.getComponent() == null) {
                System.out.println("Stays on " + screen.getClass().getSimpleName() + ", which sent " + next);
                return;
            }
            System.out.println("Intent to " + next.getComponent().getClassName()
                    + (next.getData() != null ? " with " + next.getData() : ""));
            screen = startNext(next);
        }
    }

    /** A new user agrees to the first start's agreement dialog. */
    private static void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvBtnRight);
        if (button != null) {
            System.out.println("Agreement dialog: pressing " + ((TextView) button).getText());
            button.performClick();
        }
    }

    private static Activity startNext(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (Throwable t) {
            System.out.println("Could not start it: " + t);
            for (StackTraceElement e : t.getStackTrace()) {
                if (!e.getClassName().startsWith("android.") && !e.getClassName().startsWith("org.robolectric.")
                        && !e.getClassName().startsWith("java")) {
                    System.out.println("    at " + e);
                    break;
                }
            }
            return null;
        }
    }

    private static void show(int n, Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println("Screen " + n + ": " + name);
        View decor = screen.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            int w = screen.getResources().getDisplayMetrics().widthPixels;
            int h = screen.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, n + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    /** The web engine's page events: started, progress up to 100 %, finished, for each url loaded. */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url.startsWith("javascript:")) return; // runs a script in the page; no page load
            performSuccessfulPageLoadClientCallbacks();
            pushEntryToHistory(url);
            super.loadUrl(url, headers);
        }
    }
}
