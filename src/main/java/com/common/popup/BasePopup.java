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
 * {@link OnRealWHAlreadyListener} gets its real size (and the anchor's, when shown at an anchor),
 * so that the offsets can be set from it.
 *
 * @param <T> the subclass, returned by the setters
 */
public abstract class BasePopup<T extends BasePopup> implements PopupWindow.OnDismissListener {

    protected PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    private int mLayoutId;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private int mAnimationStyle = 0;
    private int mOffsetX;
    private int mOffsetY;
    private View mAnchorView;
    private boolean mShownAtAnchor;
    private OnRealWHAlreadyListener mOnRealWHAlreadyListener;
    private OnViewListener mOnViewListener;
    private PopupWindow.OnDismissListener mOnDismissListener;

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

    public Context getContext() {
        return mContext;
    }

    public T setContentView(int layoutId) {
        mLayoutId = layoutId;
        mContentView = null;
        return self();
    }

    public T setContentView(View view) {
        mContentView = view;
        mLayoutId = 0;
        return self();
    }

    public View getContentView() {
        return mContentView;
    }

    public T setWidth(int width) {
        mWidth = width;
        if (mPopupWindow != null) mPopupWindow.setWidth(width);
        return self();
    }

    public T setHeight(int height) {
        mHeight = height;
        if (mPopupWindow != null) mPopupWindow.setHeight(height);
        return self();
    }

    /** Focusable and closed by a touch outside (both on or both off). */
    public T setFocusAndOutsideEnable(boolean enable) {
        mFocusable = enable;
        mOutsideTouchable = enable;
        return self();
    }

    public T setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        return self();
    }

    /** X offset used when shown at an anchor view ({@link #showAsDropDown}). */
    public T setOffsetX(int offsetX) {
        mOffsetX = offsetX;
        return self();
    }

    /** Y offset used when shown at an anchor view ({@link #showAsDropDown}). */
    public T setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return self();
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public int getOffsetY() {
        return mOffsetY;
    }

    public T setOnRealWHAlreadyListener(OnRealWHAlreadyListener listener) {
        mOnRealWHAlreadyListener = listener;
        return self();
    }

    protected void setViewListener(OnViewListener listener) {
        mOnViewListener = listener;
    }

    public T setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        return self();
    }

    /** Builds the window from the settings; call once after the setters, before showing. */
    public T apply() {
        if (mContext == null) {
            throw new IllegalStateException("BasePopup: setContext() was not called");
        }
        initAttributes();
        if (mContentView == null) {
            if (mLayoutId == 0) {
                throw new IllegalStateException("BasePopup: no content view");
            }
            mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        }
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        // A background is needed for an outside touch to close the popup on old systems.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        if (mAnimationStyle != 0) mPopupWindow.setAnimationStyle(mAnimationStyle);
        mPopupWindow.setOnDismissListener(this);
        initViews(mContentView, self());
        if (mOnViewListener != null) {
            mOnViewListener.initViews(mContentView, this);
        }
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mOnRealWHAlreadyListener == null || mContentView.getWidth() == 0) return;
                int anchorW = mAnchorView != null ? mAnchorView.getWidth() : 0;
                int anchorH = mAnchorView != null ? mAnchorView.getHeight() : 0;
                int oldX = mOffsetX, oldY = mOffsetY;
                mOnRealWHAlreadyListener.onRealWHAlready(BasePopup.this,
                        mContentView.getWidth(), mContentView.getHeight(), anchorW, anchorH);
                // Offsets changed by the listener move a popup shown at its anchor.
                if (mShownAtAnchor && isShowing() && (oldX != mOffsetX || oldY != mOffsetY)) {
                    mPopupWindow.update(mAnchorView, mOffsetX, mOffsetY, -1, -1);
                }
            }
        });
        return self();
    }

    private void checkApplied() {
        if (mPopupWindow == null) apply();
    }

    /** Shows below the anchor, moved by the offsets. */
    public void showAsDropDown(View anchor) {
        checkApplied();
        mAnchorView = anchor;
        mShownAtAnchor = true;
        mPopupWindow.showAsDropDown(anchor, mOffsetX, mOffsetY);
    }

    /** Shows in the window of parent, placed by gravity and x/y. */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        checkApplied();
        mAnchorView = null;
        mShownAtAnchor = false;
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /** Shows with its top-left corner at the window position x/y (in the window of parent). */
    public void showEverywhere(View parent, int x, int y) {
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) mPopupWindow.dismiss();
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public <V extends View> V findViewById(int id) {
        return mContentView == null ? null : (V) mContentView.findViewById(id);
    }

    @Override
    public void onDismiss() {
        mShownAtAnchor = false;
        if (mOnDismissListener != null) mOnDismissListener.onDismiss();
    }

    /** Gets the popup's real size once it is laid out, and the anchor's size (0 without an anchor). */
    public interface OnRealWHAlreadyListener {
        void onRealWHAlready(BasePopup basePopup, int popWidth, int popHeight, int anchorW, int anchorH);
    }

    /** Gets the content view once built, to set up its views. */
    public interface OnViewListener {
        void initViews(View view, BasePopup popup);
    }
}
