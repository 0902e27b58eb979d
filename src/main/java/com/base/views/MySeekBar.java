/*
 * Wraps an AppCompatSeekBar in a FrameLayout and draws a label above its thumb position. A single
 * internal change listener forwards every event to an optional outside listener. On each progress
 * change it also asks the ProgressTextCreator for new text and redraws. dispatchDraw places the
 * label by interpolating along the width and clamping it inside the margins. A top margin as tall
 * as the text keeps the label clear of the bar.
 */
package com.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class MySeekBar extends FrameLayout {
    AppCompatSeekBar mSeekBar;
    ProgressTextCreator textCreator;
    Paint textPaint;
    int defTextSize;
    String progressText;
    int textMargin;
    boolean showProgress = true;
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;

    public MySeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        // The seek bar is created in code and is the only child, added below with a top margin.
        mSeekBar = new AppCompatSeekBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textMargin = dip2px(context, 15);
        defTextSize = sp2px(context, 14);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // The paint keeps the default left alignment, so the x given to drawText is the label's
        // left edge.
        textPaint.setTextSize(defTextSize);
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, outValue, true);
        textPaint.setColor(0xFF212121);

        if (showProgress) {
            // The sample mixes digits, Latin letters, a CJK character and a percent sign, so the
            // reserved height fits the tallest glyphs.
            String heightText = "0aA啊%";
            Rect rect = new Rect();
            textPaint.getTextBounds(heightText, 0, heightText.length(), rect);
            textHeight = rect.height();
            params.topMargin = textHeight;
        }

        addView(mSeekBar, params);

        // A SeekBar holds one change listener, so outside code must register through this class's
        // setOnSeekBarChangeListener; setting one directly on getSeekBar() would replace this
        // forwarder and stop label updates.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The outside listener is notified before the label text is rebuilt.
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
                if (textCreator != null) {
                    // This also runs for programmatic progress changes, with fromUser false, so
                    // the label follows every change that reaches the listener.
                    progressText = textCreator.generateText(progress);
                    invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public AppCompatSeekBar getSeekBar() {
        return mSeekBar;
    }

    /**
     * Only the forwarding target is stored; the internal listener on the seek bar stays in place.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * A new creator takes effect on the next progress change; the current label is not rebuilt.
     */
    public void setTextCreator(ProgressTextCreator textCreator) {
        this.textCreator = textCreator;
    }

    Rect textRect = new Rect();
    int textLimitLeft, textLimitRight, textHeight;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The seek bar is drawn first, so the label paints over it.
        super.dispatchDraw(canvas);
        if (showProgress && !TextUtils.isEmpty(progressText)) {
            int max = mSeekBar.getMax();
            int progress = mSeekBar.getProgress();
            int width = getWidth();
            textPaint.getTextBounds(progressText, 0, progressText.length(), textRect);
            int minCenter = textRect.width() / 2;
            int maxCenter = width - textRect.width() / 2;
            // With width 300, a text 40 wide and progress 100 of 100, minCenter 20, maxCenter 280
            // and pointX 280, so startX is 260 before clamping.
            int pointX = (int) (minCenter + (maxCenter - minCenter) * ((float) progress / max));
            int startX = pointX - textRect.width() / 2;
            if (startX < textMargin) {
                startX = textMargin;
            }
            // With margin 15 the right limit is 300 - 40 - 15 = 245, so the 260 from the example
            // is pulled back to 245.
            textLimitRight = width - textRect.width() - textMargin;
            if (startX > textLimitRight) {
                startX = textLimitRight;
            }
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // fontMetrics.top is negative, so this baseline centers the glyphs in a band as tall
            // as the measured text, at the top of the view.
            int toYBaseline = (0 + textRect.height() - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(progressText, startX, toYBaseline, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Gets only the progress value; the seek bar's max is not passed.
     */
    public interface ProgressTextCreator {
        String generateText(int progress);
    }

    int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel instead of always rounding
        // down.
        return (int) (dpValue * scale + 0.5f);
    }

    int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
