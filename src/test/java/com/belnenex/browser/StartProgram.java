package com.belnenex.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belnenex.browser.activity.SplashActivityTTOB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program: the launcher activity under Robolectric, the clock run forward, each
 * intent to a next screen followed. Prints which screen shows and saves a screenshot of each
 * under target/screens/. Not a test of CI (the name does not end in Test); run it with
 * {@code mvn -B test -Dtest=StartProgram}. The app server is not reachable here, so the start
 * goes on without its config, as it does offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivityTTOB.class).setup().get();
        for (int n = 1; screen != null && n <= 5; n++) {
            Intent next = null;
            for (int ms = 0; ms < 10_000 && next == null; ms += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(screen).getNextStartedActivity();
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
}
