/*
 * Binds a dialog's inflated content view to an IDialog and wires its optional close, negative and
 * positive controls. bind stores both objects and looks up each control whose id getter returns a
 * nonzero id; subclasses override those getters. When a wired control is clicked, the IDialog's
 * matching listener runs first (negative and positive only), then the overridable hook, then
 * cancel (close, negative) or dismiss (positive). The find helpers return null until bind has
 * stored a view.
 */
package com.common.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class DialogViewDelegate {

    IDialog dialog;
    View    view;

    public DialogViewDelegate() {
    }

    /** 初始化 视图控件 */
    public abstract void initialization();

    /**
     * Must run before the setters or helpers that read dialog or view. A nonzero id that is not in
     * the layout gives null, and the set*View methods ignore null.
     */
    public void bind(IDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
        if (getCloseViewId() != 0) {
            setCloseView(this.view.findViewById(getCloseViewId()));
        }
        if (getNegativeButtonId() != 0) {
            setNegativeView(this.view.findViewById(getNegativeButtonId()));
        }
        if (getPositiveButton() != 0) {
            setPositiveView(this.view.findViewById(getPositiveButton()));
        }
    }

    /**
     * A null or empty title leaves the TextView's existing text in place.
     */
    protected void setTitleView(TextView titleView) {
        if (TextUtils.isEmpty(getDialog().getTitle())) return;
        if (titleView != null) {
            titleView.setText(getDialog().getTitle());
        }
    }

    protected void setMessageView(TextView messageView) {
        if (messageView != null
            && !TextUtils.isEmpty(getDialog().getMessage())) {
            messageView.setText(getDialog().getMessage());
        }
    }

    /**
     * The close control calls the negative hook but, unlike setNegativeView, never calls the
     * dialog's negative listener.
     */
    protected void setCloseView(View view) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClick();
                dialog.cancel();
            }
        });
    }

    protected void setNegativeView(View view) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before cancel, so it receives the DialogInterface while the
                // dialog is still open.
                if (getDialog().getNegativeClick() != null) {
                    getDialog().getNegativeClick()
                               .onClick(getDialog().getDialogInterface(), DialogInterface.BUTTON_NEGATIVE);

                }
                onNegativeButtonClick();
                dialog.cancel();
            }
        });
    }

    protected void setPositiveView(View view) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog().getPositiveClick() != null) {
                    getDialog().getPositiveClick()
                               .onClick(getDialog().getDialogInterface(), DialogInterface.BUTTON_POSITIVE);
                }
                onPositiveButtonClick();
                // The positive path ends in dismiss, while close and negative end in cancel.
                dialog.dismiss();
            }
        });
    }

    public void onNegativeButtonClick() {
    }

    public void onPositiveButtonClick() {
    }

    public void resume() {

    }

    /**
     * Returning 0 makes bind skip this control; override it to return a layout id.
     */
    public int getCloseViewId() {
        return 0;
    }

    public int getNegativeButtonId() {
        return 0;
    }

    public int getPositiveButton() {
        return 0;
    }

    public View getView() {
        return view;
    }

    public TextView findTextView(int id) {
        if (view == null) return null;
        return (TextView) view.findViewById(id);
    }

    public ImageView findImageView(int id) {
        if (view == null) return null;
        return (ImageView) view.findViewById(id);
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses the
     * result, not here.
     */
    public <T extends View> T  findViewById(int id) {
        if (view == null) return null;
        return (T ) view.findViewById(id);
    }

    public IDialog getDialog() {
        return dialog;
    }
}
