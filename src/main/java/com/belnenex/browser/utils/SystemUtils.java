package com.belnenex.browser.utils;

import android.os.Build;

/**
 * Facts about the device that the splash sends with the open count.
 */
public class SystemUtils {

    /** The brand, e.g. "samsung"; may be empty. */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** The model name; may be empty. */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** The Android version, e.g. "10". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
