/*
 * Drives the share screen end to end under Robolectric. A plain host activity starts ShareActivity
 * with a title and page URL, and the test lays the screen out at 1080 x 1920 so its web view has a
 * real size. It checks that the share page was loaded, clicks share, and runs the main looper
 * until a chooser intent appears. The chooser's ACTION_SEND must carry the title, the URL and an
 * image URI whose file exists, non-empty, in the app's share folder. FramedWebView and
 * ViewReflector together give the otherwise sizeless WebView the measured size and frame that a
 * screenshot needs.
 */
package com.belnenex.browser.share;

import static com.belnenex.browser.Screens.findWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.belnenex.browser.R;
import com.belnenex.browser.ctrl.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareActivityTest.FramedWebView.class)
public class ShareActivityTest {

    /**
     * A web engine sizes its view to the frame it is laid out in; Robolectric's WebView has no
     * engine and stays 0 x 0, which a screenshot can't be taken of.
     */
    @Implements(WebView.class)
    public static class FramedWebView extends ShadowWebView {
        /**
         * The WebView this shadow is attached to, injected by Robolectric so the reflector calls
         * act on that instance.
         */
        @RealObject
        private WebView real;

        /**
         * Takes the full size of each spec whatever its mode, so the 1080 x 1920 EXACTLY specs
         * used below reach the page as a 1080-wide frame, less whatever its parents take.
         */
        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            // onMeasure must end by setting the measured dimension; the reflector reaches View's
            // protected setMeasuredDimension on the real object from inside the shadow.
            reflector(ViewReflector.class, real).setMeasuredDimension(
                    View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // @Direct runs View's own setFrame rather than this shadowed one, so the frame bounds
            // are really stored and the call does not loop back into this method.
            return reflector(ViewReflector.class, real).setFrame(left, top, right, bottom);
        }
    }

    /**
     * Reflector over View that exposes its protected sizing methods to the shadow above.
     */
    @ForType(View.class)
    interface ViewReflector {
        void setMeasuredDimension(int width, int height);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Test
    public void shareSavesAScreenshotOfTheSharePageAndSendsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The screenshot is saved under external storage, so the write permission is granted
        // before the share runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app fixes its folder when AppSettings loads (a device has one storage); Robolectric
        // gives each test a new one: point this test's storage, and FileProvider's cached roots,
        // back at the app's.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppSettings.getPath()).getParentFile().toPath());
        // FileProvider keeps its path roots in a static cache; clearing it makes the roots be
        // built again from the storage directory set above, so the image URI maps into the app's
        // folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the main screen's menu "share" starts it with the current page
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.start(main, "Weather today", "https://weather.example/today");
        Intent start = shadowOf(main).getNextStartedActivity();
        // The intent the host recorded is replayed into a new ShareActivity, so the test sees the
        // extras that start() really packs.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        View root = activity.getWindow().getDecorView();
        // Robolectric does not size windows to a screen, so the decor view is measured and laid
        // out by hand at 1080 x 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        WebView page = findWebView(activity.findViewById(R.id.web_container));
        assertEquals("https://share.example/download/share.html", shadowOf(page).getLastLoadedUrl());

        // The save runs off the main thread, so the chooser only appears after it posts back.
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = null;
        // Up to 300 rounds of a 10 ms sleep plus a main-looper idle, about 3 s in all; each round
        // takes the next started activity until one is a chooser.
        for (int i = 0; i < 300 && chooser == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(app).getNextStartedActivity();
            if (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
                chooser = null; // the request for the install permission, which share doesn't wait for
            }
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Only the prefix (title, newline, URL, newline) is fixed; anything after it is not
        // checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Weather today\nhttps://weather.example/today\n"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The last path segment of the content URI is the saved file's name, looked up directly in
        // the app's share folder.
        String name = image.getLastPathSegment();
        File saved = new File(AppSettings.getPath() + "/share/" + name);
        // A length of 0 covers both a missing and an empty file; the path is the failure message.
        assertTrue(saved.getPath(), saved.length() > 0);
    }
}
