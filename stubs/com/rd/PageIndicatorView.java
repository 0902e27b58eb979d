// Stand-in for com.rd.PageIndicatorView: a row of dots, one per page, the selected one filled; only the members this project calls.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private int count = 0;
    /** -1 until a page is selected. */
    private int selection = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float padding;

    /**
     * This stub reads nothing from attrs, so radius, padding and both dot colors are fixed; the
     * library's view takes them from its XML attributes and animates each change of selection.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        padding = 6 * density;
    }

    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            if (selection >= count) {
                selection = count - 1;
            }
            requestLayout();
            invalidate();
        }
    }

    public void setSelection(int selection) {
        if (selection >= count) {
            selection = count - 1;
        }
        this.selection = selection;
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * padding) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = count * radius * 2 + Math.max(0, count - 1) * padding;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0xCC, 0xCC, 0xCC));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + padding;
        }
    }
}
