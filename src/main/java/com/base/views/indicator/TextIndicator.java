package com.base.views.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.base.utils.SizeUtils;

/**
 * A text item of a SimpleIndicatorView: the selected one is bold in the selected colour with a
 * short line under it, the others are in the default colour.
 */
public class TextIndicator extends TextView implements IndicatorChild {

    private int defColor = 0xFF757575;
    private int selectedColor = 0xFF3E7EFF;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = SizeUtils.dip2px(getContext(), 12);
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

    @Override
    public void setIndicatorSelected(boolean selected) {
        setSelected(selected);
        updateLook();
    }

    private void updateLook() {
        setTextColor(isSelected() ? selectedColor : defColor);
        getPaint().setFakeBoldText(isSelected());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // A line 16dp wide, 2dp high, centred at the bottom.
            linePaint.setColor(selectedColor);
            float w = SizeUtils.dip2px(getContext(), 16), h = SizeUtils.dip2px(getContext(), 2);
            float left = (getWidth() - w) / 2f;
            canvas.drawRect(left, getHeight() - h, left + w, getHeight(), linePaint);
        }
    }
}
