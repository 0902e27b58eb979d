/*
 * Configures a stock dialog layout: initialization wires up the title and message views and shows
 * each button only when the dialog has text for it, and bind gives the layout's first child a
 * rounded white background. The cancel button serves as both the negative and the close control.
 */
package com.base.views.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.base.drawable.RoundDrawable;
import com.base.utils.SizeUtils;
import com.common.dialog.DialogViewDelegate;
import com.common.dialog.IDialog;
import com.media.cling.R;

/**
 * SimpleViewDelegate 自带View代理实现类
 */
public class SimpleViewDelegate extends DialogViewDelegate {
    @Override
    public void initialization() {
        setTitleView(findTextView(R.id.title));
        setMessageView(findTextView(R.id.message));
        // Empty or null button text hides that button, so a message-only dialog shows no buttons.
        findViewById(com.belnenex.browser.R.id.btn_ok).setVisibility(TextUtils.isEmpty(getDialog().getPositiveText()) ? View.GONE : View.VISIBLE);
        findViewById(com.belnenex.browser.R.id.btn_cancel).setVisibility(TextUtils.isEmpty(getDialog().getNegativeText()) ? View.GONE : View.VISIBLE);
        findTextView(com.belnenex.browser.R.id.positiveText).setText(getDialog().getPositiveText());
        findTextView(com.belnenex.browser.R.id.negativeText).setText(getDialog().getNegativeText());
    }


    /**
     * After the base binding, the root view must be a ViewGroup with at least one child; that
     * child gets a white background with a 10dp corner radius.
     */
    public void bind(IDialog dialog, View view) {
        super.bind(dialog, view);
        ((ViewGroup)view).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.dip2px(view.getContext(),10),0xffffffff));
    }

    @Override
    public int getPositiveButton() {
        return com.belnenex.browser.R.id.btn_ok;
    }

    @Override
    public int getNegativeButtonId() {
        return com.belnenex.browser.R.id.btn_cancel;
    }

    @Override
    public int getCloseViewId() {
        return com.belnenex.browser.R.id.btn_cancel;
    }
}
