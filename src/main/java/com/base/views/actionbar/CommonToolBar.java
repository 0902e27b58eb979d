/*
 * Builds a toolbar entirely in code inside a FrameLayout: a fixed-width back button on the left, a
 * centred single-line title, and a right-aligned row of action buttons that is created on first
 * use. The title's left and right margins keep it clear of the back button and the actions, so
 * adding actions widens the right margin. Pressing back first asks an optional InterceptBackPress
 * callback, and finishes the hosting Activity unless the callback returns true. An optional cover
 * view can be laid over the bar, which hides the title.
 */
package com.base.views.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.svg.SvgUtils;
import com.belnenex.browser.R;

import java.util.List;

public class CommonToolBar extends FrameLayout {

    /**
     * Lets a caller veto the default back action; returning true from intercept stops the Activity
     * from being finished.
     */
    public interface InterceptBackPress{
        boolean intercept();
    }

    InterceptBackPress interceptBackPress;

    ImageView ivBack;
    LinearLayout actionView;
    TextView titleView;
    /**
     * The clickable 56dp-wide container that holds ivBack and receives the back click.
     */
    View backView;
    /**
     * Remembers the current cover so that a later setCoverView can remove it before adding a
     * replacement.
     */
    View coverView;

    public CommonToolBar(Context context) {
        super(context);
        init(context);
    }

    public CommonToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor. Children are added back first, then title, so views added later
     * (the cover, the action row) draw above them.
     */
    void init(Context context) {
        LinearLayout back = new LinearLayout(context,null,R.style.DefaultPressedStyle);
        back.setGravity(Gravity.CENTER);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background to a resource id so that the back area shows
        // press feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,outValue,true);
        back.setBackgroundResource(outValue.resourceId);
        // The back area is 56dp wide and fills the bar's height; at density 1.5, dip2px gives
        // (int)(84 + 0.5) = 84px.
        int backSize = dip2px(context,56);
        LayoutParams backParams = new LayoutParams(backSize,LayoutParams.MATCH_PARENT);
        addView(back,backParams);
        backView = back;

        ivBack = new ImageView(context);
        LinearLayout.LayoutParams icBackParams = new LinearLayout.LayoutParams(dip2px(context,18),dip2px(context,18));
        back.addView(ivBack,icBackParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        titleView.setTextColor(0xFF333333);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // Equal margins on both sides keep the centred text centred on the bar and clear of the
        // back area; addAction later overwrites the right margin.
        titleParams.leftMargin = backSize;
        titleParams.rightMargin = backSize;
        addView(titleView,titleParams);

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fallback casts the view's context to Activity, so the toolbar must be
                // created with an Activity context or the click throws ClassCastException.
                if(interceptBackPress != null && interceptBackPress.intercept()){
                    return;
                }
                ((Activity)getContext()).finish();
            }
        });

    }

    public void setInterceptBackPress(InterceptBackPress interceptBackPress) {
        this.interceptBackPress = interceptBackPress;
    }

    public void setCoverView(View coverView){
        // Removes any previous cover first so that only one cover is attached, then adds the new
        // one full-size above the children added so far; actions added afterwards still sit above
        // it.
        if(this.coverView != null){
            removeView(this.coverView);
        }
        this.coverView = coverView;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(this.coverView,params);

        // The title is hidden because the cover fills the same area.
        if(titleView.getVisibility() == View.VISIBLE){
            titleView.setVisibility(View.GONE);
        }


    }

    /**
     * Wraps an 18dp icon, drawn by SvgUtils from a raw resource, in a centred frame tagged with
     * id; the frame has no layout params yet, so addAction(View) gives it an actionBarSize-wide
     * slot.
     */
    public void addAction(String id,@RawRes int iconRaw,OnClickListener clickListener){
        FrameLayout view = new FrameLayout(getContext());
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,outValue,true);
        view.setBackgroundResource(outValue.resourceId);
        ImageView image = new ImageView(getContext());
        LayoutParams params = new LayoutParams(dip2px(getContext(), 18),dip2px(getContext(),18));
        params.gravity = Gravity.CENTER;
        view.addView(image,params);
        view.setTag(id);
        addAction(view);
        view.setOnClickListener(clickListener);
        SvgUtils.setImageSvgDrawable(getContext(),image,iconRaw,0,0, dip2px(getContext(), 18),dip2px(getContext(),18));
    }

    /**
     * Text variant: a 16sp label centred in a tagged frame, sized by addAction(View) in the same
     * way as the icon variant.
     */
    public void addAction(String id,String text,int textColor,OnClickListener clickListener){
        FrameLayout view = new FrameLayout(getContext());
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,outValue,true);
        view.setBackgroundResource(outValue.resourceId);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        textView.setTextColor(textColor);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        view.addView(textView,params);
        view.setTag(id);
        addAction(view);
        view.setOnClickListener(clickListener);
    }


    public void addAction(View view){
        // Null views are ignored. The action row is created lazily on the first call and pinned to
        // the right edge, so a bar without actions carries no extra view.
        if(view == null){
            return;
        }
        if(actionView == null){
            actionView = new LinearLayout(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
            addView(actionView,params);
        }
        TypedValue outValue = new TypedValue();
        // The slot width is the theme's actionBarSize in pixels; it serves both as the default
        // action width and as each action's share of the title's right margin.
        getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize,outValue,true);
        int width = getContext().getResources().getDimensionPixelSize(outValue.resourceId);
        if(view.getLayoutParams() == null){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Negative widths mean MATCH_PARENT or WRAP_CONTENT and are replaced with the slot
            // width, while an explicit pixel width is kept. Existing params must be LinearLayout
            // params for the cast to succeed.
            if(params.width < 0){
                params.width = width;
            }
        }
        actionView.addView(view);
        int actionCount = actionView.getChildCount();
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        // The right margin becomes slot width times action count, whatever each action's real
        // width; a 168px slot with two actions gives 336px. The left margin stays at the back
        // area's width.
        titleParams.rightMargin = width * actionCount;
    }

    public void setActions(List<Action> actions){

    }

    public TextView getTitleView(){
        return this.titleView;
    }

    public View getBackView(){
        return backView;
    }

    public ImageView getIcBack() {
        return ivBack;
    }

    public void setBackIcon(Drawable icon){
        ivBack.setImageDrawable(icon);
    }

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public void setTitleTextSize(int sp){
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
    }

    public void setTitleTextColor(@ColorInt int color){
        titleView.setTextColor(color);
    }
    public void setTitleTextColor(ColorStateList color){
        titleView.setTextColor(color);
    }

    /**
     * Rounds to the nearest pixel for non-negative input by adding 0.5 before truncating; 18dp at
     * density 2.0 gives 36px.
     */
    int dip2px(Context context,float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue*scale+0.5f);
    }

    int sp2px(Context context,float spValue){
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(spValue * fontScale + 0.5f);
    }

    /**
     * A plain holder for an action's id, its label, and its drawable or raw icon resource.
     */
    public static class Action{
        String id;
        String name;
        @DrawableRes
        int iconRes;
        @RawRes
        int iconRaw;

        public Action(String id,String name, @DrawableRes int iconRes, @RawRes int iconRaw) {
            this.id = id;
            this.name = name;
            this.iconRes = iconRes;
            this.iconRaw = iconRaw;
        }
    }

}
