package com.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Screenshots of views.
 */
public class ScreenShot {

    /**
     * Draws the view as it is shown (its visible size) into a new bitmap on a white background.
     * @return the bitmap, or null when the view has no size yet or memory runs out
     */
    public static Bitmap view2Bitmap(View view) {
        if (view == null) return null;
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 || h <= 0) return null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // The view draws at its scroll position: move back so the visible part is captured.
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
