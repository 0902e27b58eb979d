/*
 * Drives the mall screen end to end under Robolectric. The download helper shadow answers with the
 * canned JSON in its static answer field and records the requested URL, and the AppOpening shadow
 * captures intents passed to startActivityIfNeeded. The first test fills the list from a two-item
 * answer, lays it out, checks the first row, opens its coupon page in the embedded web view,
 * follows an app link and backs out. The second test confirms the search in a dialog and ends on
 * the empty state. Both static fields are shared, so each test sets answer before opening the
 * screen.
 */
package com.belnenex.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnenex.browser.R;
import com.belnenex.browser.ctrl.AppSettings;
import com.belriza.ShadowDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Mall: the coupon search started from a page, its result list, a coupon page and its app link. */
@RunWith(RobolectricTestRunner.class)
// The Activity shadow of its own needs a sandbox of its own (shadows of a shared one are cached):
// "com.belnenex.mall" in the instrumented packages makes the configuration differ.
@Config(shadows = {ShadowDownloadHelper.class, CommodityActivityTest.AppOpening.class},
        instrumentedPackages = {"com.gm.webview.util", "com.belnenex.mall"})
public class CommodityActivityTest {

    /** Records the app that startActivityIfNeeded opens (Robolectric doesn't list those starts). */
    @Implements(Activity.class)
    public static class AppOpening extends ShadowActivity {
        /**
         * Static so the test can read it after the activity has made the call; nothing here clears
         * it between tests.
         */
        static Intent opened;

        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            // Returning true tells the caller that an activity was started, although nothing is
            // launched.
            opened = intent;
            return true;
        }
    }

    private static String item(String id, String title, String price, String after, String coupon, int userType) {
        return "{\"item_id\":\"" + id + "\",\"title\":\"" + title + "\",\"pict_url\":\"\",\"shop_title\":\"Mouse shop\","
                + "\"zk_final_price\":\"" + price + "\",\"discount_price\":\"" + after + "\",\"url\":\"https://item.example/" + id + "\","
                + "\"coupon_share_url\":\"https://coupon.example/" + id + "\",\"coupon_amount\":\"" + coupon + "\","
                + "\"coupon_info\":\"c" + id + "\",\"user_type\":" + userType + "}";
    }

    /** Opens the mall as the main screen does for a product page. */
    private CommodityActivity open(String title, String link) {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent that start fires from a bare host activity is read back and used to build the
        // real screen, so title and link arrive exactly as start packs them.
        CommodityActivity.start(main, title, link);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CommodityActivity.class, intent).setup().get();
    }

    // Polls up to 300 times with 10 ms sleeps (about 3 s), draining the main looper each time so
    // results posted from other threads get run. The final assert fails the test if the condition
    // never became true.
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void answerFillsTheListAndACouponPageOpensItsAppLink() throws Exception {
        // First item: price 59.9, coupon 20, user_type 1. Second item: 49, coupon 5, user_type 0.
        // The asserts below read the first row back as "20元券" and "天猫 ¥59.9".
        ShadowDownloadHelper.answer = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"list\":["
                + item("1", "Wireless mouse M2", "59.9", "39.9", "20", 1) + ","
                + item("2", "Wireless mouse M1", "49", "44", "5", 0) + "]}}";
        // The app-link step below runs with a package of this name installed in the shadow package
        // manager.
        PackageInfo tmall = new PackageInfo();
        tmall.packageName = "com.tmall.wireless";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tmall);

        CommodityActivity activity = open("Wireless mouse", "https://s.example/abc");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> activity.commodityAdapter.getDataCount() == 2);
        // The title is sent URL-encoded, with its space as %20. The short link comes last and is
        // not encoded.
        assertTrue(ShadowDownloadHelper.lastUrl.contains("title=Wireless%20mouse"));
        assertTrue(ShadowDownloadHelper.lastUrl.endsWith("&shorturl=https://s.example/abc"));
        // RecyclerView creates no view holders until it is measured and laid out. An exact
        // 1080x1920 size gives it room for rows, so position 0 has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Wireless mouse M2", text(first, R.id.tv_commodity_name));
        assertEquals("20元券", text(first, R.id.tv_coupon_value));
        assertEquals("天猫 ¥59.9", text(first, R.id.tv_original_price));

        // a product opens its coupon page over the list
        first.performClick();
        WebView web = activity.agentWeb.getWebCreator().getWebView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_commodity).getVisibility());
        assertEquals("https://coupon.example/1", shadowOf(web).getLastLoadedUrl());

        // the coupon page goes on to the shop's app link: the app opens instead
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tmall://page.tm/item?id=1"));
        // Runs anything the override posted before the captured intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent handed to startActivityIfNeeded carries the overridden URL, so its scheme is
        // tmall.
        assertEquals("tmall", AppOpening.opened.getData().getScheme());

        // back closes the coupon page first
        activity.onBackPressed();
        // Back hides the coupon web view but leaves the mall open.
        assertEquals(View.GONE, activity.findViewById(R.id.web_commodity).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void askedQueryWithEmptyAnswerShowsTheEmptyState() throws Exception {
        // A null list, rather than an empty array, must still end on the empty state with no rows.
        ShadowDownloadHelper.answer = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"list\":null}}";
        // Opened with neither title nor link; the search checked below comes from
        // sendFindCommodity.
        CommodityActivity activity = open(null, null);
        // a page found a product: the mall asks whether to look for its coupons
        AppSettings.sendFindCommodity(activity, "Phone case", "https://s.example/x", "1");
        // Runs what sendFindCommodity posted, so the dialog tagged search_commodity is attached
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("search_commodity");
        assertEquals("Phone case", ((TextView) ask.getDialog().findViewById(R.id.tv_commodity_title)).getText().toString());
        ask.getDialog().findViewById(R.id.btn_ok).performClick();

        View empty = activity.commodityStateView.getEmptyView();
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Members appear in this order: title, json, then the unencoded short link.
        assertTrue(ShadowDownloadHelper.lastUrl.contains("title=Phone%20case&json=1&shorturl=https://s.example/x"));
        assertEquals(activity.getString(R.string.empty_search_commodity),
                ((TextView) empty.findViewById(R.id.empty_msg)).getText().toString());
        assertEquals(0, activity.commodityAdapter.getDataCount());
    }
}
