package com.base.views.indicator;

/**
 * One item of a SimpleIndicatorView: the text it shows.
 */
public class IndicatorItem {

    private final String name;

    public IndicatorItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
