/*
 * Shows a horizontal row of small dots, one per page, with one dot marked selected. setCount
 * rebuilds the row from scratch and sets the starting selection; selectIndex later moves the
 * selection by walking the existing children, which it casts to IndicatorChild. Both methods share
 * selectedIndex, so selectIndex does nothing when asked for the index already recorded.
 */
package com.base.views.indicator;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 *  包含一组圆点，指示ViewPager的当前页码
 */
public class CirclesIndicatorLayout extends LinearLayout{
    int count;
    /**
     * Gap between dots in pixels, converted once from 4dp in init.
     */
    int space;

    int selectedIndex;

    public CirclesIndicatorLayout(Context context) {
        super(context);
        init(context);
    }

    public CirclesIndicatorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CirclesIndicatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context){
        space = dip2px(context,4);
    }

    /**
     * 设置显示的圆点的数量，以及当前所处的位置
     * @param count
     * @param defSelected 默认选中的位置，小于 0 时选中第一个
     */
    public void setCount(int count,int defSelected){
        this.count = count;
        this.selectedIndex = defSelected;
        // A negative default falls back to the first dot; a value at or past count leaves every
        // dot unselected.
        if (selectedIndex < 0) selectedIndex = 0;
        removeAllViews();
        for (int i = 0; i <count ; i++) {
            CircleIndicatorChild view = new CircleIndicatorChild(getContext());
            view.setIndicatorSelected(selectedIndex == i);
            LinearLayout.LayoutParams params = new LayoutParams(dip2px(getContext(),6),dip2px(getContext(),6));
            // Only dots before the last get the gap, so three dots produce two gaps and no
            // trailing margin.
            if (i < count -1){
                params.rightMargin = space;
            }
            addView(view,params);
        }
    }

    /**
     * An index outside the child range deselects every dot but is still stored as selectedIndex.
     */
    public void selectIndex(int index){
        if (selectedIndex != index){
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                IndicatorChild child = (IndicatorChild) getChildAt(i);
                if (i == index){
                    child.setIndicatorSelected(true);
                }else{
                    child.setIndicatorSelected(false);
                }
            }
            selectedIndex = index;
        }
    }

    int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4dp at density 2.75 gives 11.0, plus 0.5 is 11.5, truncated
        // to 11.
        return (int) (dpValue * scale + 0.5f);
    }
}
