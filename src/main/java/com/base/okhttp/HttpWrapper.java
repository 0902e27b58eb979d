package com.base.okhttp;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A small request builder on one shared OkHttp client:
 * {@code HttpWrapper.of(url).tag(key).addParam("k", "v").get(null)}. Requests carry their tag so
 * that {@link #cancel(Object)} can stop every running or queued request of a tag.
 */
public class HttpWrapper {

    private static OkHttpClient sClient;

    private final String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    private HttpWrapper(String url) {
        this.url = url;
    }

    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public static HttpWrapper of(String url) {
        return new HttpWrapper(url);
    }

    public HttpWrapper tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** A query parameter added to the url. */
    public HttpWrapper addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public HttpWrapper addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    Request buildGetRequest() {
        HttpUrl.Builder ub = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            ub.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder rb = new Request.Builder().url(ub.build()).get();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            rb.header(e.getKey(), e.getValue());
        }
        if (tag != null) rb.tag(tag);
        return rb.build();
    }

    /**
     * GET. With a null callback the request runs on the calling thread and its response is
     * returned (the caller closes it, e.g. by reading the body); with a callback it runs in the
     * background, the callback gets the answer and this returns null.
     */
    public Response get(Callback callback) throws IOException {
        Call call = getClient().newCall(buildGetRequest());
        if (callback == null) {
            return call.execute();
        }
        call.enqueue(callback);
        return null;
    }

    /** Cancels every queued or running request made with this tag. */
    public static void cancel(Object tag) {
        if (tag == null) return;
        OkHttpClient client = getClient();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
