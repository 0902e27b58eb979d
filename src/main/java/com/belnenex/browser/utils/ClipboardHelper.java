/*
 * Reads and writes the system clipboard and reports when its content has changed since the last
 * check. The last seen clip string is kept both in a static field and in AppSettings under
 * "clipboard_string", so a restart does not report the same clip again. copy records its own clip
 * there as well. checkClipDataUpdate sends a local broadcast with the new text when the current
 * clip differs from the stored one.
 */
package com.belnenex.browser.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.belnenex.browser.ctrl.AppSettings;

public class ClipboardHelper {
    private static final String TAG = "粘贴板";
    private static String lastClipDataString = null;

    /**
     * When the input holds one of four marker phrases, returns the text between the first 【 and
     * the last 】; "x【abc】y" gives "abc". Otherwise it returns null, as it also does when the last
     * 】 comes before the first 【.
     */
    public static String checkAlibaba(String str) {
        if (!TextUtils.isEmpty(str)) {
            String key = null;
            if (str.contains("\u6dd8\u5b80\u2521\u0113") || str.contains("手机天猫")
                    || str.contains("喵口令") || str.contains("\u7daf\u2121\u5bf3")) {
                if (str.contains("【") && str.contains("】")) {
                    int start = str.indexOf("【") + 1;
                    int end = str.lastIndexOf("】");
                    if (end >= start) {
                        str = str.substring(start, end);
                        key = str;
                    }
                }
            }
            return key;
        }
        return null;
    }


    public static String[] parseTmallContent(Context context, String str) {
        return null;
    }


    private static void recordClipboard(Context context, String clipboard) {
        lastClipDataString = clipboard;
        AppSettings.saveValue(context, "clipboard_string", clipboard);
    }

    private static String getLastClipboard(Context context) {
        return AppSettings.getValue(context, "clipboard_string");
    }

    public static boolean checkClipDataUpdate(Context context) {
        if (lastClipDataString == null) {
            lastClipDataString = getLastClipboard(context);
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = cm.getPrimaryClip();
        boolean dataUpdate = false;
        if (data != null) {
            // The whole ClipData string is compared, not just its text, and it is recorded even
            // when unchanged.
            String str = data.toString();
            DebugLog.i(TAG, "checkClipDataUpdate(). old : " + lastClipDataString);
            DebugLog.i(TAG, "checkClipDataUpdate(). curr : " + str);
            if (lastClipDataString == null || !lastClipDataString.equals(str)) {
                dataUpdate = true;
            }
            recordClipboard(context, str);
        }
        // No broadcast is sent for a clip with empty text, though the method still returns true
        // for it.
        if (dataUpdate) {
            String content = getClipboard(context);
            if (!TextUtils.isEmpty(content)) {
                DebugLog.i(TAG, "checkClipDataUpdate(). update clipboard: " + content);
                Intent intent = new Intent("action.clipboard.update");
                intent.putExtra("ClipData", content);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        return dataUpdate;
    }

    /**
     * Returns the first item's text, or "" (never null) when there is no clip or the clip has no
     * text.
     */
    public static String getClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 读取剪贴板第一条的文本
        if (cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {

            CharSequence addedText = cm.getPrimaryClip().getItemAt(0).getText();
            String addedTextString = addedText == null ? null : addedText.toString();
            if (!TextUtils.isEmpty(addedTextString)) {
                return addedTextString;
            }
        }

        return "";
    }

    public static void copy(Context context, String str) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", str);
        cm.setPrimaryClip(mClipData);

        // Recording the copied clip lets the next checkClipDataUpdate compare against it.
        recordClipboard(context, mClipData.toString());
        DebugLog.i(TAG, "copy(). ClipDataString " + lastClipDataString);
    }
}
