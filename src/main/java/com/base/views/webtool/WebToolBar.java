/*
 * Builds a tool bar of equal-width icon buttons from a list of ToolItem entries and reports taps
 * and long presses by each item's id. setTools must run first: it rebuilds every child view and
 * captures the back icon, the forward icon and the tab-count label, which setCanBack,
 * setCanForward and setWebCount then update. The back and forward icons hold two drawables
 * switched by the view's selected flag, while other items get one SVG icon. Both listeners are
 * read at tap time, so they can be set before or after setTools.
 */
package com.base.views.webtool;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.drawable.DrawableBuilder;
import com.base.svg.SvgUtils;
import com.base.utils.SizeUtils;
import com.belnenex.browser.R;

import java.util.ArrayList;
import java.util.List;

public class WebToolBar extends LinearLayout {
    /**
     * Holds the items from the last setTools call; it is cleared and refilled on each call.
     */
    List<ToolItem> mTools=new ArrayList<>();
    OnToolItemClickListener onToolItemClickListener;
    OnToolItemLongClickListener onToolItemLongClickListener;
    /**
     * These three views are set by setTools only for items with the ids tabs, go_back and
     * go_forward, and they are null before that.
     */
    TextView tvTabCount;
    ImageView ivBack;
    ImageView ivForward;
    public WebToolBar(Context context) {
        super(context);
    }

    public WebToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Replaces every child view; a null or empty list leaves the bar with no buttons.
     */
    public void setTools(List<ToolItem> toolItemList){
        Context context=getContext();
        removeAllViews();
        mTools.clear();
        if(toolItemList!=null&&toolItemList.size()>0){
            mTools.addAll(toolItemList);
        }
        // Icons are 18dp square, converted to pixels for the current screen density.
        int toolSize= SizeUtils.dip2px(getContext(),18);
        for(ToolItem item:mTools){
            // The row is inflated without a parent, so its size comes only from the weighted
            // params passed to addView below.
            View v=LayoutInflater.from(getContext()).inflate(R.layout.tool_item_layout,null);
            // Width 0 with weight 1 splits the bar evenly; with five items, each takes a fifth of
            // the width.
            LinearLayout.LayoutParams layoutParams=new LayoutParams(0,LayoutParams.MATCH_PARENT);
            layoutParams.weight=1;
            ImageView imageView=(ImageView)v.findViewById(R.id.icon);
            // setLayerType exists only from API 11 (HONEYCOMB), so older devices skip the software
            // layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // The unselected and selected states get different SvgUtils colour arguments, and
            // setCanBack flips between them through the selected flag.
            if("go_back".equals(item.getId())){
                ivBack=imageView;
                //不能返回要显示不能点击的效果 ，能返回要有点击的效果
                ivBack.setImageDrawable(new DrawableBuilder()
                        .addStateDrawable(-android.R.attr.state_selected, SvgUtils.getSvgDrawable(context,item.getIconRes(),Color.rgb(43,47,52),0xFFD5D5D5,toolSize,toolSize))
                        .addStateDrawable(android.R.attr.state_selected,SvgUtils.getSvgDrawable(context,item.getIconRes(),0,0,toolSize,toolSize))
                        .createStateListDrawable());
            }else if("go_forward".equals(item.getId())){
                // The icon is rotated half a turn, and it gets the same two selected-state
                // drawables as the back icon, taken from this item's own icon resource.
                imageView.setRotation(180);
                ivForward=imageView;
                ivForward.setImageDrawable(new DrawableBuilder()
                        .addStateDrawable(-android.R.attr.state_selected, SvgUtils.getSvgDrawable(context,item.getIconRes(),Color.rgb(43,47,52),0xFFD5D5D5,toolSize,toolSize))
                        .addStateDrawable(android.R.attr.state_selected,SvgUtils.getSvgDrawable(context,item.getIconRes(),0,0,toolSize,toolSize))
                        .createStateListDrawable());
            }else{
                SvgUtils.setImageSvgDrawable(getContext(), imageView, item.getIconRes(),0,0,toolSize,toolSize);
            }
            addView(v,layoutParams);
            // The id is stored as the tag, so both listeners below can report it from v.getTag().
            v.setTag(item.getId());
            // Only the tabs item gets its text label styled, and setWebCount fills it in later.
            if("tabs".equals(item.getId())){
                tvTabCount=(TextView) v.findViewById(R.id.text);
                tvTabCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                tvTabCount.setTextColor(0xFF686C71);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked on each tap, so one set after setTools still
                    // receives clicks.
                    if(onToolItemClickListener!=null){
                        onToolItemClickListener.onToolClick(v.getTag().toString(),v);
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onToolItemLongClickListener!=null){
                        // The listener's result decides whether the long press is consumed; with
                        // no listener, false leaves it unconsumed.
                        return onToolItemLongClickListener.onToolLongClick(v.getTag().toString(),v);
                    }
                    return false;
                }
            });
        }
    }

    public void setWebCount(int count){
        // Counts below 1 are shown as 1, so 0 tabs displays "1"; nothing happens if no tabs item
        // was built.
        if(count<1)count=1;
        if(tvTabCount!=null){
            tvTabCount.setText(count+"");
        }
    }
    /**
     * This requires a go_back item from setTools; true selects the icon's selected-state drawable.
     */
    public void setCanBack(boolean can){
        ivBack.setSelected(can);
    }
    /**
     * This requires a go_forward item from setTools, the same way setCanBack requires go_back.
     */
    public void setCanForward(boolean can){
        ivForward.setSelected(can);
    }

    public void setOnToolItemClickListener(OnToolItemClickListener onToolItemClickListener) {
        this.onToolItemClickListener = onToolItemClickListener;
    }

    public void setOnToolItemLongClickListener(OnToolItemLongClickListener onToolItemLongClickListener){
        this.onToolItemLongClickListener=onToolItemLongClickListener;
    }

    /**
     * Receives the tapped item's id, read from its tag, and the row view that was tapped.
     */
    public interface OnToolItemClickListener{
        void onToolClick(String id, View view);
    }
    /**
     * Returning true consumes the long press.
     */
    public interface OnToolItemLongClickListener{
        boolean onToolLongClick(String id, View view);
    }
}
