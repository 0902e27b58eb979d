/*
 * Writes info logs under one fixed tag, with the caller's tag as a prefix, only when
 * BuildConfig.LogEnable is set.
 */
package com.base.utils;

import android.util.Log;

import com.belnenex.browser.BuildConfig;

public class DebugLog {
    public static void i(String tag, String msg) {
        if (BuildConfig.LogEnable)
            Log.i("SdSdBrowser", tag + " >> : " + msg);
    }
}
