package com.belnenex.browser.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Editor action listener that reacts only to a submit: the IME's done / go / search / send / next
 * action, or the enter key going down. actionDone gets the input's text as typed ("" when empty).
 */
public abstract class OnEditorActionDone implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean submit;
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // The enter key sends a down and an up; only the down submits.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            submit = true;
        } else {
            submit = actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_NEXT;
        }
        if (!submit) {
            return false;
        }
        String text = v.getText() == null ? "" : v.getText().toString();
        return actionDone(v, actionId, event, text);
    }

    protected abstract boolean actionDone(TextView v, int actionId, KeyEvent event, String text);
}
