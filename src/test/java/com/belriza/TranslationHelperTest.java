/*
 * Tests the text-selection entry "翻译" of a page in the Robolectric browser. setUp builds the main
 * activity and keeps its current web tab. select calls the tab's GmWebView dispatchSelectAction
 * with an entry and a text. ShadowDownloadHelper stands in for the network: it returns the answer
 * a test sets and records the URL that was asked for. A JSON answer is expected to open a dialog
 * fragment tagged "translation" in the tab's child fragment manager. An answer of "error:"
 * followed by a message is expected to show that message as a toast.
 */
package com.belriza;

import static com.belnenex.browser.Screens.findGmWebView;
import static com.belnenex.browser.Screens.resetSingletons;
import static com.belnenex.browser.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.belnenex.browser.R;
import com.belnenex.browser.activity.BrowserFeedActivity;
import com.belnenex.browser.fragment.TabWebFragment;
import com.belnenex.browser.ui.GmWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** "Translate" in a page's text-selection menu: the answer shows in its dialog, an error as a toast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadHelper.class, instrumentedPackages = "com.gm.webview.util")
public class TranslationHelperTest {
    private TabWebFragment tab;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        BrowserFeedActivity main = Robolectric.buildActivity(BrowserFeedActivity.class).setup().get();
        // Runs the work that activity setup posted to the main looper, so the current tab is ready
        // before getCurrTabWeb reads it.
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getCurrTabWeb();
    }

    /** The person selects text in the page and picks an entry of the selection menu. */
    private void select(String entry, String text) throws Exception {
        // dispatchSelectAction is private, so it is reached by reflection; it takes the menu entry
        // and the selected text, in that order.
        Method pick = GmWebView.class.getDeclaredMethod("dispatchSelectAction", String.class, String.class);
        pick.setAccessible(true);
        pick.invoke(findGmWebView(tab.getView()), entry, text);
    }

    /**
     * Reads the message of the newest toast from the TextView with id R.id.text inside the toast's
     * view.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void translationShowsInItsDialog() throws Exception {
        // The answer holds one list of two segments, "good morning" and "friend"; the dialog is
        // expected to join their targets with a space, giving "早上好 朋友".
        ShadowDownloadHelper.answer = "{\"type\":\"EN2ZH_CN\",\"errorCode\":0,\"translateResult\":"
                + "[[{\"src\":\"good morning\",\"tgt\":\"早上好\"},{\"src\":\"friend\",\"tgt\":\"朋友\"}]]}";
        select("翻译", "good morning friend");
        // The dialog does not appear during select, so waitFor keeps checking the child fragment
        // manager until the "translation" fragment is there.
        waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("translation") != null);
        // The selected text travels as the i parameter of the request, URL-encoded with %20 for
        // each space.
        assertTrue(ShadowDownloadHelper.lastUrl.contains("i=good%20morning%20friend"));
        DialogFragment dialog = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("translation");
        assertEquals("good morning friend", ((TextView) dialog.getDialog().findViewById(R.id.tv_src)).getText().toString());
        assertEquals("早上好 朋友", ((TextView) dialog.getDialog().findViewById(R.id.tv_tgt)).getText().toString());
    }

    @Test
    public void errorAnswerShowsTheError() throws Exception {
        ShadowDownloadHelper.answer = "error:too many requests";
        select("翻译", "hello");
        // The message after "error:" is what the toast shows; waitFor polls until the newest toast
        // has that text.
        waitFor(() -> "too many requests".equals(toastText()));
    }
}
