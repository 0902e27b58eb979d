package com.base.views.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text item of a SimpleIndicatorView: the selected one is bold in the selected colour with a
 * short line under it, the others are in the default colour.
 */
public class TextIndicator extends TextView implements IndicatorChild {

    private int defColor = 0xFF757575;
    private int selectedColor = 0xFF3E7EFF;
    private boolean indicatorSelected;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextIndicator(Context context) {
        this(context, null);
    }

    public TextIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = dp(12);
        setPadding(pad, 0, pad, 0);
        updateLook();
    }

    public void setDefColor(int defColor) {
        this.defColor = defColor;
        updateLook();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        updateLook();
    }

    public boolean isIndicatorSelected() {
        return indicatorSelected;
    }

    @Override
    public void setIndicatorSelected(boolean selected) {
        indicatorSelected = selected;
        setSelected(selected);
        updateLook();
    }

    private void updateLook() {
        setTextColor(indicatorSelected ? selectedColor : defColor);
        getPaint().setFakeBoldText(indicatorSelected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorSelected) {
            // A line 16dp wide, 2dp high, centred at the bottom.
            linePaint.setColor(selectedColor);
            float w = dp(16), h = dp(2);
            float left = (getWidth() - w) / 2f;
            canvas.drawRect(left, getHeight() - h, left + w, getHeight(), linePaint);
        }
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
