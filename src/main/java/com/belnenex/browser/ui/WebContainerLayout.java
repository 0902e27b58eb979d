/*
 * RelativeLayout that reports touch downs below the action bar to an optional OnTouchDownListener,
 * while leaving touch dispatch to the default behavior.
 */
package com.belnenex.browser.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.base.utils.DeviceUtils;
import com.belnenex.browser.R;

public class WebContainerLayout extends RelativeLayout {
	
	int headerHeight;
	OnTouchDownListener onTouchDownListener;
	
	public WebContainerLayout(Context context) {
		super(context);
		init(context);
	}
	
	public WebContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public WebContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * headerHeight is the action-bar dimension in pixels, plus the status-bar height on API 19 and
	 * above.
	 */
	void init(Context context) {
		headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.actionbar_size);
		if (Build.VERSION.SDK_INT >= 19) {
			headerHeight += DeviceUtils.getStatusHeight(context);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				float pointY = ev.getY();
				int headerSize = getContext().getResources().getDimensionPixelOffset(R.dimen.actionbar_size);
				// Only presses below the action-bar height count: with a 168-pixel bar, a down at
				// y=100 is ignored and one at y=300 fires onDown.
				if (pointY > headerSize) {
					if (onTouchDownListener != null) {
						onTouchDownListener.onDown();
					}
				}
			}
			break;
		}
		// Returning the super result means the listener only observes the press and never makes
		// this layout take the gesture.
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setOnTouchDownListener(OnTouchDownListener onTouchDownListener) {
		this.onTouchDownListener = onTouchDownListener;
	}
	
	public interface OnTouchDownListener {
		void onDown();
	}
}
