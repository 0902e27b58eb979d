package com.belnenex.browser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of a browser screen that watches every touch (without taking any) for three gestures:
 * a horizontal swipe that starts in the bottom band of the screen (left or right), and a pull
 * down that starts at the top edge (refresh).
 */
public class BrowserRelativeLayout extends RelativeLayout {

    public interface CustomGestureListener {
        /** Finger moved to the right along the bottom band. */
        void onBottomSlideRight();

        /** Finger moved to the left along the bottom band. */
        void onBottomSlideLeft();

        /** Finger pulled down from the top edge. */
        void onDropEdgeRefresh();
    }

    private CustomGestureListener customGestureListener;
    private float downX;
    private float downY;
    private boolean tracking;
    /** Height of the bottom band and of the top edge where the gestures start. */
    private int bottomBand;
    private int topEdge;
    /** Distance the finger must travel for a gesture. */
    private int minSlide;
    private int minDrop;

    public BrowserRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        bottomBand = (int) (64 * density);
        topEdge = (int) (40 * density);
        minSlide = (int) (80 * density);
        minDrop = (int) (120 * density);
    }

    public void setCustomGestureListener(CustomGestureListener listener) {
        this.customGestureListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    onGestureEnd(ev.getX() - downX, ev.getY() - downY);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onGestureEnd(float dx, float dy) {
        if (customGestureListener == null) {
            return;
        }
        if (downY >= getHeight() - bottomBand && Math.abs(dx) >= minSlide && Math.abs(dx) > 2 * Math.abs(dy)) {
            if (dx > 0) {
                customGestureListener.onBottomSlideRight();
            } else {
                customGestureListener.onBottomSlideLeft();
            }
        } else if (downY <= topEdge && dy >= minDrop && dy > 2 * Math.abs(dx)) {
            customGestureListener.onDropEdgeRefresh();
        }
    }
}
