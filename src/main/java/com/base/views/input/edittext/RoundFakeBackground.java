/*
 * Fills the given bounds with a light grey shape whose corners depend on radio: square corners at
 * 0, that corner radius when positive, or half the height when negative. initPaint sets the fill
 * colour, and draw turns radio into one of three canvas calls.
 */
package com.base.views.input.edittext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundFakeBackground extends FakeBackground{
    private int radio=0;//圆角大小-1是半圆

    public RoundFakeBackground() {
        super();
    }

    public RoundFakeBackground(int radio) {
        this.radio = radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        paint.setStyle(Paint.Style.FILL);
        this.setColor(0xFFF7F7F7);
    }

    @Override
    public void draw(Canvas canvas, RectF bound) {
        RectF rect=bound;
        // The rect is inset only if the paint style is changed to a stroke style, by half the
        // stroke width on each side, so the stroke stays inside bound; with the default FILL
        // style, bound is drawn unchanged.
        if(paint.getStyle()==Paint.Style.STROKE||paint.getStyle()==Paint.Style.FILL_AND_STROKE){
            float strokeWidth = paint.getStrokeWidth();//画笔宽度
            rect = new RectF(
                    bound.left + strokeWidth / 2,
                    bound.top + strokeWidth / 2,
                    bound.right - strokeWidth / 2,
                    bound.bottom - strokeWidth / 2);
        }
        if(radio==0){
            canvas.drawRect(rect,paint);
        }else if(radio>0){
            canvas.drawRoundRect(rect,radio,radio,paint);
        }else{
            // Any negative radio uses half of bound's height, not of the inset rect; for example,
            // height 40 gives radius 20 and fully round ends.
            canvas.drawRoundRect(rect,bound.height()/2,bound.height()/2,paint);
        }

    }
}
