/*
 * Draws a progress ring of 270 degrees with a 90-degree gap at the bottom, plus a text label
 * centred inside it. Each setter stores a field and calls invalidate, so onDraw repaints from
 * those fields alone. onDraw insets the arc rectangle by half the stroke, paints the unfinished
 * part, paints the finished part over it, then draws the text from getProgressText. setMax refuses
 * 0 or less, which keeps the divisions by max in getProgressText and onDraw away from zero.
 */
package com.common.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring open at the bottom (an arc of 270 degrees): the finished part in one colour,
 * the rest in another, and the progress as text in the middle (by default the whole percent;
 * a {@link ProgressTextCreator} may make another text).
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int max = 100;
    private float progress = 0;
    private int finishedStrokeColor = 0xFF3E7EFF;
    private int unfinishedStrokeColor = 0xFFDDDDDD;
    private int textColor = 0xFF3E7EFF;
    /**
     * Set to 4 dp in the constructor, while setStrokeWidth takes the value as raw pixels.
     */
    private float strokeWidth;
    /**
     * When null, the text is the whole percent.
     */
    private ProgressTextCreator progressTextCreator;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 4 * density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Uses scaledDensity, so the 14 sp text follows the user's font scale.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getMax() {
        return max;
    }

    /** A max of 0 or less is ignored. */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    /** The progress, kept between 0 and max. */
    public void setProgress(float progress) {
        // For example, with max 100, setProgress(120) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        this.unfinishedStrokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setProgressTextCreator(ProgressTextCreator creator) {
        this.progressTextCreator = creator;
        invalidate();
    }

    /** The text shown in the middle. */
    public String getProgressText() {
        if (progressTextCreator != null) {
            return progressTextCreator.generateText(progress, max);
        }
        // The percent is cut, not rounded: progress 33.7 with max 50 gives 67.4, shown as "67%".
        return (int) (progress * 100 / max) + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2f;
        // The stroke is centred on the arc's path, so the half-stroke inset keeps its outer edge
        // inside the padding instead of clipped at the view's edge.
        arcRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // Android angles run clockwise from 3 o'clock, so the arc starts at 135 degrees (lower
        // left) and its 270-degree sweep ends at 45 degrees (lower right).
        float start = 270 - ARC_ANGLE / 2f;
        // For example, progress 50 of 100 gives 135 degrees, so the finished part reaches the top
        // at 270.
        float finished = ARC_ANGLE * progress / max;
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcRect, start + finished, ARC_ANGLE - finished, false, arcPaint);
        // The finished arc is drawn only above 0 and after the unfinished one, so its round cap
        // lies over the unfinished colour where the two meet.
        if (finished > 0) {
            arcPaint.setColor(finishedStrokeColor);
            canvas.drawArc(arcRect, start, finished, false, arcPaint);
        }
        String text = getProgressText();
        if (text != null) {
            textPaint.setColor(textColor);
            // Centres the text vertically: ascent is negative, so with ascent -13 and descent 3
            // the baseline is height / 2 + 5.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }
}
