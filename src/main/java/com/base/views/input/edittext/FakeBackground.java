package com.base.views.input.edittext;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 绘制伪背景
 */
public abstract class FakeBackground {
    /**
     * 画笔
     */
    protected Paint paint;
    /**
     * view 范围
     */
    protected RectF viewBound;
    /**
     * edit 范围
     */
    protected RectF editBound;
    /**
     * 默认背景色
     */
    protected int color = 0xFFEEEEEE;
    /**
     * 是否绘制 edit 区域内（不包括 label 区域）
     * <br/>
     * 默认 false
     * <br/>
     * true 绘制 edit 区域内
     * <br/>
     * false 绘制全部区域（包括 label）
     */
    protected boolean inEditRange = false;

    protected ColorStateList colorList;

    /**
     * The rects are created once and later updated in place, so setting bounds allocates nothing.
     */
    public FakeBackground() {
        paint = new Paint();
        viewBound = new RectF();
        editBound = new RectF();
        initPaint();
    }

    public FakeBackground(int color) {
        paint = new Paint();
        viewBound = new RectF();
        editBound = new RectF();
        this.color = color;
        initPaint();
    }

    /**
     * 初始化 paint
     */
    protected void initPaint(){
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    /**
     * Width matters only for the STROKE and FILL_AND_STROKE styles.
     */
    public void setStrokeWidth(int width){
        paint.setStrokeWidth(width);
    }

    public void setPaintStyle(int style){
        // Out-of-range values are clamped: below 0 gives FILL, above 2 gives FILL_AND_STROKE.
        if(style < 0){
            style = 0;
        }
        switch (style > 2 ? 2 : style){
            case 0:
                paint.setStyle(Paint.Style.FILL);
                break;
            case 1:
                paint.setStyle(Paint.Style.STROKE);
                break;
            case 2:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
    }

    /**
     * 设置 view 的范围
     */
    protected void setViewBound(int w, int h){
        // The origin is 0,0 because drawing happens in the view's own coordinates.
        viewBound.set(0, 0, w, h);
    }

    /**
     * 设置 edit 区域的范围，这里一定要包括 padding 区域到边界的距离
     */
    protected void setContentBound(int l, int t, int r, int b){
        editBound.set(l, t, r, b);
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Changes the paint only; the color field keeps its initial value.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setColor(ColorStateList color) {
    }

    public boolean isInEditRange() {
        return inEditRange;
    }

    public void setInEditRange(boolean inEditRange) {
        this.inEditRange = inEditRange;
    }

    /**
     * 绘制背景，在子 view 绘制之前调用
     * @param canvas
     */
    public void onDraw(Canvas canvas){
        RectF bound;
        if(inEditRange){
            // 绘制 edit 区域内（不包括 label 区域）
            bound = editBound;
        }else{
            // 绘制全部区域（包括 label）
            bound = viewBound;
        }
        // Subclasses get whichever rect inEditRange selected.
        draw(canvas, bound);
    }

    /**
     * 在给定区域内绘制背景
     * @param canvas
     * @param bound 实际可以绘制的区域
     */
    abstract protected void draw(Canvas canvas, RectF bound);
}
