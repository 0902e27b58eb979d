/*
 * Base Drawable that wraps a subclass's doDraw with its own alpha, colour filter and bounds
 * handling. Each draw resets the shared paint and saves the canvas, adding a layer when
 * translucent. It then moves the origin to the bounds' corner, clips to them, calls doDraw and
 * restores. setAlpha and setColorFilter only store the value and invalidate, so they take effect
 * on the next draw.
 */
package com.base.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A Drawable whose picture a subclass draws in {@link #doDraw(Canvas, Paint)}, in coordinates
 * relative to its bounds (0,0 is the bounds' top-left corner).
 */
public abstract class CustomDrawable extends Drawable {

    protected Context mContext;
    private final Paint mPaint;
    private int mAlpha = 255;
    private ColorFilter mColorFilter;

    public CustomDrawable(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /** Draws the picture; the paint is reset (anti-aliased) before each call. */
    protected abstract void doDraw(Canvas canvas, Paint paint);

    public float getBoundWidth() {
        return getBounds().width();
    }

    public float getBoundHeight() {
        return getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // With empty bounds nothing is drawn, so doDraw is never called with a zero width or
        // height.
        if (b.isEmpty()) return;
        // Resetting each time drops whatever doDraw set on the paint last time, such as colour or
        // stroke width, so every call starts from the same paint.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColorFilter(mColorFilter);
        // Below full opacity the picture is drawn into an offscreen layer over the bounds and
        // composited at mAlpha, so overlapping shapes fade as one; alpha 128 shows the whole
        // picture at about half opacity.
        int save = mAlpha < 255
                ? canvas.saveLayerAlpha(b.left, b.top, b.right, b.bottom, mAlpha)
                : canvas.save();
        canvas.translate(b.left, b.top);
        canvas.clipRect(0, 0, b.width(), b.height());
        doDraw(canvas, mPaint);
        // Undoes the layer, translate and clip in one step, including any saves doDraw left open.
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
