/*
 * Paints an underline by switching the inherited paint to a 4-pixel blue stroke; draw renders one
 * line across the bottom of the bounds.
 */
package com.base.views.input.edittext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class LineFakeBackground extends FakeBackground {
    @Override
    protected void initPaint() {
        super.initPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        this.setColor(0xFF0000FF);
    }

    @Override
    public void draw(Canvas canvas, RectF bound) {
        // Raising the line by half the stroke width (2px here) keeps the whole stroke above the
        // bottom edge instead of half of it falling outside.
        canvas.drawLine(bound.left, bound.bottom - paint.getStrokeWidth() / 2, bound.right, bound.bottom - paint.getStrokeWidth() / 2, paint);
    }

}
