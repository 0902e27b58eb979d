/*
 * Collects state and color pairs in order and turns them into a ColorStateList, with one
 * single-state entry per pair. If nothing was added, build returns plain black. The list is
 * created on the first addState and is cleared, not dropped, by reset.
 */
package com.base.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.AttrRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 建造ColorStateList的工具类
 */
public class ColorStateListBuilder {
    List<ColorState> list;

    private class ColorState {
        int state, color;

        public ColorState(int state, int color) {
            this.state = state;
            this.color = color;
        }
    }

    /**
     * @return 重置已添加样式
     */
    public ColorStateListBuilder reset() {
        if (list != null) {
            list.clear();
        }
        return this;
    }

    /**
     * @param state ColorStateList对象的state样式
     * @param color state对应的样式颜色
     */
    public ColorStateListBuilder addState(@AttrRes int state, int color) {
        ColorState s = new ColorState(state, color);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(s);
        return this;
    }

    public ColorStateList build() {
        // ColorStateList uses the first entry that matches, so add pairs in priority order. For
        // example, addState(pressed, red) then addState(-pressed, gray), where a negative
        // attribute means the state is off.
        if (list != null && list.size() > 0) {
            int[][] states = new int[list.size()][];
            int[] colors = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ColorState s = list.get(i);
                // Each entry holds exactly one state attribute, so a condition needing two states
                // cannot be expressed.
                states[i] = new int[]{s.state};
                colors[i] = s.color;
            }
            return new ColorStateList(states, colors);
        }
        return ColorStateList.valueOf(Color.BLACK);
    }
}
