/*
 * Shows a short-lived rounded bar with a message and a pill-shaped action button, added by show to
 * the activity's content frame. Attaching it to a window fades it in over 300 ms. When the fade
 * ends, a 2.5 s delay starts, then close fades it out over 300 ms and removes it from its parent.
 * The first layout pass widens the action button's touch area through a TouchDelegate.
 */
package com.base.prompt;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.drawable.RoundDrawable;
import com.base.utils.SizeUtils;

/**
 * 自定义通知条
 */
public class MySnackBar extends LinearLayout {
    /**
     * Set only by the text and action constructor; the attribute-set constructors leave both null,
     * so both labels start empty.
     */
    CharSequence text;
    CharSequence action;
    TextView contentView;
    View actionView;
    TouchDelegate touchDelegate;

    public MySnackBar(Context context, CharSequence text, CharSequence action) {
        super(context);
        // Both fields must be assigned before init, because init copies them into the two
        // TextViews.
        this.text = text;
        this.action = action;
        init(context);
    }

    public MySnackBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MySnackBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With zero vertical padding, the bar's height comes from the message text and the
        // button's 12dp margins.
        int padding = dip2px(context, 0);
        setPadding(dip2px(context, 16), padding, dip2px(context, 16), padding);
        {
            TextView content = new TextView(context);
            content.setTextColor(Color.WHITE);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            content.setText(text);
            // Width 0 with weight 1 gives the message all the width the button leaves over.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(content, params);
            contentView = content;
        }
        {
            TextView option = new TextView(context);
            option.setBackground(new RoundDrawable(Color.WHITE, 0xFF3E7EFF));
            option.setTextColor(Color.WHITE);
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            option.setGravity(Gravity.CENTER);
            option.setText(action);
            option.setPadding(dip2px(context, 10), 0, dip2px(context, 10), 0);
            // The button fills the bar's height minus the 12dp top and bottom margins set below.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.leftMargin = dip2px(context, 8);
            params.topMargin = dip2px(context, 12);
            params.bottomMargin = dip2px(context, 12);
            addView(option, params);
            actionView = option;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The delegate is built only on the first layout, so later size changes do not move the
        // enlarged rect. The rect grows 12dp up and down, matching the margins; at density 2 that
        // is 24px each way, covering the full bar height over the button's column.
        if (touchDelegate == null) {
            Rect bounds = new Rect();
            actionView.getHitRect(bounds);
            bounds.top -= dip2px(getContext(), 12);
            bounds.bottom += dip2px(getContext(), 12);
            touchDelegate = new TouchDelegate(bounds, actionView);
            setTouchDelegate(touchDelegate);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is set to 0 at the start so the bar does not appear at full opacity before
                // the first animated frame.
                setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bar stays fully visible for 2500 ms after the fade-in, so it is on screen
                // about 3.1 s in all.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 2500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    void close() {
        ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal runs only after the fade-out finishes, so the view fades fully before
                // leaving the hierarchy.
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(MySnackBar.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    public void setActionClick(OnClickListener clickListener) {
        if (actionView != null)
            actionView.setOnClickListener(clickListener);
    }

    /**
     * Rounds half up: 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26px.
     */
    int dip2px(Context c, float dpValue) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Does nothing for a null activity, and casts the content view to FrameLayout. bottom becomes
     * translationY in pixels, so positive values move the bar down from the bottom edge.
     */
    public static void show(Activity activity, CharSequence text, CharSequence action, OnClickListener actionClick,
                            int bottom) {
        if (activity == null)
            return;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        MySnackBar sb = new MySnackBar(activity, text, action);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        content.addView(sb, params);
        // The margins are set on the same params object after addView; they take effect because
        // the view holds that object and lays out later.
        params.leftMargin = SizeUtils.dip2px(activity, 24);
        params.rightMargin = SizeUtils.dip2px(activity, 24);
        sb.setBackground(new RoundDrawable(Color.WHITE, 0xFF1B1B1B));
        // Moves the bar to the end of the child list so it draws above the views already in the
        // frame.
        sb.bringToFront();
        sb.setActionClick(actionClick);
        sb.setTranslationY(bottom);
    }
}
