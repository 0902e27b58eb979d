// Stand-in for AgentWeb (com.just.agentweb): small working replacement on Android's WebView, only the members this project calls.
package com.just.agentweb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A thin bar whose filled width is the page's load progress (0 to 100). */
public class WebIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private boolean mRound;

    public WebIndicator(Context context) {
        this(context, null);
    }

    public WebIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1AAD19);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /** Rounded ends on the filled part. */
    public void setRound(boolean round) {
        mRound = round;
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void reset() {
        setProgress(0);
    }

    /**
     * The bar jumps straight to the new width in this stub, unlike AgentWeb's indicator, which
     * animates towards it and fades out once it reaches 100.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() * mProgress / 100f;
        float height = getHeight();
        if (width <= 0) return;
        mRect.set(0, 0, width, height);
        if (mRound) {
            canvas.drawRoundRect(mRect, height / 2, height / 2, mPaint);
        } else {
            canvas.drawRect(mRect, mPaint);
        }
    }
}
