/*
 * Makes the TextView's own text transparent and, in onDraw, paints the hint string over it,
 * centered in both directions, in the color passed to setTextColor. Both setTextColor overrides
 * store the requested color and, while coverEnable is true, keep the real text color transparent.
 * The label drawn is the hint, not the text set with setText.
 */
package com.base.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 带文字缩写的
 */

public class ShortLabel extends TextView {
    TextPaint paint;
    String text;

    public ShortLabel(Context context) {
        super(context);
        init(context, null);
    }

    public ShortLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShortLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        // Calling super skips this class's override, so the stored color fields keep their values
        // and only the real text becomes transparent.
        super.setTextColor(Color.TRANSPARENT);
        paint = new TextPaint();
        paint.setAntiAlias(true);
        // Single-line mode keeps the label on one line, which matches the single drawText call
        // that paints the overlay.
        setMaxLines(1);
        setSingleLine();
        coverGravity = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * 覆盖文本时的位置
     * {@link Gravity#CENTER_HORIZONTAL}
     */
    int coverGravity = Gravity.CENTER_HORIZONTAL;
    /**
     * When this is false, the setTextColor overrides apply the color to the real text as well.
     */
    boolean coverEnable = true;

    int originalTextColor;
    ColorStateList originalTextColorList;

    @Override
    public void setTextColor(int color) {
        // The stored color is used by onDraw for the overlay; clearing the list makes this int
        // color the one used.
        this.originalTextColor = color;
        this.originalTextColorList = null;
        if (coverEnable) {
            super.setTextColor(Color.TRANSPARENT);
        } else {
            super.setTextColor(color);
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // originalTextColor is left as it was, but onDraw uses the list while it is non-null.
        this.originalTextColorList = colors;
        if (coverEnable) {
            super.setTextColor(Color.TRANSPARENT);
        } else {
            super.setTextColor(colors);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null hint leaves text holding the last hint seen, so clearing the hint does not remove
        // the overlay.
        if (getHint() != null) {
            text = getHint().toString();
        }
        if (!TextUtils.isEmpty(text)) {
            // Copying the TextView's paint gives the overlay the same text size and typeface as
            // the hidden text.
            paint.set(getPaint());
            if (coverGravity == Gravity.CENTER_HORIZONTAL) {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            // The color set last wins; a ColorStateList gives only its default color, not the
            // color for the current state.
            if (this.originalTextColorList != null) {
                paint.setColor(this.originalTextColorList.getDefaultColor());
            } else {
                paint.setColor(this.originalTextColor);
            }
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // fontMetrics.top is negative, so this centers the glyphs vertically; with height 40,
            // top -30 and bottom 8 the baseline is (40 - 8 + 30) / 2 = 31.
            int toYBaseline = (getHeight() + 0 - fontMetrics.bottom - fontMetrics.top) / 2;
            // x is width / 2, which is the text's midpoint only when the alignment above was set
            // to center.
            canvas.drawText(text, getWidth() / 2, toYBaseline, paint);
        }
    }
}
