/*
 * Paints a rounded-rectangle background under a TextView's text. Depending on style, this is a
 * fill, a 1dp stroke, or both. The fill uses a solid ColorStateList when bgColors is set.
 * Otherwise it uses a linear gradient, but only when the view has no background drawable. Colors
 * are resolved against the current drawable state on each draw, so pressed or disabled states can
 * change them. init reads styled attributes and turns a plain ColorDrawable background into
 * bgColors, removing the real background. The gradient setters clear bgColors so the gradient
 * branch runs.
 */
package com.base.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belnenex.browser.R;

public class RoundTextView extends TextView {
    /**
     * Values for style: fill only, stroke only, or fill with stroke on top.
     */
    public static final int STYLE_FULL = 0;
    public static final int STYLE_STROKE = 1;
    public static final int STYLE_FULL_STROKE = 2;
    ColorStateList bgColors, strokeColors;
    Paint paint, strokePaint;
    RectF rect, strokeRect;
    int radius, strokeWidth;
    int leftTopRadius = -1, rightTopRadius = -1, leftBottomRadius = -1, rightBottomRadius = -1;
    int style = STYLE_FULL;

    public RoundTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setGravity(Gravity.CENTER);
        // Attributes are read by their position in the styleable array, so the indices 0 to 5 used
        // here must follow the order of R.styleable.RoundTextView; the radius falls back to 3dp.
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        // 圆角半径
        radius = (int) tArray.getDimension(3, dip2px(context, 3));

        // 是否渐变，及渐变起止颜色
        if (tArray.getBoolean(0, false)) {
            // Gradient colors are read only when the boolean at index 0 is true; gradientAngle
            // stays 0, which onDraw draws left to right.
            gradientStartColor = tArray.getColorStateList(2);
            gradientEndColor = tArray.getColorStateList(1);
        }

        // 样式与描边颜色
        style = tArray.getInt(4, STYLE_FULL);
        // Without a stroke color attribute, a fixed light gray is used.
        strokeColors = tArray.getColorStateList(5);
        if (strokeColors == null) {
            strokeColors = ColorStateList.valueOf(0xFFD5D5D5);
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // The stroke is 1dp wide, and strokeWidth is also used in onDraw to inset the stroke
        // rectangle.
        strokeWidth = dip2px(context, 1);
        strokePaint.setStrokeWidth(strokeWidth);

        // When there is no complete gradient, a ColorDrawable background is moved into bgColors
        // and removed so TextView doesn't draw it as well. A missing background gets a fixed
        // default color. Any other drawable is kept, and no fill is painted over it.
        if (gradientStartColor == null || gradientEndColor == null) {
            if (ColorDrawable.class.isInstance(getBackground())) {
                ColorDrawable bgColorDrawable = (ColorDrawable) getBackground();
                bgColors = ColorStateList.valueOf(bgColorDrawable.getColor());
                setBackground(null);
            } else if (getBackground() == null) {
                bgColors = ColorStateList.valueOf(Color.parseColor("#ffb745"));
            }
        }

        // The TypedArray is recycled only after every attribute has been read.
        tArray.recycle();
    }

    /**
     * Only 90, 135, 180, 225, 270, 45 and 315 change the direction; 0 or any other value draws
     * left to right.
     */
    int gradientAngle;//渐变方向
    ColorStateList gradientStartColor, gradientEndColor;//渐变色

    /**
     * Clearing bgColors lets the gradient branch in onDraw run, but the gradient is still drawn
     * only while getBackground() is null.
     */
    public void setGradientColor(int startColor, int endColor, int angle) {
        bgColors = null;
        gradientStartColor = ColorStateList.valueOf(startColor);
        gradientEndColor = ColorStateList.valueOf(endColor);
        gradientAngle = angle;
        invalidate();
    }

    public void setGradientColor(ColorStateList startColor, ColorStateList endColor, int angle) {
        bgColors = null;
        gradientStartColor = startColor;
        gradientEndColor = endColor;
        gradientAngle = angle;
        invalidate();
    }

    /**
     * Takes dp and stores pixels; 4dp at density 2 gives 8px, and zero or a negative value gives
     * square corners.
     */
    public void setRadius(int radiusDp) {
        if (radiusDp > 0) {
            this.radius = dip2px(getContext(), radiusDp);
        } else {
            this.radius = 0;
        }
        postInvalidate();
    }

    public void setRoundColor(int color) {
        bgColors = ColorStateList.valueOf(color);
        postInvalidate();
    }

    /**
     * A null list falls back to opaque black rather than clearing the fill.
     */
    public void setRoundColor(ColorStateList color) {
        if (color == null) {
            bgColors = ColorStateList.valueOf(0xFF000000);
        } else {
            bgColors = color;
        }
        postInvalidate();
    }

    /**
     * A redraw is requested only for styles that paint the stroke; otherwise the color is simply
     * kept for later.
     */
    public void setStrokeColors(int strokeColor) {
        strokeColors = ColorStateList.valueOf(strokeColor);
        if (style == STYLE_STROKE || style == STYLE_FULL_STROKE) {
            postInvalidate();
        }
    }

    public void setStrokeColors(ColorStateList strokeColor) {
        if (strokeColor == null) {
            strokeColors = ColorStateList.valueOf(0xFF000000);
        } else {
            strokeColors = strokeColor;
        }

        if (style == STYLE_STROKE || style == STYLE_FULL_STROKE) {
            postInvalidate();
        }
    }

    /**
     * Returns the live paint, but onDraw overwrites its color each draw and insets by the
     * strokeWidth field, not by the paint's width.
     */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    /**
     * Values outside 0 to 2 fall back to STYLE_FULL, and a redraw happens only when the stored
     * style actually changes.
     */
    public void setStyle(int style) {
        int oldStyle = this.style;
        this.style = style;
        if (this.style < STYLE_FULL || this.style > STYLE_FULL_STROKE) {
            this.style = STYLE_FULL;
        }
        if (oldStyle != this.style) {
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (style == STYLE_FULL || style == STYLE_FULL_STROKE) {
            int strokeOffset = 0;
            // The fill covers the whole view, and the rectangle is rebuilt on each draw so it
            // follows size changes.
            rect = new RectF(0 + strokeOffset, 0 + strokeOffset, getWidth(), getHeight());

            if (bgColors != null) {
                paint.setShader(null);
                // The shader is cleared because a gradient from an earlier draw would otherwise
                // override the solid color; a state with no match gives 0, which is transparent.
                paint.setColor(bgColors.getColorForState(getDrawableState(), 0));
                canvas.drawRoundRect(rect, radius, radius, paint);
            } else if (getBackground() == null && gradientStartColor != null && gradientEndColor != null) {
                int height = getHeight();
                int width = getWidth();
                // Unlike the solid fill, the gradient ends fall back to opaque white when the
                // state has no match.
                int colors[] = new int[]{gradientStartColor.getColorForState(getDrawableState(), 0xFFFFFFFF), gradientEndColor.getColorForState(getDrawableState(), 0xFFFFFFFF)};
                // The default line runs horizontally through the middle from left to right; each
                // angle below swaps in a vertical or diagonal pair of end points.
                float startX = 0, startY = height / 2, endX = width, endY = height / 2;
                if (gradientAngle == 180) {
                    startX = width / 2;
                    startY = 0;
                    endX = width / 2;
                    endY = height;
                } else if (gradientAngle == 270) {
                    startX = width / 2;
                    startY = height;
                    endX = width / 2;
                    endY = 0;
                } else if (gradientAngle == 90) {
                    startX = width;
                    startY = height / 2;
                    endX = 0;
                    endY = height / 2;
                } else if (gradientAngle == 45) {
                    startX = 0;
                    startY = 0;
                    endX = width;
                    endY = height;
                } else if (gradientAngle == 315) {
                    startX = 0;
                    startY = height;
                    endX = width;
                    endY = 0;
                } else if (gradientAngle == 135) {
                    startX = width;
                    startY = 0;
                    endX = 0;
                    endY = height;
                } else if (gradientAngle == 225) {
                    startX = width;
                    startY = height;
                    endX = 0;
                    endY = 0;
                }
                // CLAMP extends the end colors beyond the gradient line, so the diagonal cases
                // fill the whole rectangle.
                LinearGradient gradient = new LinearGradient(startX, startY, endX, endY, colors[0], colors[1], Shader.TileMode.CLAMP);//创建线性渐变LinearGradient对象
                paint.setShader(gradient);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }

        }

        if (style == STYLE_STROKE || style == STYLE_FULL_STROKE) {
            // The stroke is centered on its path, so insetting by strokeWidth keeps it inside the
            // view; at density 2 the 2px stroke spans pixels 1 to 3 from each edge.
            strokeRect = new RectF(0 + strokeWidth, 0 + strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
            strokePaint.setColor(strokeColors.getColorForState(getDrawableState(), 0));
            canvas.drawRoundRect(strokeRect, radius, radius, strokePaint);
        }

        // The text is drawn last so it sits on top of the fill and stroke.
        super.onDraw(canvas);
    }

    int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }
}
