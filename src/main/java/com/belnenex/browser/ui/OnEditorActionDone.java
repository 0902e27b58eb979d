package com.belnenex.browser.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Editor action listener that reacts only to a submit: the IME's search action goes to
 * actionSearch (which does what actionDone does unless overridden), the done / go / send / next
 * actions and the enter key going down go to actionDone. Both get the input's text as typed
 * ("" when empty).
 */
public abstract class OnEditorActionDone implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String text = v.getText() == null ? "" : v.getText().toString();
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // The enter key sends a down and an up; only the down submits.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            return actionDone(v, actionId, event, text);
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            return actionSearch(v, actionId, event, text);
        }
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            return actionDone(v, actionId, event, text);
        }
        return false;
    }

    protected abstract boolean actionDone(TextView v, int actionId, KeyEvent event, String text);

    protected boolean actionSearch(TextView v, int actionId, KeyEvent event, String text) {
        return actionDone(v, actionId, event, text);
    }
}
