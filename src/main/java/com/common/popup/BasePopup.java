package com.common.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up by chained setters and built by {@link #apply()}. A subclass fills the
 * content view in {@link #initViews(View, BasePopup)}. Once the popup is shown and laid out, the
 * {@link OnRealWHAlreadyListener} gets its real size.
 *
 * @param <T> the subclass, returned by the setters
 */
public abstract class BasePopup<T extends BasePopup> {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    private int mLayoutId;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusAndOutside = true;
    private int mOffsetX;
    private OnRealWHAlreadyListener mOnRealWHAlreadyListener;
    private OnViewListener mOnViewListener;

    /** Sets the subclass's own defaults; called by {@link #apply()} before the window is built. */
    protected abstract void initAttributes();

    /** Finds and fills the views of the content view; called once by {@link #apply()}. */
    protected abstract void initViews(View view, T popup);

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setContext(Context context) {
        mContext = context;
        return self();
    }

    public T setContentView(int layoutId) {
        mLayoutId = layoutId;
        return self();
    }

    public T setWidth(int width) {
        mWidth = width;
        return self();
    }

    /** Focusable and closed by a touch outside (both on or both off). */
    public T setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutside = enable;
        return self();
    }

    /**
     * X offset for a popup shown at an anchor view. The popups here are shown at a window
     * position ({@link #showAtLocation}, {@link #showEverywhere}), which takes no offset.
     */
    public T setOffsetX(int offsetX) {
        mOffsetX = offsetX;
        return self();
    }

    public T setOnRealWHAlreadyListener(OnRealWHAlreadyListener listener) {
        mOnRealWHAlreadyListener = listener;
        return self();
    }

    protected void setViewListener(OnViewListener listener) {
        mOnViewListener = listener;
    }

    /** Builds the window from the settings; call once after the setters, before showing. */
    public T apply() {
        initAttributes();
        mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        mPopupWindow = new PopupWindow(mContentView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(mFocusAndOutside);
        mPopupWindow.setOutsideTouchable(mFocusAndOutside);
        // A background is needed for an outside touch to close the popup on old systems.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        initViews(mContentView, self());
        if (mOnViewListener != null) {
            mOnViewListener.initViews(mContentView, this);
        }
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mOnRealWHAlreadyListener == null || mContentView.getWidth() == 0) return;
                mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mOnRealWHAlreadyListener.onRealWHAlready(BasePopup.this,
                        mContentView.getWidth(), mContentView.getHeight(), 0, 0);
            }
        });
        return self();
    }

    /** Shows in the window of parent, placed by gravity and x/y. */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /** Shows with its top-left corner at the window position x/y (in the window of parent). */
    public void showEverywhere(View parent, int x, int y) {
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /** Gets the popup's real size once it is laid out, and the anchor's size (0: no anchor). */
    public interface OnRealWHAlreadyListener {
        void onRealWHAlready(BasePopup basePopup, int popWidth, int popHeight, int anchorW, int anchorH);
    }

    /** Gets the content view once built, to set up its views. */
    public interface OnViewListener {
        void initViews(View view, BasePopup popup);
    }
}
