/*
 * Shows a list of strings in a ListPopup built from the popup_list and item_popup_text layouts,
 * with focus and outside touches enabled. The shorter overloads fill in a 120 dp width. The
 * overload without offsets passes -1 for both, so its popup is centred.
 */
package com.belnenex.browser.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.base.utils.SizeUtils;
import com.common.popup.BasePopup;
import com.common.popup.ListPopup;
import com.belnenex.browser.R;

import java.util.List;

/**
 * 用于popup 展示列表 的一些快捷方式
 */
public class PopupUtils {
    public static BasePopup popupList(Context context, List<String> list, View view, ListPopup.OnPopupItemClickListener itemClickListener) {
        return popupList(context, list, SizeUtils.dip2px(context, 120), view, -1, -1, itemClickListener);
    }

    public static BasePopup popupList(Context context, List<String> list, View view, float offX, float offY, ListPopup.OnPopupItemClickListener itemClickListener) {
        return popupList(context, list, SizeUtils.dip2px(context, 120), view, offX, offY, itemClickListener);
    }

    public static BasePopup popupList(Context context, List<String> list, int width, View view, float offX, float offY, ListPopup.OnPopupItemClickListener itemClickListener) {
        ListPopup popup = ListPopup.create()
                .setContext(context)
                .setContentView(R.layout.popup_list)
                .setLayoutId(R.layout.item_popup_text)
                .setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)
                .setData(list)
                .setWidth(width)
                .setFocusAndOutsideEnable(true)
                .setOnItemClickListener(itemClickListener)
                .apply();
        // If either offset is below zero, the popup is centred and the other offset is ignored.
        // Otherwise both floats are truncated to int, so 12.7 becomes 12.
        if (offX < 0 || offY < 0) {
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        } else {
            popup.showEverywhere(view, (int) offX, (int) offY);
        }
        return popup;
    }
}
