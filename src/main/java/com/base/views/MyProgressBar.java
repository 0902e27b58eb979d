/*
 * Wraps a horizontal ProgressBar in a FrameLayout and draws a caller-built label above it. init
 * reserves a top margin as tall as the label text. Each setProgress passes the values to the
 * ProgressTextCreator, stores the returned string and redraws. dispatchDraw paints that string
 * after the bar at the view's horizontal center. Without a creator no string is stored, so no
 * label is drawn.
 */
package com.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MyProgressBar extends FrameLayout {
    ProgressBar mProgressBar;
    ProgressTextCreator textCreator;
    Paint textPaint;
    int defTextSize;
    String progressText;
    int textMargin;
    boolean showProgress = true;

    public MyProgressBar(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MyProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        // Passing the horizontal progress style attribute makes this a bar rather than the default
        // spinning indicator.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textMargin = dip2px(context, 15);
        defTextSize = sp2px(context, 14);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(defTextSize);
        // With center alignment, the x given to drawText is the midpoint of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, outValue, true);
        textPaint.setColor(0xFF212121);

        if (showProgress) {
            // The sample mixes a digit, Latin lower and upper case, a CJK character and a percent
            // sign, so the measured height covers the tallest glyphs a label may use.
            String heightText = "0aA啊%";
            Rect rect = new Rect();
            textPaint.getTextBounds(heightText, 0, heightText.length(), rect);
            // The top margin pushes the bar down by the text height, leaving a band at the top for
            // the label.
            textHeight = rect.height();
            params.topMargin = textHeight;
        }

        addView(mProgressBar, params);
    }

    /**
     * Text is regenerated against the bar's current max; without a creator, only the bar changes.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        if (textCreator != null) {
            progressText = textCreator.generateText(progress, mProgressBar.getMax());
            invalidate();
        }
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max; with an
     * old max of 100, progress 150 of 200 would otherwise be cut to 100.
     */
    public void setProgress(int progress, int max) {
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
        if (textCreator != null) {
            progressText = textCreator.generateText(progress, max);
            invalidate();
        }
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }


    /**
     * There is no invalidate here, so the new color shows on the next redraw.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Setting a creator does not build any text; the label appears after the next setProgress
     * call.
     */
    public void setTextCreator(ProgressTextCreator textCreator) {
        this.textCreator = textCreator;
    }

    /**
     * These field initializers run right after the super constructor and before init, so textRect
     * already exists when drawing starts.
     */
    Rect textRect = new Rect();
    int textLimitLeft, textLimitRight, textHeight;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the label is painted over the bar.
        super.dispatchDraw(canvas);
        if (showProgress && !TextUtils.isEmpty(progressText)) {
            int max = mProgressBar.getMax();
            int progress = mProgressBar.getProgress();
            int width = getWidth();
            textPaint.getTextBounds(progressText, 0, progressText.length(), textRect);
            int minCenter = textRect.width() / 2;
            int maxCenter = width - textRect.width() / 2;
            // The label center moves linearly between half a text width from each edge; with width
            // 300, text 40 wide and progress 50 of 100, minCenter 20, maxCenter 280 and pointX
            // 150.
            int pointX = (int) (minCenter + (maxCenter - minCenter) * ((float) progress / max));
            int startX = pointX - textRect.width() / 2;
            // startX is clamped to the range from textMargin to width minus text width minus
            // textMargin; with margin 15 and the numbers above, that range is 15 to 245.
            if (startX < textMargin) {
                startX = textMargin;
            }
            textLimitRight = width - textRect.width() - textMargin;
            if (startX > textLimitRight) {
                startX = textLimitRight;
            }
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // The baseline centers the glyphs in a band as tall as the measured text, because
            // fontMetrics.top is negative; with rect height 20, top -22 and bottom 6 it is (20 - 6
            // + 22) / 2 = 18.
            int toYBaseline = (0 + textRect.height() - fontMetrics.bottom - fontMetrics.top) / 2;
            // The label is drawn at width / 2 with center alignment, so its position is the view's
            // center and does not depend on startX.
            canvas.drawText(progressText, width / 2, toYBaseline, textPaint);
        }
    }

    /**
     * Gets the raw progress and max and returns the label; an empty or null result draws nothing.
     */
    public interface ProgressTextCreator {
        String generateText(int progress, int max);
    }


    int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 15dp at density 2.625 gives
        // 39.375 + 0.5, which truncates to 39.
        return (int) (dpValue * scale + 0.5f);
    }

    int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
