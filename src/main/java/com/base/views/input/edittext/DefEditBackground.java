/*
 * Paints a Drawable as a filled rounded rectangle whose ends are half circles, inset from its
 * bounds by margins set through setMargin. Its color comes from a ColorStateList: onStateChange
 * picks the entry for the current state and scales its alpha by the value last passed to setAlpha.
 * setMargin must run before setBounds, because setBounds turns the margins into the rectangle at
 * that moment, and draw paints nothing until setBounds has run. The nested builder turns state and
 * color pairs into that list.
 */
package com.base.views.input.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义 EditTextLayout 背景
 */
public class DefEditBackground extends Drawable {
    private Paint mPaint;
    private RectF editRectF;
    private RectF testF;

    /**
     * 底部线条颜色集
     */
    private ColorStateList mLineColorList;

    /**
     * 普通状态下的底线高度
     */
    private int normalLineHeight;
    /**
     * 获取焦点时的底线高度
     */
    private int focusLineHeight;

    private int leftMargin, topMargin, rightMargin, bottomMargin;

    private int mAlpha = 255;

    public DefEditBackground(Context context, int normalColor,
                             int disableColor, int focusColor) {
        // ColorStateList returns the color of the first spec the state matches, so the disabled
        // entry, listed first, answers for every state without state_enabled; enabled states then
        // split by focus into normal and focus colors.
        this(context, new ColorStateListBuilder()
                .addState(new int[]{-android.R.attr.state_enabled}, disableColor)
                .addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_focused}, normalColor)
                .addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_focused}, normalColor)
                .addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focusColor)
                .addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused}, focusColor)
                .build());
    }

    private Paint mTestPaint;

    public DefEditBackground(Context context, ColorStateList colors) {
        this.mLineColorList = colors;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);

        // Both heights are rounded pixel sizes; at density 2.75, 1dp gives 3px and 2dp gives 6px.
        normalLineHeight = dip2px(context, 1);
        focusLineHeight = dip2px(context, 2);

        mTestPaint = new Paint();
        mTestPaint.setColor(Color.BLUE);
        mTestPaint.setAlpha(40);
    }

    public void setMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework pass view state changes to onStateChange, which is
        // how the color follows focus and enabled state.
        return true;
    }

    int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 1dp at
        // density 1.5 is 1.5 + 0.5 = 2.0, so 2px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (editRectF == null) return;
        // A radius of half the height gives semicircular ends; a 40px tall rectangle gets a 20px
        // radius.
        canvas.drawRoundRect(editRectF, editRectF.height() / 2, editRectF.height() / 2, mPaint);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {


        // States that match no spec fall back to the list's default color.
        int color = mLineColorList.getColorForState(stateSet, mLineColorList.getDefaultColor());

        int oldColor = mPaint.getColor();

        // 更新画笔颜色
        mPaint.setColor(color);
        // The color's own alpha is combined with mAlpha; a color alpha of 200 and mAlpha of 128
        // gives 200 * 128 / 255 = 100.
        mPaint.setAlpha(Color.alpha(color) * mAlpha / 255);

        // The result tells the caller whether a redraw is needed, so it is true only when the
        // paint color actually changed.
        return oldColor != mPaint.getColor();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Bounds 0,0,300,60 with margins 10,5,10,5 give a rectangle from 10,5 to 290,55.
        editRectF = new RectF(leftMargin + left, topMargin + top, right - rightMargin, bottom - bottomMargin);
        testF = new RectF(leftMargin + left, topMargin + top, right - rightMargin, bottom - bottomMargin);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        // This replaces the paint alpha outright; the next state change recombines it with the
        // state color's alpha.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Rounded ends leave corner pixels uncovered, so the result is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Collects state and color pairs in insertion order and builds a ColorStateList from them; the
     * list is created on the first addState, and reset empties it for reuse.
     */
    static class ColorStateListBuilder {
        List<ColorState> list;

        public ColorStateListBuilder reset() {
            if (list != null) {
                list.clear();
            }

            return this;
        }

        /**
         * A single state is wrapped in a one-element spec array.
         */
        public ColorStateListBuilder addState(int stateSet, int color) {
            ColorState state = new ColorState(stateSet, color);

            if (list == null)
                list = new ArrayList<>();

            list.add(state);

            return this;
        }

        public ColorStateListBuilder addState(int[] stateSet, int color) {
            ColorState state = new ColorState(stateSet, color);

            if (list == null)
                list = new ArrayList<>();

            list.add(state);

            return this;
        }

        public ColorStateList build() {
            // With no states added the result is a list that is solid black for every state.
            if (list == null || list.size() <= 0) {
                return ColorStateList.valueOf(Color.BLACK);
            }

            int[][] stateSet = new int[list.size()][];
            int[] colors = new int[list.size()];

            for (int i = 0; i < list.size(); i++) {
                ColorState state = list.get(i);
                // Each spec array is passed to ColorStateList as stored, and the int[] overload
                // stores the caller's array itself.
                stateSet[i] = state.states;
                colors[i] = state.color;
            }

            return new ColorStateList(stateSet, colors);
        }

        private class ColorState {
            int[] states;
            int color;

            public ColorState(int state, int color) {
                this.states = new int[]{state};
                this.color = color;
            }

            public ColorState(int[] stateSet, int color) {
                this.states = stateSet;
                this.color = color;
            }
        }
    }
}
