/*
 * Draws the icon's image when one is set. Otherwise it fills a circle inside the padding with
 * circlePaint and centres text in it, sized from the radius.
 */
package com.belnenex.browser.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Icon of a quick entry: shows its image when it has one; otherwise a filled circle in the
 * entry's colour with the entry's first letter in it.
 */
public class FaviconView extends AppCompatImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public FaviconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setStyle(Paint.Style.FILL);
        // Default circle colour until setCirclrColor replaces it.
        circlePaint.setColor(0xff3896ff);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /**
     * Colour of the letter circle.
     */
    public void setCirclrColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        // Content box inside the padding; the circle fits its shorter side.
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        // Example: 100 by 80 with no padding gives r = 40, centred at (50, 40). A zero-sized view
        // draws nothing.
        float r = Math.min(w, h) / 2;
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, circlePaint);
        if (!TextUtils.isEmpty(text)) {
            // Text size equals the radius, so the letter scales with the view.
            textPaint.setTextSize(r);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so this shifts the baseline to centre the
            // glyphs vertically. Example: ascent -30, descent 8 gives a baseline at cy + 11.
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
