package com.cytetor;

/**
 * Shared constants: the tag marking downloads to install as APKs, and the request path for list
 * ads.
 */
public class SdAdStatic {
    // 自定义Key，此为apk下载
    public static final String SD_CUSTOM_APK = "SD_CUSTOM_APK";

    // 列表广告
    public static final String LIST_AD = "/Requestad/getAd";
}
