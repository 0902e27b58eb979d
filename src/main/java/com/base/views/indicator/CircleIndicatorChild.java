/*
 * Draws one indicator dot as a circle sized to the view's shorter side, coloured by the view's
 * selected state, which setIndicatorSelected sets.
 */
package com.base.views.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A dot of a CirclesIndicatorLayout: filled in the selected colour when selected, in the
 * default colour otherwise.
 */
public class CircleIndicatorChild extends View implements IndicatorChild {

    private static final int DEF_COLOR = 0x33000000;
    private static final int SELECTED_COLOR = 0xFF3E7EFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicatorChild(Context context) {
        super(context);
    }

    @Override
    public void setIndicatorSelected(boolean selected) {
        setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour is picked again on every draw, so the selected state alone decides the look.
        paint.setColor(isSelected() ? SELECTED_COLOR : DEF_COLOR);
        // A 40×24 view gives r = 12, centred at (20, 12), so the dot touches the top and bottom
        // edges.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
