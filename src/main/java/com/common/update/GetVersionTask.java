package com.common.update;

import android.os.AsyncTask;

import com.base.okhttp.HttpWrapper;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the version information: an HTTP GET of the url given to execute. The result is the
 * answer's text (the version JSON), or null when the request fails or the server answers with
 * an error status.
 */
public class GetVersionTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        try (Response response = HttpWrapper.of(params[0]).get(null)) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.string();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
