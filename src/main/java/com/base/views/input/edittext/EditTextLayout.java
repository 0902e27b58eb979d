/*
 * Builds an input row in code: a horizontal LinearLayout holding an AutoCompleteTextView, an
 * optional clear button and an optional label, configured from styled attributes in init. Outer
 * left and right views are separate children of this FrameLayout, and onSizeChanged sets the row's
 * left and right margins to their measured widths so the row sits between them. When a
 * FakeBackground is set, dispatchDraw gives it the view and row bounds and lets it paint before
 * any child is drawn. The clear button is shown only while the edit has text, and is hidden again
 * when focus is lost.
 */
package com.base.views.input.edittext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenex.browser.R;

/**
 * 带 Label 和清除按钮的输入框
 * <br/>
 * <br/>
 * 清空按钮和相关事件由内部实现，如果要修改清除图标，可以使用：{@link #setCleanIcon(Drawable, boolean)}
 * <br/>
 * <br/>
 * 可以通过 {@link #setLeftView(View)}, {@link #setRightView(View)} 来修改外部的 Label View
 * <br/>
 * <br/>
 * 可以通过 {@link #setInsideLabelIcon(Drawable)}, {@link #setInSideRightView(View)} 来修改内部的 Label View
 */
public class EditTextLayout extends FrameLayout {

    private final String TAG = "EditTextLayout";

    /**
     * Sentinel returned by getResourceId when an icon attribute is absent, and compared against to
     * decide whether an icon was given.
     */
    static final int InvalidResValue = -1;

    /**
     * 伪背景，用于绘制边框或底线
     */
    private FakeBackground fakeBackground;


    // region editText部分

    /**
     * 清除按钮
     */
    private View mCleanView;
    /**
     * 内容容器
     */
    private LinearLayout mContentView;
    /**
     * 真正的输入的 edit，如果对其修改，可以使用输入法相关的 API，或者，请看
     * {@link #setInsideLabelIcon(Drawable icon)},
     * {@link #setCleanIcon(Drawable icon, boolean inside)},
     * {@link #setInSideRightView(View)},
     * {@link #setLeftView(View)},
     * {@link #setRightView(View)}
     */
    private AutoCompleteTextView mEditText;
    /**
     * 清除按钮图标
     */
    private int mCleanIconRes = InvalidResValue;

    /**
     * Label 图标
     */
    private int mLabelIconRes = InvalidResValue;

    /**
     * Label 文字
     */
    private CharSequence mLabelText;

    /**
     * Label 是否在内容容器里面，默认放在容器外面
     */
    private boolean mLabelInside = false;
    // endregion editText 部分

    /**
     * Label 容器
     */
    private View mInSideLeftView;
    /**
     * 右侧容器
     */
    private View mInSideRightView;

    /**
     * Outer views are children of the frame, not of the content row; their measured widths become
     * the row's margins in onSizeChanged.
     */
    private View mLeftView;
    private View mRightView;

    /**
     * 获取焦点的监听
     */
    public interface OnEditFocusChangeListener {
        /**
         * 当输入框焦点发生变化时调用
         *
         * @param v        view
         * @param hasFocus focus state
         */
        void onFocusChange(View v, boolean hasFocus);
    }

    /**
     * Receives the inner edit's focus changes, forwarded from the listener set at the end of init.
     */
    private OnEditFocusChangeListener onEditFocusChangeListener;

    /**
     * Every constructor ends in init, so the child views exist once any constructor returns.
     */
    public EditTextLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public EditTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTextLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditTextLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads all attributes first and recycles the TypedArray, then builds the row, edit, clear
     * button and label, and finally wires the text watcher and focus listener that drive the clear
     * button.
     */
    void init(Context context, AttributeSet attrs) {
        // The numbers passed to the reads below are positions within the EditTextLayout styleable,
        // each read with the default beside it; with null attrs the defaults apply.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditTextLayout);
        // The row height defaults to 42dp converted to pixels.
        int heightPix = ta.getDimensionPixelOffset(2, dip2px(context, 42));
        boolean hasClean = ta.getBoolean(0, false);
        int line = ta.getInt(19, 1);
        mLabelText = ta.getString(17);
        mCleanIconRes = ta.getResourceId(1, InvalidResValue);
        mLabelIconRes = ta.getResourceId(16, InvalidResValue);
        String hint = ta.getString(13);
        // The size is read as a plain integer and applied as sp further down; default 14.
        int textSize = ta.getInteger(22, 14);

        ColorStateList textColor = ta.getColorStateList(20);
        ColorStateList hint_color = ta.getColorStateList(21);

        int imeOptions = ta.getInt(14, 0);

        int padding = ta.getDimensionPixelSize(5, 0);
        int leftPadding = ta.getDimensionPixelSize(4, 0);
        int rightPadding = ta.getDimensionPixelSize(6, 0);
        int topPadding = ta.getDimensionPixelSize(7, 0);
        int bottomPadding = ta.getDimensionPixelSize(3, 0);

        // A value of 0 leaves fakeBackground null so nothing is painted behind the row; 1 builds a
        // LineFakeBackground and 2 a RoundFakeBackground.
        int backgroundType = ta.getInt(8, 0);
        if (backgroundType > 0) {
            boolean inEditRange = ta.getBoolean(15, false);
            int paintStyle = ta.getInt(12, 0);
            int strokeWidth = ta.getDimensionPixelOffset(11, dip2px(context, 2));
            switch (backgroundType) {
                case 1:
                    TypedValue tv = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true);
                    // The theme's colorAccent may resolve to a color resource or to a raw color
                    // value; the resource is loaded when there is one, otherwise the raw data is
                    // used as the default line color.
                    int defaultColor = tv.resourceId != 0 ? context.getResources().getColor(tv.resourceId) : tv.data;
                    int lineColor = ta.getColor(9, defaultColor);
                    fakeBackground = new LineFakeBackground();
                    fakeBackground.setColor(lineColor);
                    fakeBackground.setStrokeWidth(strokeWidth);
                    break;
                case 2:
                    int roundPixOffset = ta.getInt(10, 0);
                    // The radius is stored as a plain number of dp and converted here; 8 at
                    // density 2 gives 16px.
                    roundPixOffset = dip2px(context, roundPixOffset);
                    int color = ta.getColor(9, 0xFFF6F6F6);
                    fakeBackground = new RoundFakeBackground(roundPixOffset);
                    fakeBackground.setColor(color);
                    fakeBackground.setStrokeWidth(strokeWidth);
                    break;
            }
            // Paint style and drawing range are applied to whichever background the switch built.
            fakeBackground.setPaintStyle(paintStyle);
            fakeBackground.setInEditRange(inEditRange);
        }

        // The TypedArray must not be read after this call, which is why every value above is
        // copied into a local first.
        ta.recycle();

        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.HORIZONTAL);
        // The row fills the width at the configured height and is centered vertically inside the
        // frame.
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, heightPix);
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        mContentView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mContentView, contentParams);

        mEditText = new AutoCompleteTextView(context);

        // 消除editText默认形状
        mEditText.setBackground(null);
        mEditText.setPadding(0, 0, 0, 0);

        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        mEditText.setImeOptions(imeOptions);
        // A non-zero uniform padding overrides the four single paddings; padding 8 gives 8 on
        // every side whatever leftPadding holds.
        if (padding != 0) {
            mEditText.setPadding(padding, padding, padding, padding);
        } else {
            mEditText.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
        if (textColor != null) {
            mEditText.setTextColor(textColor);
        }
        if (hint_color != null) {
            mEditText.setHintTextColor(hint_color);
        }

        if (!TextUtils.isEmpty(hint)) {
            mEditText.setHint(hint);
        }
        // 1 gives a single-line edit, more than 1 caps the line count, and 0 or less keeps the
        // edit's default.
        if (line == 1) {
            mEditText.setSingleLine();
            mEditText.setMaxLines(line);
        } else if (line > 1) {
            mEditText.setMaxLines(line);
        }

        // Zero width with weight 1 gives the edit all the width left after the label and clear
        // views.
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        editTextParams.weight = 1;
        mContentView.addView(mEditText, editTextParams);
        // Passing child states upward lets the row and this layout show the edit's focused and
        // pressed states, so state-based backgrounds react to the edit.
        mContentView.setAddStatesFromChildren(true);
        this.setAddStatesFromChildren(true);

        // Giving a clean icon turns the clear button on even when the boolean attribute is false.
        if (mCleanIconRes != InvalidResValue) {
            hasClean = true;
        }

        if (hasClean) {
            mCleanView = new ImageView(context);
            if (mCleanIconRes != InvalidResValue) {
                ((ImageView) mCleanView).setImageResource(mCleanIconRes);
            } else {
                ((ImageView) mCleanView).setImageResource(android.R.drawable.ic_input_delete);
            }

            // The clear button doubles as the inside right view, so setInSideRightView and
            // setCleanIcon act on it.
            mInSideRightView = mCleanView;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mContentView.addView(mInSideRightView, params);
            // It starts hidden; the text watcher and focus listener below decide when it shows.
            mCleanView.setVisibility(GONE);

            mCleanView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditText != null) {
                        mEditText.setText("");
                    }
                }
            });
        }

        // When both an icon and text are given, the icon wins and the text is not shown.
        if (mLabelIconRes != InvalidResValue || !TextUtils.isEmpty(mLabelText)) {
            View tmp = null;
            if (mLabelIconRes != InvalidResValue) {
                ImageView label = new ImageView(context);
                label.setImageResource(mLabelIconRes);
                tmp = label;
            } else if (!TextUtils.isEmpty(mLabelText)) {
                TextView label = new TextView(context);
                label.setText(mLabelText);
                tmp = label;
            }
            // Inside, the label goes at index 0 of the row, before the edit; outside, it becomes
            // the frame's left view and onSizeChanged shifts the row past it.
            if (mLabelInside) {
                mInSideLeftView = tmp;
                mContentView.addView(mInSideLeftView, 0);
            } else {
                mLeftView = tmp;
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                addView(mLeftView, params);
            }
        }

        // The watcher is added only when a clear button exists.
        if (hasClean) {
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Visibility follows the length after every change, including setText from
                    // code and the clear button's own clearing.
                    if (s.length() > 0) {
                        showCleanView();
                    } else {
                        hideCleanView();
                    }
                }
            });
        }

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the clear button; gaining it shows the button only when there
                // is text, so an empty field never shows it.
                if (!hasFocus) {
                    if (mCleanView != null) {
                        hideCleanView();
                    }
                } else {
                    if (!TextUtils.isEmpty(mEditText.getText())) {
                        showCleanView();
                    }
                }

                if (onEditFocusChangeListener != null) {
                    onEditFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    /**
     * 外部的 label 区域只能存放一个 view,
     * 多次调用 {@link EditTextLayout#setLeftView(View)} 时,
     * 该区域只能看到最新设置的 View
     */
    public void setLeftView(View view) {
        if (mLeftView != null) {
            removeView(mLeftView);
            mLeftView = null;
        }
        if (view != null) {
            mLeftView = view;

            LayoutParams params;
            // A view that already has frame layout params keeps that object, which is changed in
            // place; otherwise wrap-content params are made, and either way the gravity is forced
            // to center-left.
            if (!LayoutParams.class.isInstance(view.getLayoutParams())) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            } else {
                params = (LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

            }

            // Index 0 puts the view first in the frame's child order, so it is drawn before the
            // content row.
            addView(view, 0, params);
        }
    }

    /**
     * Works like setLeftView but gravity is center-right and the view is appended after the other
     * children; null just removes the current one.
     */
    public void setRightView(View view) {
        if (mRightView != null) {
            removeView(mRightView);
            mRightView = null;
        }
        if (view != null) {
            mRightView = view;
            LayoutParams params;
            if (!LayoutParams.class.isInstance(view.getLayoutParams())) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            } else {
                params = (LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }
            addView(view, params);
        }
    }

    /**
     * edittext图标变动
     */
    public void setInsideLabelIcon(Drawable drawable) {
        // The first call creates an ImageView at index 0 of the row; later calls only swap the
        // drawable, and leave alone a label that is not an ImageView.
        if (mInSideLeftView == null) {
            mInSideLeftView = new ImageView(getContext());
            // setLayerType exists only from API 11, hence the version check.
            if (Build.VERSION.SDK_INT >= 11) mInSideLeftView.setLayerType(LAYER_TYPE_SOFTWARE, null);
            ((ImageView) mInSideLeftView).setImageDrawable(drawable);
            mContentView.addView(mInSideLeftView, 0);
        } else {
            if (ImageView.class.isInstance(mInSideLeftView)) {
                if (Build.VERSION.SDK_INT >= 11) mInSideLeftView.setLayerType(LAYER_TYPE_SOFTWARE, null);
                ((ImageView) mInSideLeftView).setImageDrawable(drawable);
            }
        }
    }

    /**
     * 改变清理图标
     */
    public void setCleanIcon(Drawable drawable, boolean inside) {
        // Inside, the icon goes on the row's right view, creating one at the row's end when
        // absent; outside, a new ImageView is made the outer right view only when no right view
        // exists yet.
        if (inside) {
            if (mInSideRightView == null) {
                mInSideRightView = new ImageView(getContext());
                if (Build.VERSION.SDK_INT >= 11) mInSideRightView.setLayerType(LAYER_TYPE_SOFTWARE, null);
                ((ImageView) mInSideRightView).setImageDrawable(drawable);
                mContentView.addView(mInSideRightView);
            } else {
                if (ImageView.class.isInstance(mInSideRightView)) {
                    if (Build.VERSION.SDK_INT >= 11) mInSideRightView.setLayerType(LAYER_TYPE_SOFTWARE, null);
                    ((ImageView) mInSideRightView).setImageDrawable(drawable);
                }
            }
        } else {
            if (mRightView == null) {
                mRightView = new ImageView(getContext());
                if (Build.VERSION.SDK_INT >= 11) mRightView.setLayerType(LAYER_TYPE_SOFTWARE, null);
                ((ImageView) mRightView).setImageDrawable(drawable);
                setRightView(mRightView);
            }
        }
    }

    /**
     * The old inside right view is removed from the row first; with null the field still refers to
     * the removed view.
     */
    public void setInSideRightView(View view) {
        if (mInSideRightView != null) {
            mContentView.removeView(mInSideRightView);
        }
        if (view != null) {
            mInSideRightView = view;
            ViewGroup.LayoutParams params;
            if (!LinearLayout.LayoutParams.class.isInstance(view.getLayoutParams())) {
                // Params of another type are rebuilt keeping only their width and height, with
                // wrap-content when the view has none.
                int width = view.getLayoutParams() != null ? view.getLayoutParams().width : LayoutParams.WRAP_CONTENT;
                int height = view.getLayoutParams() != null ? view.getLayoutParams().height : LayoutParams.WRAP_CONTENT;
                params = new LayoutParams(width, height);
            } else {
                params = view.getLayoutParams();
            }
            mContentView.addView(mInSideRightView, params);
        }
    }

    public Editable getText() {
        if (mEditText != null) {
            return mEditText.getText();
        }
        return null;
    }

    public void setText(CharSequence text) {
        if (mEditText != null) {
            mEditText.setText(text);
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * 输入框有焦点时清除焦点并隐藏软键盘
     *
     * @return 是否已处理
     */
    public boolean onBack() {
        // Returns true when it cleared the edit's focus and asked for the keyboard to hide, so a
        // back press can be consumed; with no focus it does nothing and returns false.
        if (mEditText.hasFocus()) {
            mEditText.clearFocus();
            hideSoftInput();
            return true;
        }
        return false;
    }

    void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden using this view's window token with no flags.
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view and row bounds of the background are refreshed here and again in dispatchDraw.
        if (mEditText == null) return;
        if(this.fakeBackground != null) {
            fakeBackground.setViewBound(w, h);
        }
        boolean requestLayout = false;
        LayoutParams contentLayoutParams = (LayoutParams) mContentView.getLayoutParams();
        if (mLeftView != null) {
            // The row's left margin tracks the outer left view's measured width; a 120px label
            // moves the row to start at 120, and a removed label resets it to 0.
            if (contentLayoutParams.leftMargin != mLeftView.getMeasuredWidth()) {
                contentLayoutParams.leftMargin = mLeftView.getMeasuredWidth();
                requestLayout = true;
            }
        } else if (contentLayoutParams.leftMargin != 0) {
            contentLayoutParams.leftMargin = 0;
            requestLayout = true;
        }
        // A right view that exists but is GONE leaves the right margin as it was; only a null
        // right view resets it to 0.
        if (mRightView != null && mRightView.getVisibility() != GONE) {
            if (contentLayoutParams.rightMargin != mRightView.getMeasuredWidth()) {
                contentLayoutParams.rightMargin = mRightView.getMeasuredWidth();
                requestLayout = true;
            }
        } else if (mRightView == null && contentLayoutParams.rightMargin != 0) {
            contentLayoutParams.rightMargin = 0;
            requestLayout = true;
        }

        FakeBackground tmp = this.fakeBackground;

        // The layout request is posted so the new margins take effect in a later pass rather than
        // from inside this size change.
        if (requestLayout) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Replaces the background, or removes it with null, and requests layout so the view is laid
     * out and redrawn with it.
     */
    public void setFakeBackground(FakeBackground fakeBackground) {
        FakeBackground tmp = this.fakeBackground;
        this.fakeBackground = fakeBackground;

        // 子view绘制范围变了
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is painted before super draws the children, so the edit, label and
        // buttons appear on top of it.
        if (this.getVisibility() == VISIBLE && this.fakeBackground != null) {
            int w = getMeasuredWidth(), h = getMeasuredHeight();
            fakeBackground.setViewBound(w, h);
            LayoutParams contentLayoutParams = (LayoutParams) mContentView.getLayoutParams();
            if (contentLayoutParams != null) {
                // The row bounds are the frame size minus the row's margins and this view's
                // padding; width 400, height 60, left margin 100 and no padding give 100,0,400,60.
                int cl = 0, ct = 0, cr = w, cb = h;
                cl += contentLayoutParams.leftMargin + this.getPaddingLeft();
                ct += contentLayoutParams.topMargin + this.getPaddingTop();
                cr -= contentLayoutParams.rightMargin + this.getPaddingRight();
                cb -= contentLayoutParams.bottomMargin + this.getPaddingBottom();
                fakeBackground.setContentBound(cl, ct, cr, cb);
            }
            // The background chooses between the row bounds and the full view bounds according to
            // its inEditRange setting.
            fakeBackground.onDraw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    public void showCleanView() {
        if (mCleanView != null) {
            mCleanView.setVisibility(VISIBLE);
        }
    }

    public void hideCleanView() {
        if (mCleanView != null) {
            mCleanView.setVisibility(GONE);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        // Goes straight to the edit, so it needs init to have run.
        mEditText.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling clears the edit's focus, which runs the focus listener, hiding the clear
        // button and notifying the external listener.
        super.setEnabled(enabled);
        if (mEditText != null) {
            mEditText.setEnabled(enabled);
            if (!enabled) {
                mEditText.clearFocus();
            }
        }
    }

    int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel the same way as the drawable's copy; 42dp at density 2 is
        // 84px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale; 14sp at scaledDensity 3 gives 42 + 0.5 =
        // 42.5, truncated to 42.
        return (int) (spValue * fontScale + 0.5f);
    }
}
