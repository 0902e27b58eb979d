/*
 * Shows an AlertDialog configured by a Builder: Builder.create makes the fragment and hands it the
 * builder and its view delegate, and onCreateDialog reads the builder once to build and cache the
 * dialog. Content is a ready view, an inflated layout, or, when neither is set, a title, message
 * and two text buttons. onStart then applies gravity, width and background color to the window,
 * and the delegate is bound to the content view and told of each resume. The IDialog getters read
 * through to the builder, which destroy clears.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * @description:  通用的对话框
 */
public class CommonDialogFragment extends DialogFragment implements IDialog {
    /**
     * Must be set before onCreateDialog; most lifecycle methods and getters read it directly.
     */
    Builder builder;
    /**
     * Built on the first onCreateDialog and returned on later calls, so builder changes made after
     * that are not reflected.
     */
    AlertDialog alertDialog;

    DialogViewDelegate viewDelegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the framework recreates has no builder to build from, so it closes unshown.
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only runs when the fragment itself has a view; content views from the builder are bound
        // in onCreateDialog.
        if (viewDelegate != null) {
            viewDelegate.bind(this, view);
            viewDelegate.initialization();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Reuses the dialog built earlier, so the delegate is bound and initialized only on the
        // first build.
        if (alertDialog != null) {
            return alertDialog;
        }
        AlertDialog.Builder alertDialogBuilder;
        // A style of 0 uses the context's default dialog theme; any other value is passed as a
        // theme resource id.
        if (builder.getStyle() == 0) {
            alertDialogBuilder = new AlertDialog.Builder(getContext());
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getContext(), builder.getStyle());
        }

        // A ready view wins over a layout id; when both are set the layout is never inflated.
        if (builder.getView() != null) {
            alertDialogBuilder.setView(builder.getView());
            if (viewDelegate != null) {
                viewDelegate.bind(this, builder.getView());
                viewDelegate.initialization();
            }
        } else if (builder.getLayout() != 0) {
            View view = LayoutInflater.from(getContext()).inflate(builder.getLayout(), null);
            // Saved into the builder, so later getView calls, including the check below, see the
            // inflated view.
            builder.setView(view);
            alertDialogBuilder.setView(view);
            if (viewDelegate != null) {
                viewDelegate.bind(this, builder.getView());
                viewDelegate.initialization();
            }
        }
        // 都为NULL的情况下
        if (builder.getView() == null && builder.getLayout() == 0) {

            // Title and message fall back from text to string resource and are skipped when empty.
            // Each button appears only when its text is non-empty, so with the default texts both
            // buttons show unless their text is set to empty.
            if (!TextUtils.isEmpty(builder.getTitle(getContext()))) {
                alertDialogBuilder.setTitle(builder.getTitle(getContext()));
            }

            if (!TextUtils.isEmpty(builder.getMessage(getContext()))) {
                alertDialogBuilder.setMessage(builder.getMessage(getContext()));
            }

            if (!TextUtils.isEmpty(builder.getNegativeText())) {
                alertDialogBuilder.setNegativeButton(builder.getNegativeText(), builder.getNegativeClick());
            }

            if (!TextUtils.isEmpty(builder.getPositiveText())) {
                alertDialogBuilder.setPositiveButton(builder.getPositiveText(), builder.getPositiveClick());
            }
        }
        if (builder.getOnCancelListener() != null) {
            alertDialogBuilder.setOnCancelListener(builder.getOnCancelListener());
        }

        alertDialogBuilder.setCancelable(builder.cancelable);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(builder.cancelable);
        alertDialog.setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back-key release only when the dialog is not cancelable. For
                // example, with cancelable false a back press returns true and the dialog stays
                // open; with true this returns false and normal back handling proceeds.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !builder.cancelable;
            }
        });
        return alertDialog;
    }

    @Override
    public void onResume() {
        // Forwards the resume to the delegate after the framework's own handling.
        super.onResume();
        if (viewDelegate != null) {
            viewDelegate.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when showsDialog is false, such as for a recreated copy closed in onCreate.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        if (builder.isGravityBottom()) {
            lp.gravity = Gravity.BOTTOM;
        }

        if (builder.isFullWidth()) {
            // Uses the default display's full width in pixels, for example 1080 on a
            // 1080-pixel-wide screen; otherwise the width is left unchanged.
            lp.width = display.getWidth();  // 设置宽度
        }

        // The color string goes through Color.parseColor, which throws IllegalArgumentException
        // for text it cannot parse. A null window returns before setAttributes, so gravity and
        // width are then not applied either.
        if (!TextUtils.isEmpty(builder.getBgDrawableColor())) {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(builder.getBgDrawableColor())));
        }
        // Writes the edited params back so gravity and width take effect.
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Passes the dialog's cancel on to the builder's listener after the framework's handling.
        if (builder.getOnCancelListener() != null) {
            builder.getOnCancelListener().onCancel(dialog);
        }
    }

    /**
     * The framework recreates fragments through this public no-arg constructor. A recreated
     * fragment has no builder, and onCreate closes it.
     */
    public CommonDialogFragment() {

    }

    /**
     * Builder.create calls this; the builder must be present before the framework builds the
     * dialog.
     */
    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public void setViewDelegate(DialogViewDelegate viewDelegate) {
        this.viewDelegate = viewDelegate;
    }

    public DialogViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    /**
     * Goes through Dialog.cancel, so cancel listeners run, unlike onClickClose, which dismisses.
     */
    @Override
    public void cancel() {
        if (getDialog() != null) {
            getDialog().cancel();
        }
    }

    /**
     * Drops the builder and delegate; calls that read the builder, such as getTitle or onStart,
     * must not follow.
     */
    @Override
    public void destroy() {
        this.builder = null;
        this.viewDelegate = null;
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void onClickClose() {
        dismiss();
    }

    // ---------------------------  Dialog  ---------------------------

    @Override
    public CharSequence getTitle() {
        // Resolves through the builder, which on first use caches a resolved string resource into
        // its title field.
        return builder.getTitle(getContext());
    }

    @Override
    public DialogInterface.OnClickListener getPositiveClick() {
        return builder.getPositiveClick();
    }

    @Override
    public DialogInterface.OnClickListener getNegativeClick() {
        return builder.getNegativeClick();
    }

    @Override
    public DialogInterface getDialogInterface() {
        // Null until onCreateDialog has run.
        return alertDialog;
    }

    @Override
    public CharSequence getMessage() {
        return builder.getMessage(getContext());
    }

    @Override
    public CharSequence getPositiveText() {
        return builder.getPositiveText();
    }

    @Override
    public CharSequence getNegativeText() {
        return builder.getNegativeText();
    }

    // -------------------- builder -------------------------

    public static class Builder {
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnClickListener negativeClick;
        DialogInterface.OnClickListener positiveClick;

        int messageRes;
        int titleRes;
        CharSequence title;
        CharSequence message;

        int radius = -1;

        /**
         * Default button texts; both buttons show in the text-only dialog unless replaced with
         * empty text.
         */
        CharSequence negativeText = "取消";
        CharSequence positiveText = "确定";
        boolean cancelable = true;
        boolean isCanceledOnTouchOutside = true;
        boolean gravityBottom = false;

        boolean fullWidth = false;
        String bgDrawableColor = null;

        /**
         * 0 means no layout; a view set through setView takes precedence.
         */
        int layout;
        View view;
        /**
         * 0 selects the default theme in onCreateDialog.
         */
        int style;

        DialogViewDelegate viewDelegate;

        public int getStyle() {
            return style;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public View getView() {
            return view;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public int getLayout() {
            return layout;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }


        public int getRadius() {
            return radius;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }


        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }


        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Non-empty text wins; otherwise a non-zero titleRes is resolved and stored into title, so
         * later calls skip the lookup. Empty text counts as absent, and null is returned when
         * neither is set.
         */
        public CharSequence getTitle(Context context) {

            if (!TextUtils.isEmpty(title)) {
                return title;
            }

            if (titleRes != 0) {
                title = context.getResources().getString(titleRes);
                return title;
            }
            return null;
        }

        /**
         * Same fallback as getTitle: non-empty text, else messageRes resolved once and cached,
         * else null.
         */
        public CharSequence getMessage(Context context) {
            if (!TextUtils.isEmpty(message)) {
                return message;
            }

            if (messageRes != 0) {
                message = context.getResources().getString(messageRes);
                return message;
            }
            return null;
        }


        public CharSequence getNegativeText() {
            return negativeText;
        }

        /**
         * Sets text and listener together; a null listener still shows the button when its text is
         * non-empty.
         */
        public Builder setNegativeText(CharSequence negativeText, DialogInterface.OnClickListener click) {
            this.negativeText = negativeText;
            this.negativeClick = click;
            return this;
        }


        public CharSequence getPositiveText() {
            return positiveText;
        }

        public Builder setPositiveText(CharSequence positiveText, DialogInterface.OnClickListener click) {
            this.positiveText = positiveText;
            this.positiveClick = click;
            return this;
        }

        public DialogInterface.OnClickListener getNegativeClick() {
            return negativeClick;
        }

        public DialogInterface.OnClickListener getPositiveClick() {
            return positiveClick;
        }

        public DialogInterface.OnCancelListener getOnCancelListener() {
            return onCancelListener;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancel) {
            this.onCancelListener = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        public boolean isGravityBottom() {
            return gravityBottom;
        }

        public Builder setGravityBottom(boolean gravityBottom) {
            this.gravityBottom = gravityBottom;
            return this;
        }

        public boolean isFullWidth() {
            return fullWidth;
        }

        public Builder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            // Also sets the background to #fafafa, replacing any color set earlier; call
            // setBgDrawableColor afterwards to change it.
            this.bgDrawableColor = "#fafafa";
            return this;
        }

        public Builder setFullWidth(boolean fullWidth, String bgcolor) {
            this.fullWidth = fullWidth;
            this.bgDrawableColor = bgcolor;
            return this;
        }

        public Builder setTransparentBackground() {
            // #00000000 is ARGB with alpha 0, giving a fully transparent background at full width.
            return setFullWidth(true, "#00000000");
        }

        public String getBgDrawableColor() {
            return bgDrawableColor;
        }

        /**
         * Applied in onStart whether or not full width is on.
         */
        public Builder setBgDrawableColor(String bgDrawableColor) {
            this.bgDrawableColor = bgDrawableColor;
            return this;
        }

        public DialogViewDelegate getViewDelegate() {
            return viewDelegate;
        }

        public Builder setViewDelegate(DialogViewDelegate viewDelegate) {
            this.viewDelegate = viewDelegate;
            return this;
        }
        
        public CommonDialogFragment create() {
            CommonDialogFragment fragment = new CommonDialogFragment();
            // Hands the fragment this builder itself rather than a copy, so changes made before
            // onCreateDialog still apply.
            fragment.setBuilder(this);
            fragment.setViewDelegate(getViewDelegate());
            return fragment;
        }
    }
}
