package com.belriza;

import com.gm.webview.util.DownloadHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers DownloadHelper.loadStringData with the text a server would send (the code's hosts are
 * fixed and unreachable). Needs {@code instrumentedPackages = "com.gm.webview.util"}.
 */
@Implements(value = DownloadHelper.class, isInAndroidSdk = false)
public class ShadowDownloadHelper {
    public static volatile String answer;
    public static volatile String lastUrl;

    @Implementation
    protected static String loadStringData(String url) {
        lastUrl = url;
        return answer;
    }
}
