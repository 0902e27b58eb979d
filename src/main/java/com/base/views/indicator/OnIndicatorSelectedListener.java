package com.base.views.indicator;

/**
 * Receives clicks on the items of a SimpleIndicatorView.
 */
public interface OnIndicatorSelectedListener {
    /**
     *  选中 指标发生变化后触发
     * @param newPosition
     * @return 表示选中位置是否发生变化 false 则选中位置不以变
     */
    boolean onIndicatorSelected(int oldPosition,int newPosition);

    /**
     *  再次点击了已经选中的 indiator
     * @param position
     */
    void clickSelectedIndicator(int position);
}
