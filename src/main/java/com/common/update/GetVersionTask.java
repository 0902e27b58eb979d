package com.common.update;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the version information: an HTTP GET of the url given to execute. The result is the
 * answer's text (the version JSON), or null when the url is empty, the request fails or the
 * server answers with an error status.
 */
public class GetVersionTask extends AsyncTask<String, Void, String> {

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    @Override
    protected String doInBackground(String... params) {
        if (params == null || params.length == 0 || params[0] == null || params[0].isEmpty()) {
            return null;
        }
        return get(params[0]);
    }

    /** The body of a GET of url, or null on a failure or an error status. */
    static String get(String url) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = getClient().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                return body.string();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
