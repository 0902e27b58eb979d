/*
 * SwipeRefreshLayout that records where each gesture starts and whether it began within 30dp of
 * the left or right edge. It exposes both to callers and keeps the parent's interception
 * unchanged.
 */
package com.belnenex.browser.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.base.utils.DebugLog;

public class WebSwipeRefreshLayout extends SwipeRefreshLayout {
	
	int mLeftRightEdgeWidth;
	boolean touchLeftRightEdge = false;
	/**
	 * Holds x then y of the latest down; getTouchPoint returns this same array, so callers see it
	 * overwritten on the next press.
	 */
	float[] touchPoint = new float[2];
	
	public WebSwipeRefreshLayout(@NonNull Context context) {
		super(context);
		init(context);
	}
	
	public WebSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	void init(Context context) {
		mLeftRightEdgeWidth = dip2px(context, 30);
	}
	
	public boolean isTouchLeftRightEdge() {
		return touchLeftRightEdge;
	}
	
	public float[] getTouchPoint() {
		return touchPoint;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int actionMasked = action & MotionEvent.ACTION_MASK;
		float pointX = ev.getX();
		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN:{
				touchPoint[0] = ev.getX();
				touchPoint[1] = ev.getY();
				// With density 2.0 the edge band is 60 pixels, so on a 1080-pixel-wide view a down
				// at x=40 or x=1030 counts as edge and one at x=500 does not.
				if (pointX < mLeftRightEdgeWidth || pointX > (getWidth() - mLeftRightEdgeWidth)){
					touchLeftRightEdge = true;
				} else {
					touchLeftRightEdge = false;
				}
			}
			break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:{
				// The edge flag holds only for the gesture in progress and is cleared when it ends
				// or is cancelled; touchPoint is kept.
				touchLeftRightEdge = false;
				DebugLog.i("网页手势", "手势结束");
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 30dp at density 2.75 gives 82.5 + 0.5, stored as
		// 83.
		return (int) (dpValue * scale + 0.5f);
	}
}
