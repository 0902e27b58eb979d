/*
 * Contract between a dialog and its view delegate: the texts to show, the positive and negative
 * listeners with the DialogInterface passed to them, and calls to cancel, dismiss or destroy.
 */
package com.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public interface IDialog {

    void cancel();

    void onClickClose();

    Context getContext();

    void dismiss();

    void onViewClick(View view);

    CharSequence getTitle();

    CharSequence getMessage();

    CharSequence getPositiveText();

    CharSequence getNegativeText();

    DialogInterface.OnClickListener getNegativeClick();

    DialogInterface.OnClickListener getPositiveClick();

    DialogInterface getDialogInterface();

    void destroy();
}
