/*
 * Connects a SimpleIndicatorView to a ViewPager in both directions: the view builds its tabs from
 * the pager, taps on tabs go through a listener, and page changes feed back into the view's
 * selection.
 */
package com.base.views.indicator;

import android.support.v4.view.ViewPager;

import com.belnenex.browser.storage.PrefStorage;

/**
 * 给 SimpleIndicatorView 绑定指定的 ViewPager
 */
public class IndicatorHelper {
    /**
     *  将指定的 ViewPager 和指定的 SimpleIndicatorView 绑定在一起
     * @param indicatorView
     * @param viewPager
     * @param indicatorSelectedListener null则表示使用默认点击行为，默认点击行为将 ViewPager 切换到点击的页面
     */
    public static void bindViewPager(final SimpleIndicatorView indicatorView,final ViewPager viewPager,OnIndicatorSelectedListener indicatorSelectedListener){
        // Nothing is bound when either side is missing.
        if ( null == indicatorView || null == viewPager) return;
        OnIndicatorSelectedListener cpListener = null != indicatorSelectedListener ? indicatorSelectedListener : new OnIndicatorSelectedListener() {
@Override
public boolean onIndicatorSelected(int oldPosition,int newPosition) {
  // 设置新的页面选中
  viewPager.setCurrentItem(newPosition,false);
        // Returning true lets the indicator view mark the tapped tab selected itself; the page
        // change listener below then sets the same position again.
        return true;
        }

@Override
public void clickSelectedIndicator(int position) {

        }
};
        indicatorView.bindViewPager(viewPager);
        indicatorView.setIndicatorSelectedListener(cpListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
@Override
public void onPageScrolled(int i, float v, int i1) {

        }

@Override
public void onPageSelected(int position) {
        indicatorView.setIndicatorItemSelected(position);
        // Each page change also records the position through PrefStorage under a fixed key.
        PrefStorage.putInt(viewPager.getContext(), "movie_page_last_index", position);
        }

@Override
public void onPageScrollStateChanged(int i) {

        }
        });
        }
    }
