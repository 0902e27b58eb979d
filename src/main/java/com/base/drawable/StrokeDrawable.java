/*
 * Draws an anti-aliased outline of the bounds, with square, rounded or pill corners. The colour is
 * a fixed int or comes from a ColorStateList; with a list the drawable is stateful and
 * onStateChange picks the colour for the view's state. Alpha set through setAlpha is kept on top
 * of later state colours. Stroke width and radius are read on each draw, so changes show after the
 * invalidate.
 */
package com.base.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * An outline (stroke) of a rectangle, rounded by a radius; a radius below 0 rounds by half the
 * height (a pill). The colour may follow the view's state.
 */
public class StrokeDrawable extends Drawable {

    private final Paint mPaint;
    private final RectF mRect = new RectF();
    private ColorStateList mColor;
    private int mDefColor;
    private int mStrokeWidth;
    private int mRadius = 0;
    /**
     * -1 means setAlpha was never called, so state colours keep their own alpha.
     */
    private int mAlpha = -1;

    public StrokeDrawable(int color, int strokeWidth) {
        mDefColor = color;
        mStrokeWidth = strokeWidth;
        mPaint = newPaint();
        mPaint.setColor(color);
    }

    public StrokeDrawable(ColorStateList color, int strokeWidth) {
        mColor = color;
        // A null list falls back to opaque black, and isStateful then reports false.
        mDefColor = color == null ? 0xff000000 : color.getDefaultColor();
        mStrokeWidth = strokeWidth;
        mPaint = newPaint();
        mPaint.setColor(mDefColor);
    }

    private Paint newPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    /** Corner radius in pixels; below 0: half the height. */
    public StrokeDrawable setRadius(int radius) {
        mRadius = radius;
        invalidateSelf();
        return this;
    }

    @Override
    public boolean isStateful() {
        return mColor != null;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (mColor == null) return false;
        int c = mColor.getColorForState(state, mDefColor);
        // Replaces only the top byte; alpha 128 on 0xff336699 gives 0x80336699.
        if (mAlpha >= 0) c = (c & 0x00ffffff) | (mAlpha << 24);
        // Returns true only when the colour really changed, which is what asks the view to redraw.
        if (c != mPaint.getColor()) {
            mPaint.setColor(c);
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) return;
        mPaint.setStrokeWidth(mStrokeWidth);
        // The stroke is centred on the path: inset by half its width so it stays inside the bounds.
        float half = mStrokeWidth / 2f;
        mRect.set(b.left + half, b.top + half, b.right - half, b.bottom - half);
        // For bounds 40 high with a 4 pixel stroke, the inset rect is 36 high and r is 18, so the
        // ends are semicircles.
        float r = mRadius < 0 ? mRect.height() / 2f : mRadius;
        if (r > 0) {
            canvas.drawRoundRect(mRect, r, r, mPaint);
        } else {
            canvas.drawRect(mRect, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        // The paint's alpha changes at once; mAlpha keeps the value for the next state change,
        // which builds a new colour from it.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
