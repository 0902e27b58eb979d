package com.gm.webview.util;

import com.base.okhttp.HttpWrapper;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking downloads of text (call off the main thread). Each returns null when the request
 * fails or the server answers with an error status.
 */
public class DownloadHelper {
    /** Downloads the text at url (JSON, HTML, ...). */
    public static String loadStringData(String url) {
        return download(url, "*/*");
    }

    /** Downloads a user script. */
    public static String downloadScript(String url) {
        return download(url, "text/x-userscript, text/javascript, */*");
    }

    private static String download(String url, String accept) {
        try {
            Response response = HttpWrapper.of(url).addHeader("Accept", accept).get(null);
            try {
                ResponseBody body = response.body();
                return response.isSuccessful() && body != null ? body.string() : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private DownloadHelper() {
    }
}
