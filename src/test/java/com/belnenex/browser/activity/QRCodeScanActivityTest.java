/*
 * Tests the QR scan screen with native graphics, so a real PNG containing a QR code can be
 * decoded. The album test answers the chooser with a content URI whose stream is that PNG, and
 * expects the screen to finish with the decoded text in parse_content. The camera test resets the
 * StorageManager and BlackList singletons by reflection, grants the camera, and opens the scanner
 * from the main screen's tool menu. It feeds one read outside and one inside the viewfinder; only
 * the inside read finishes the screen. The result is then handed back to the main screen, which
 * shows it in its qrcode dialog.
 */
package com.belnenex.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.base.views.webtool.ToolItem;
import com.belnenex.browser.R;
import com.belnenex.browser.blacklist.BlackList;
import com.belnenex.browser.storage.StorageManager;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dlazaro66.qrcodereaderview.QRCoverView;
import com.google.zxing.QrPictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** The QR scan screen: a picture from the album, or what the camera reads in the viewfinder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScanActivityTest {

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void albumPictureWithQrCodeReturnsItsText() throws Exception {
        QRCodeScanActivity activity = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        // The album button starts a chooser for a result, which the test answers itself.
        activity.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        // the album hands back a content uri of the chosen picture
        final byte[] png = QrPictures.png("https://qr.example/page");
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The supplier yields a fresh stream on each open, so the screen can read the URI more
        // than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // 600 ms covers decoding and the finish.
        idle(600);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://qr.example/page", shadowOf(activity).getResultIntent().getStringExtra("parse_content"));
    }

    @Test
    public void cameraTextCountsOnlyInsideTheViewfinderAndShowsInTheMainScreen() throws Exception {
        // the main screen's menu entry "scan" opens the scanner
        Application app = RuntimeEnvironment.getApplication();
        // Each class's static mInstances is set to null, so the main screen built next creates its
        // own instances.
        for (Class<?> c : new Class<?>[]{StorageManager.class, BlackList.class}) {
            Field f = c.getDeclaredField("mInstances");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The camera permission is granted before the scanner opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BrowserFeedActivity main = Robolectric.buildActivity(BrowserFeedActivity.class).setup().get();
        idle(0);
        main.onToolClick(new ToolItem("scan_qrcode", 0, "扫一扫"));
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        QRCodeScanActivity activity = Robolectric.buildActivity(QRCodeScanActivity.class, scan.intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080x1920 so the cover view has a viewfinder
        // rectangle to report.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        QRCodeReaderView camera = activity.findViewById(R.id.qrdecoderview);
        RectF finder = ((QRCoverView) activity.findViewById(R.id.qrcover)).getViewFinderRect();

        // A point 5 px above and left of the viewfinder's top-left corner lies outside it, so
        // after 600 ms the screen is still open.
        camera.onTextRead("beside the finder", new PointF[]{new PointF(finder.left - 5, finder.top - 5)});
        idle(600);
        assertFalse(activity.isFinishing());

        // The same kind of read at the viewfinder's centre counts, and finishes the screen with
        // the text.
        camera.onTextRead("just some words", new PointF[]{new PointF(finder.centerX(), finder.centerY())});
        idle(600);
        assertTrue(activity.isFinishing());
        assertEquals("just some words", shadowOf(activity).getResultIntent().getStringExtra("parse_content"));

        // words are no url: the main screen shows them in the result dialog
        shadowOf(main).receiveResult(scan.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle(0);
        DialogFragment result = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("qrcode");
        assertTrue(result.getDialog().isShowing());
        assertEquals("just some words", ((TextView) result.getDialog().findViewById(R.id.parse_content)).getText().toString());
    }
}
