// Stand-in for ENDownloadView (moe.codeest.enviews): small working loading view, a ring with a turning arc while started.
package moe.codeest.enviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a faint white ring. While started, a white quarter arc on it advances 18 degrees every 50
 * ms through a self-reposting runnable. Both reset and release stop the turning and set the angle
 * back to zero.
 */
public class ENDownloadView extends View {

    private static final int FRAME_MS = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean turning;
    private float angle;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!turning) return;
            angle = (angle + 18) % 360;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public ENDownloadView(Context context) {
        this(context, null);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /** Starts turning. */
    public void start() {
        removeCallbacks(turn);
        turning = true;
        post(turn);
    }

    /** Stops and forgets the animation. */
    public void release() {
        reset();
    }

    /** Back to the still ring. */
    public void reset() {
        removeCallbacks(turn);
        turning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0x66ffffff);
        canvas.drawOval(oval, paint);
        if (turning) {
            paint.setColor(Color.WHITE);
            canvas.drawArc(oval, angle - 90, 90, false, paint);
        }
    }
}
