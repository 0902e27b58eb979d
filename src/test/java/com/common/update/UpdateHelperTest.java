/*
 * Runs the main screen's update check end to end against a local com.sun HttpServer. /version
 * serves a JSON answer that each test builds; /browser.apk serves a 40 KiB body with its length;
 * /chunked.apk serves the same bytes chunked. setUp points external storage and FileProvider's
 * cache at the app's download folder, grants the storage and install permissions, clears two
 * singletons and reads the activity's private UpdateHelper. checkVersion polls until the helper
 * holds a new version and returns the "update" dialog if one showed. runDownload runs
 * UpdateVersionService on the intent it is given and waits for the install activity that the
 * service starts.
 */
package com.common.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.storage.StorageManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * The update check of the main screen against a version answer from a local server; the chosen update downloads in UpdateVersionService and is handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    /**
     * 40 * 1024 = 40960 bytes, all set to 7 in setUp; the saved file's length is compared against
     * this.
     */
    private final byte[] apk = new byte[40 * 1024];
    /**
     * Volatile because the server's handler thread reads it while the test thread writes it.
     */
    private volatile String versionAnswer;
    private HttpServer server;
    private Application app;
    private BrowserFeedActivity activity;
    private UpdateHelper helper;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(apk, (byte) 7);
        // Port 0 lets the system pick a free port; base() reads the real port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            byte[] body = versionAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/browser.apk", exchange -> {
            // A positive length makes the server send a Content-Length of 40960.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.createContext("/chunked.apk", exchange -> {
            // no Content-Length: the body is sent chunked
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The app fixes its download folder when the class loads (a device has one storage);
        // Robolectric gives each test a new one: point this test's storage, and FileProvider's
        // cached roots, back at the app's.
        ShadowEnvironment.setExternalStorageDirectory(new File(UpdateUtils.DIR_ROOT).getParentFile().toPath());
        // sCache is a private static field, so it is read with a null instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Grants both permissions to the shadow application, so the permission checks on the
        // download and install path pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // Nulls the static mInstances of both classes, so the activity built next does not reuse
        // instances from an earlier test's Application.
        for (Class<?> c : new Class<?>[]{StorageManager.class, BlackList.class}) {
            Field f = c.getDeclaredField("mInstances");
            f.setAccessible(true);
            f.set(null, null);
        }
        activity = Robolectric.buildActivity(BrowserFeedActivity.class).setup().get();
        // updateHelper is private. The assertion below makes sure the activity created it during
        // setup().
        Field f = BrowserFeedActivity.class.getDeclaredField("updateHelper");
        f.setAccessible(true);
        helper = (UpdateHelper) f.get(activity);
        assertNotNull(helper);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The app is versionCode 1 (manifest). */
    private void answer(int versionCode, boolean force) {
        versionAnswer = "{\"code\":200,\"data\":{\"version\":\"1." + versionCode + "\",\"versionCode\":" + versionCode
                + ",\"force\":" + force + ",\"url\":\"" + base() + "/browser.apk\","
                + "\"list\":[\"faster pages\",\"new menu\"]}}";
    }

    private Dialog checkVersion() throws InterruptedException {
        // The check of the first resume asks the app's (unreachable) server; a check while one
        // runs is skipped, so this asks again until the local answer has come.
        for (int i = 0; i < 300 && helper.getNewVersion() == null; i++) {
            // Up to 300 rounds of about 10 ms each, which gives the local answer about 3 s before
            // the assertion below fails.
            helper.checkVersion(base() + "/version", false);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(helper.getNewVersion());
        // Idles once more so the dialog work posted after the version arrived runs before the
        // fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update");
        // Returns null when no "update" fragment was added; sameVersionShowsNothing relies on
        // this.
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void newerVersionShowsDialogAndItsUpdateIsDownloadedAndInstalled() throws Exception {
        answer(2, false);
        Dialog dialog = checkVersion();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        RecyclerView tips = dialog.findViewById(R.id.listview);
        assertEquals(2, tips.getAdapter().getItemCount());

        dialog.findViewById(R.id.btn_ok).performClick();
        // The OK button starts UpdateVersionService, which getNextStartedService takes from the
        // shadow application's queue of started services.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), download.getComponent().getClassName());
        Intent install = runDownload(download);
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the hash code of the update URL, under DIR_ROOT + "update/".
        File saved = new File(UpdateUtils.DIR_ROOT + "update/" + helper.getNewVersion().url.hashCode() + ".apk");
        assertEquals(apk.length, saved.length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download is expected to leave exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        answer(3, true);
        Dialog dialog = checkVersion();
        assertNotNull(dialog);
        // close_view is the dialog's close control; for a forced answer, pressing it is expected
        // to finish the activity.
        dialog.findViewById(R.id.close_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // closing the dialog of a forced update closes the app
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // versionCode 1 equals the app's own, so the helper still gets a version back, but no
        // "update" dialog shows and checkVersion returns null.
        answer(1, false);
        assertNull(checkVersion());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateServedWithoutContentLengthIsDownloadedAndInstalled() throws Exception {
        // Same as answer(2, false), except the URL points at /chunked.apk and there is one tip.
        versionAnswer = "{\"code\":200,\"data\":{\"version\":\"1.2\",\"versionCode\":2,\"force\":false,"
                + "\"url\":\"" + base() + "/chunked.apk\",\"list\":[\"faster pages\"]}}";
        Dialog dialog = checkVersion();
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        Intent install = runDownload(download);
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(UpdateUtils.DIR_ROOT + "update/" + helper.getNewVersion().url.hashCode() + ".apk");
        // Even without a Content-Length, all 40960 bytes must reach the file.
        assertEquals(apk.length, saved.length());
    }

    /** Runs the update download that this intent starts and waits for the install screen it opens. */
    private Intent runDownload(Intent download) throws InterruptedException {
        // Creates the service and calls onStartCommand with flags 0 and start id 1. The download
        // then goes on off the main thread, which is why the loop below polls.
        Robolectric.buildService(UpdateVersionService.class, download).create().startCommand(0, 1);
        Intent install = null;
        // Up to 500 rounds of about 10 ms each, about 5 s. It returns null if no activity was
        // started, and the callers assert against that.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        return install;
    }
}
