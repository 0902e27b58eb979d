/*
 * Fills its bounds, inset by an optional padding, with a rounded rectangle or a circle drawn with
 * a single paint. The color is either fixed or read from a ColorStateList whenever setState runs,
 * and any alpha from setAlpha is re-applied to the state color. setBounds keeps the rectangle that
 * draw later shrinks by the padding and measures to find the radius.
 */
package com.base.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 圆角Drawable.
 */
public class RoundDrawable extends Drawable {
	
    /** 画笔*/
    Paint mPaint;
    /** 矩形边界*/
    RectF mRect = new RectF();
    /** 角半径,小于0时按照矩形高度的一半来计算(圆形时按宽高较小者的一半)*/
    int mRadius = -1;
    /** setAlpha的值, 小于0时未设置*/
    int mAlpha = -1;
    /** 是否是圆*/
    boolean mCircle = false;
    /** 颜色变化*/
    ColorStateList mColor = null;
    /** 默认颜色*/
    int defColor;
    /**
     * Insets set through setBoundPadding and subtracted from the bounds in draw; all start at 0.
     */
    int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    /**
     * When not null, draw installs it as the paint shader, which then paints in place of the solid
     * color.
     */
    LinearGradient linearGradient;
    
    /** 
	 * 构造
	 * @param radius 圆角矩形角半径
	 * @param color 圆角矩形填充色
	 */
    public RoundDrawable(int radius, int color) {
        this(radius, color, false);
    }

    /** 
	 * 构造
	 * @param radius 圆角矩形角半径
	 * @param color 圆角矩形填充色
	 */
	public RoundDrawable(int radius, ColorStateList color) {
    	this(radius, color, false);
    }
	
	/** 
	 * 构造
	 * @param radius 圆角矩形角半径
	 * @param color 圆角矩形填充色
	 * @param circle 是否是圆，否则按照矩形算
	 */
	public RoundDrawable(int radius, int color, boolean circle) {
    	mColor = null;
    	defColor = color;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(defColor);

        mRadius = radius;
        mCircle = circle;
	}
	
	/** 
	 * 构造
	 * @param radius 圆角矩形角半径
	 * @param color 圆角矩形填充色
	 * @param circle 是否是圆，否则按照矩形算
	 */
	public RoundDrawable(int radius, ColorStateList color, boolean circle) {
		super();
		if(color == null){
			// A null color list gives opaque black and leaves mColor null, so the drawable reports
			// itself as not stateful.
			defColor = 0xff000000;
		}else{
			mColor = color;
			defColor = mColor.getDefaultColor();
		}

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(defColor);

        mRadius = radius;
        mCircle = circle;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        mRect.set(left, top, right, bottom);
    }

    /** 是否随状态改变颜色.
	 * @return 设置了颜色状态列表时为true.
	 */
    @Override
    public boolean isStateful() {
    	return mColor != null;
    }
    
    /** 设置颜色状态.
	 * @param stateSet 状态.
     * @see android.graphics.drawable.Drawable#setState(int[])
     */
	@Override
	public boolean setState(final int[] stateSet) {
		if(mColor == null){
			return false;
		}
        int stateColor = mColor.getColorForState(stateSet, defColor);
        // The state color keeps its RGB and takes the stored alpha as its top byte, so 0xFF336699
        // with alpha 128 becomes 0x80336699; without this a state change would undo setAlpha.
        if (mAlpha >= 0) stateColor = (stateColor & 0x00ffffff) | (mAlpha << 24);
        mPaint.setColor(stateColor);
        return true;
	}

    public RoundDrawable setBoundPadding(int l,int t,int r,int b){
    	mPaddingLeft = l;
    	mPaddingTop = t;
    	mPaddingRight = r;
    	mPaddingBottom = b;
    	return this;
    }
	@Override
	public void draw(Canvas canvas) {
		RectF rect = new RectF(mRect.left + mPaddingLeft, mRect.top + mPaddingTop, mRect.right - mPaddingRight, mRect.bottom - mPaddingBottom);
        // A negative radius means half the inset height: bounds of 200x60 with no padding give
        // radius 30, a pill shape.
        final float radius = mRadius < 0 ? rect.height() / 2 : mRadius;
        if (mPaint != null) {
        	if(linearGradient!=null){
        		mPaint.setShader(linearGradient); //设置梯度色渐变效果
        	}
        	if(mCircle){
        		float width = rect.width();
        		float height = rect.height();
        		// For circles a negative radius uses half the smaller side, so a 200x60 area gets
        		// a circle of radius 30 at its center; a radius that was set is used as given.
        		float r = mRadius < 0 ? (Math.min(width, height) / 2) : radius;
        		
            	canvas.drawCircle(rect.centerX(), rect.centerY(), r, mPaint);
        	}else{
        		canvas.drawRoundRect(rect, radius, radius, mPaint);
        	}
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept so setState can re-apply it to each state color; with a fixed color setState
        // returns early and the alpha stays on the paint.
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
