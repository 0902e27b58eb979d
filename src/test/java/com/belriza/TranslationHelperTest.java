package com.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.fragment.TabWebFragment;
import com.belnenex.browser.storage.StorageManager;
import com.belnenex.browser.ui.GmWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** "Translate" in a page's text-selection menu: the answer shows in its dialog, an error as a toast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadHelper.class, instrumentedPackages = "com.gm.webview.util")
public class TranslationHelperTest {
    private TabWebFragment tab;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{StorageManager.class, BlackList.class}) {
            Field f = c.getDeclaredField("mInstances");
            f.setAccessible(true);
            f.set(null, null);
        }
        BrowserFeedActivity main = Robolectric.buildActivity(BrowserFeedActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getCurrTabWeb();
    }

    private static GmWebView findWebView(View view) {
        if (view instanceof GmWebView) return (GmWebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GmWebView w = findWebView(((ViewGroup) view).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The person selects text in the page and picks an entry of the selection menu. */
    private void select(String entry, String text) throws Exception {
        Method pick = GmWebView.class.getDeclaredMethod("dispatchSelectAction", String.class, String.class);
        pick.setAccessible(true);
        pick.invoke(findWebView(tab.getView()), entry, text);
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void translationShowsInItsDialog() throws Exception {
        ShadowDownloadHelper.answer = "{\"type\":\"EN2ZH_CN\",\"errorCode\":0,\"translateResult\":"
                + "[[{\"src\":\"good morning\",\"tgt\":\"早上好\"},{\"src\":\"friend\",\"tgt\":\"朋友\"}]]}";
        select("翻译", "good morning friend");
        waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("translation") != null);
        assertTrue(ShadowDownloadHelper.lastUrl.contains("i=good morning friend"));
        DialogFragment dialog = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("translation");
        assertEquals("good morning friend", ((TextView) dialog.getDialog().findViewById(R.id.tv_src)).getText().toString());
        assertEquals("早上好 朋友", ((TextView) dialog.getDialog().findViewById(R.id.tv_tgt)).getText().toString());
    }

    @Test
    public void errorAnswerShowsTheError() throws Exception {
        ShadowDownloadHelper.answer = "error:too many requests";
        select("翻译", "hello");
        waitFor(() -> "too many requests".equals(toastText()));
    }
}
