/*
 * Receives a long-pressed quick-entry view with its item and returns whether it was handled.
 */
package com.belnenex.browser.ui.index;

import android.view.View;

import com.belnenex.browser.bean.WebPageInfo;

public interface OnQuickWebLongClickListener {
	boolean onQuickWebLongClick(View childView, WebPageInfo item);
}
