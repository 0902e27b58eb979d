package com.base.views.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot of a CirclesIndicatorLayout: filled in the selected colour when selected, in the
 * default colour otherwise.
 */
public class CircleIndicatorChild extends View implements IndicatorChild {

    private int defColor = 0x33000000;
    private int selectedColor = 0xFF3E7EFF;
    private boolean indicatorSelected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicatorChild(Context context) {
        this(context, null);
    }

    public CircleIndicatorChild(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefColor(int defColor) {
        this.defColor = defColor;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public boolean isIndicatorSelected() {
        return indicatorSelected;
    }

    @Override
    public void setIndicatorSelected(boolean selected) {
        indicatorSelected = selected;
        setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(indicatorSelected ? selectedColor : defColor);
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
