package com.gm.webview.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking downloads of text (call off the main thread). Each returns null when the request
 * fails or the server answers with an error status.
 */
public class DownloadHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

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
            Request request = new Request.Builder().url(url).header("Accept", accept).build();
            Response response = CLIENT.newCall(request).execute();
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
