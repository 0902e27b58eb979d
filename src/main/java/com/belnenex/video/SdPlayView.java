package com.belnenex.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Play / pause button of the SD player: a play triangle that turns into pause bars while the
 * video plays (play()) and back (pause()), animated over the set duration.
 */
public class SdPlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int duration = 200;
    private boolean playing;
    /** 0 shows the triangle, 1 the bars. */
    private float fraction;
    private ValueAnimator animator;

    public SdPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Shows the pause bars: the video plays. */
    public void play() {
        if (playing) return;
        playing = true;
        animateTo(1f);
    }

    /** Shows the play triangle: the video does not play. */
    public void pause() {
        if (!playing) return;
        playing = false;
        animateTo(0f);
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.end();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) * 0.6f;
        if (size <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, half = size / 2f;
        // The triangle fades out while the bars fade in.
        paint.setAlpha((int) (255 * (1 - fraction)));
        path.reset();
        path.moveTo(cx - half * 0.8f, cy - half);
        path.lineTo(cx + half, cy);
        path.lineTo(cx - half * 0.8f, cy + half);
        path.close();
        canvas.drawPath(path, paint);
        paint.setAlpha((int) (255 * fraction));
        float bar = size / 3f;
        canvas.drawRect(cx - half, cy - half, cx - half + bar, cy + half, paint);
        canvas.drawRect(cx + half - bar, cy - half, cx + half, cy + half, paint);
    }
}
