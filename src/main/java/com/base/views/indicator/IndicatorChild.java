/*
 * Contract for a child view that can show a selected state.
 */
package com.base.views.indicator;

public interface IndicatorChild {
    void setIndicatorSelected(boolean selected);
}
