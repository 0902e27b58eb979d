package com.belnenex.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.browser.ui.GmWebView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Small helpers the screen tests share. */
public final class Screens {
    private Screens() {
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work finish (up to 300 x 20 ms) and delivers its results, then asserts the check. */
    public static void waitFor(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 300 && !check.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(check.getAsBoolean());
    }

    /** The first WebView in the view tree (the view itself included), or null. */
    public static WebView findWebView(View view) {
        return find(view, WebView.class);
    }

    /** The first GmWebView in the view tree (the view itself included), or null. */
    public static GmWebView findGmWebView(View view) {
        return find(view, GmWebView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The process-wide stores keep the first test's context; every test starts fresh ones. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{StorageManager.class, BlackList.class}) {
            Field f = c.getDeclaredField("mInstances");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
