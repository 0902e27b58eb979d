/*
 * Drives VideoSniffingActivity as a tab opens it, with two resource pages for one movie page. The
 * tests feed its hidden web view intercepted request URLs and advance the main looper's clock so
 * delayed work runs. Media URLs become playable lines in the player held by GSYVideoManager, whose
 * URL, speed and state the tests read; other URLs are ignored. Projection tests register a named
 * DLNA device with the control point before opening, pick it in the "Projection" dialog and read
 * back its URI and transport state. open must run before the other helpers, since it sets activity
 * and sniffer.
 */
package com.belnenex.video;

import static com.belnenex.browser.Screens.findWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnenex.browser.R;
import com.belnenex.browser.media.SdVideoPlayer;
import com.belnenex.browser.media.VideoUrl;
import com.media.cling.DLNAManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import org.fourthline.cling.model.meta.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoSniffingActivityTest {

    private static final String PAGE = "https://movie.example/detail/42.html";
    private static final String LINE_1 = "https://cdn1.example/hls/42/index.m3u8?sign=a1";
    private static final String LINE_2 = "https://cdn2.example/vod/42.mp4";

    /**
     * Kept so a test can drive the screen's lifecycle through to destroy.
     */
    private ActivityController<VideoSniffingActivity> screen;
    private VideoSniffingActivity activity;
    private WebView sniffer;

    /** Opens the sniffing screen as a tab does, for a page reporting two resources. */
    private void open() {
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<VideoUrl> urls = new ArrayList<>();
        // Two resource pages for the same movie page, passed with the page URL in the start
        // intent.
        urls.add(new VideoUrl(PAGE, "https://jx1.example/?url=42"));
        urls.add(new VideoUrl(PAGE, "https://jx2.example/?url=42"));
        VideoSniffingActivity.start(tab, urls, PAGE, null);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        // setup runs create, start and resume, so the web container and its web view exist when
        // looked up.
        screen = Robolectric.buildActivity(VideoSniffingActivity.class, intent).setup();
        activity = screen.get();
        sniffer = findWebView((ViewGroup) activity.findViewById(R.id.web_container));
        assertNotNull(sniffer);
    }

    /** A request of the hidden resource pages, as the web view reports it, then time passes. */
    @SuppressWarnings("deprecation")
    private void request(String url) {
        // Calls the client's deprecated String overload, as the web view would for a sub-request;
        // its return value is not used.
        shadowOf(sniffer).getWebViewClient().shouldInterceptRequest(sniffer, url);
        // 1500 ms covers the delayed start of playback, which has already fired after 1050 ms in
        // the closing test.
        idle(1500);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs the tasks that fall due within that span, with
        // no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SystemPlayerManager player() {
        // The player currently held by the shared manager; it is null once released, as the
        // closing test checks.
        return (SystemPlayerManager) GSYVideoManager.instance().getPlayer();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void m3u8RequestPlaysAndRejectedUrlIsIgnored() {
        open();
        request(LINE_1);
        // A script URL is not a media line, so the line count stays at 1.
        request("https://cdn1.example/js/mp4box.min.js");

        assertEquals(LINE_1, player().getUrl());
        assertTrue(GSYVideoManager.instance().isPlaying());
        // The title shows the current line's number over the number of lines found.
        assertEquals("切换线路:  1/1", text(R.id.sd_title));
        // With only one line the line buttons stay hidden; the next test shows them once a second
        // line is found.
        assertEquals(View.GONE, activity.findViewById(R.id.buttons).getVisibility());
    }

    @Test
    public void nextAndPreviousPlayTheChosenLineWithItsTitle() {
        open();
        request(LINE_1);
        request(LINE_2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons).getVisibility());
        assertEquals(LINE_1, player().getUrl());

        // btn_2 selects the second line; afterwards the index label reads 2/2, and after btn_1 the
        // title reads 1/2.
        activity.findViewById(R.id.btn_2).performClick();
        idle(1500);
        assertEquals(LINE_2, player().getUrl());
        assertEquals("切换线路:  2/2", text(R.id.tv_res_index));

        activity.findViewById(R.id.btn_1).performClick();
        idle(1500);
        assertEquals(LINE_1, player().getUrl());
        assertEquals("切换线路:  1/2", text(R.id.sd_title));
    }

    @Test
    public void speedChoiceReachesThePlayer() {
        open();
        request(LINE_1);
        activity.findViewById(R.id.speed).performClick();
        // The speed menu's third choice is the one that must set 1.5x.
        activity.findViewById(R.id.btn_speed_3).performClick();
        assertEquals(1.5f, player().getSpeed(), 0.001f);
    }

    @Test
    public void projectionListsKnownDevicesAndSendsTheUrlToTheChosenOne() {
        // The device is made known before the screen opens, so the picker can list it.
        Device tv = playNextTo("Living room TV");

        activity.findViewById(R.id.screening).performClick();
        chooseDevice("Living room TV");

        assertEquals(LINE_1, tv.getCurrentURI());
        assertEquals(Device.PLAYING, tv.getTransportState());
        assertEquals("投放中", text(R.id.tv_screening_state));
    }

    /** In the open device picker, picks the device with this name and presses OK. */
    private void chooseDevice(String device) {
        // 100 ms lets the dialog fragment commit so it can be found by its tag.
        idle(100);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Projection");
        RecyclerView list = picker.getDialog().findViewById(R.id.recyclerview);
        // The dialog's list has no window size under Robolectric; measuring and laying it out at
        // 600 x 600 makes it bind rows so their views exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        View row = null;
        // Keeps the last row whose name matches; if none matches, the assertion fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text);
            if (device.contentEquals(name.getText())) row = list.getChildAt(i);
        }
        assertNotNull(row);
        row.performClick();
        pressOk("Projection");
    }

    /** Makes a device with this name known, then opens the screen and plays the first line. */
    private Device playNextTo(String device) {
        // nanoTime makes each device's id unique, so a device added here does not clash with one
        // added by another test.
        Device tv = new Device("uuid:tv-" + System.nanoTime(), device);
        DLNAManager.getInstance(RuntimeEnvironment.getApplication()).getControlPoint().addDevice(tv);
        open();
        request(LINE_1);
        return tv;
    }

    /** Presses OK in the open dialog with this tag. */
    private void pressOk(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        // 500 ms lets the work posted by the click reach the device.
        idle(500);
    }

    @Test
    public void projectionStartedInFullScreenShowsItsStateThere() {
        Device tv = playNextTo("Bedroom TV");
        SdVideoPlayer player = activity.findViewById(R.id.video_player);
        player.getFullscreenButton().performClick();
        // Full screen uses a separate player instance, so projection is started from its own
        // button and its state is read from its own views.
        SdVideoPlayer full = (SdVideoPlayer) player.getFullWindowPlayer();
        assertNotNull(full);

        full.findViewById(R.id.btn_screen).performClick();
        chooseDevice("Bedroom TV");

        assertEquals(LINE_1, tv.getCurrentURI());
        assertEquals("投放中", ((TextView) full.findViewById(R.id.tv_screening_state)).getText().toString());
    }

    // Closing the screen while its video still loads releases the shared player.
    @Test
    public void closingWhileTheVideoLoadsReleasesThePlayer() {
        open();
        shadowOf(sniffer).getWebViewClient().shouldInterceptRequest(sniffer, LINE_1);
        idle(1050); // the delayed start has fired; the player still prepares
        assertEquals(LINE_1, player().getUrl());
        // A duration of 0 shows that the player has not finished preparing.
        assertEquals(0, player().getDuration());

        // Runs the lifecycle down to destroy, then lets any release work the screen posted run.
        screen.pause().stop().destroy();
        idle(500);

        assertNull(GSYVideoManager.instance().getPlayer());
    }

    // OK in the device picker without choosing a device projects to none.
    @Test
    public void projectionPickerOkWithoutAChoiceProjectsNothing() {
        playNextTo("Kitchen TV");

        activity.findViewById(R.id.screening).performClick();
        idle(100);
        // OK is pressed without a row being clicked.
        pressOk("Projection");

        // With nothing projecting, the cover over the player stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.screening_cover).getVisibility());
    }

    // Confirming "exit projection" on the player stops playback on the device.
    @Test
    public void exitingProjectionStopsTheDevice() {
        Device tv = playNextTo("Hall TV");
        activity.findViewById(R.id.screening).performClick();
        chooseDevice("Hall TV");
        assertEquals(Device.PLAYING, tv.getTransportState());

        // The exit button opens a confirmation dialog tagged "exit_projection", whose OK must stop
        // the device.
        activity.findViewById(R.id.btn_exit_screening).performClick();
        idle(100);
        pressOk("exit_projection");

        assertEquals(Device.STOPPED, tv.getTransportState());
    }
}
