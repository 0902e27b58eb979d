/*
 * Lays out a centered horizontal row of text tabs, one per IndicatorItem, and tracks which tab is
 * selected in selectedIndex. setIndicators creates the TextIndicator children and routes their
 * clicks through indicatorSelectedListener, while setIndicatorItemSelected repaints the selection
 * on the existing children. bindViewPager derives the items from a pager adapter's page titles and
 * then selects the pager's current page. Colors are copied into each tab when it is created, so
 * the color setters only affect tabs built afterwards.
 */
package com.base.views.indicator;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.views.ItemViewOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 *  用来包含多个 TextIndicator
 */
public class SimpleIndicatorView extends LinearLayout{

    int defColor;
    int selectedColor;

    List<IndicatorItem> indicatorList;

    OnIndicatorSelectedListener indicatorSelectedListener;

    /**
     * Stays -1 until a selection is set, so the first tap on any tab counts as a change.
     */
    int selectedIndex;

    public SimpleIndicatorView(Context context) {
        super(context);
        defColor = 0xFF757575;
        selectedColor = 0xFF3E7EFF;
        indicatorList = new ArrayList<>();
        selectedIndex = -1;
        init(context);
    }

    public SimpleIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defColor = 0xFF757575;
        selectedColor = 0xFF3E7EFF;
        indicatorList = new ArrayList<>();
        selectedIndex = -1;
        init(context);
    }

    public SimpleIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defColor = 0xFF757575;
        selectedColor = 0xFF3E7EFF;
        indicatorList = new ArrayList<>();
        selectedIndex = -1;
        init(context);
    }

    void init(Context context){
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        // Replaces the selected color assigned in the constructors with the theme's accent color.
        selectedColor = getColorAccent(context);
    }

    public OnIndicatorSelectedListener getIndicatorSelectedListener() {
        return indicatorSelectedListener;
    }

    public void setIndicatorSelectedListener(OnIndicatorSelectedListener indicatorSelectedListener) {
        this.indicatorSelectedListener = indicatorSelectedListener;
    }

    /**
     * Every child is cast to TextIndicator, so all children must be one; a position outside the
     * range leaves all tabs unselected.
     */
    public void setIndicatorItemSelected(int position){
        selectedIndex = position;
        int count = getChildCount();
        for (int i = 0 ; i < count ; i++){
            TextIndicator text = (TextIndicator) getChildAt(i);
            text.setIndicatorSelected(i == position);
        }
    }

    public int getDefColor() {
        return defColor;
    }

    public void setDefColor(int defColor) {
        this.defColor = defColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setIndicators(List<IndicatorItem> lst){
        removeAllViews();
        indicatorList.clear();
        // Null or empty input leaves the view empty; selectedIndex is not reset here.
        if (null == lst || lst.size() <= 0) return;
        indicatorList.addAll(lst);

        for (int i = 0; i < lst.size(); i++) {
            final IndicatorItem item = lst.get(i);
            TextIndicator view = new TextIndicator(getContext());
            view.setText(item.getName());
            view.setDefColor(defColor);
            view.setSelectedColor(selectedColor);
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            addView(view,params);

            view.setOnClickListener(new ItemViewOnClickListener(i){
                @Override
                public void onClick(View v, int position) {
                    // Without a listener, taps do nothing at all.
                    if (null != indicatorSelectedListener){
                        int oldPosition = selectedIndex;
                        if (oldPosition != position) {
                            // The listener can veto the change by returning false, in which case
                            // the old tab stays selected.
                            boolean call = indicatorSelectedListener.onIndicatorSelected(oldPosition,position);
                            if (call){
                                selectedIndex = position;
                                setIndicatorItemSelected(position);
                            }
                        }else{
                            // Tapping the tab that is already selected is reported separately
                            // instead of as a selection.
                            indicatorSelectedListener.clickSelectedIndicator(position);
                        }
                    }
                }
            });
        }
    }

    /**
     *  将当前的 childView 和对应的 ViewPager Item 绑定到一起，页面切换时要跟着切换 pagerIndicator 的 selected item
     * @param viewPager
     */
    public void bindViewPager(ViewPager viewPager){

        // With no pager or no adapter all tabs are removed, though indicatorList keeps its
        // previous items.
        if (null == viewPager || viewPager.getAdapter() == null){
            removeAllViews();
        }else{
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter.getCount();
            List<IndicatorItem> list = new ArrayList<>(count);
            for (int i = 0 ; i < count ; i++){
                // Each page title is converted with toString, so the adapter must return a
                // non-null title for every page.
                list.add(new IndicatorItem(adapter.getPageTitle(i).toString()));
            }
            setIndicators(list);
            // Selection follows the pager's current page, for example a pager on page 2 of 4
            // highlights the third tab.
            setIndicatorItemSelected(viewPager.getCurrentItem());
        }
    }

    int getColorAccent(Context context){
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        // resolveAttribute follows references here, so a color resource yields a resourceId to
        // load; otherwise the resolved color value sits directly in data.
        return typedValue.resourceId != 0 ? context.getResources().getColor(typedValue.resourceId) : typedValue.data;
    }
}
