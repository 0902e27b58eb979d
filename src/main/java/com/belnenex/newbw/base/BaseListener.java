package com.belnenex.newbw.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener adapters with empty bodies, so callers override only the callbacks they need.
 */
public class BaseListener {

    public static class BaseTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
