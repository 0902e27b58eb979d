/*
 * Serves the bridge calls made by the GM_* functions that ScriptInjector builds into each injected
 * script. Every method first checks the secret passed from the page against the one given to the
 * constructor, and does nothing or returns null on a mismatch. Otherwise it turns the script name
 * and namespace into a ScriptId and reads or writes that script's values in the ScriptStore.
 * xmlhttpRequest runs the HTTP request on a new thread and posts the result back to the WebView,
 * where window.__gmXhr.done hands it to the requesting script's callback.
 */
package com.gm.webview.run;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.base.okhttp.HttpWrapper;
import com.base.utils.DebugLog;
import com.gm.webview.model.ScriptId;
import com.gm.webview.store.ScriptStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * The JavaScript bridge ("WebViewGM") behind the GM_* functions that ScriptInjector gives each
 * injected script. Every call names its script and carries the secret the page's scripts were
 * injected with; calls with another secret are ignored.
 */
public class WebViewGmApi {
    private static final String TAG = "WebViewGM";

    private final WebView webView;
    private final ScriptStore scriptStore;
    private final String secret;

    public WebViewGmApi(WebView webView, ScriptStore scriptStore, String secret) {
        this.webView = webView;
        this.scriptStore = scriptStore;
        this.secret = secret;
    }

    /**
     * A null secret given to the constructor refuses every call, since the first test fails.
     */
    private boolean allowed(String secret) {
        return this.secret != null && this.secret.equals(secret);
    }

    /** The script's value names as a JSON array. */
    @JavascriptInterface
    public String listValues(String scriptName, String scriptNamespace, String secret) {
        if (!allowed(secret)) return null;
        // GM_listValues parses this string, and the null returned for a wrong secret becomes an
        // empty array there.
        return new JSONArray(java.util.Arrays.asList(
                scriptStore.getValueNames(new ScriptId(scriptName, scriptNamespace)))).toString();
    }

    @JavascriptInterface
    public String getValue(String scriptName, String scriptNamespace, String secret, String name) {
        if (!allowed(secret)) return null;
        // A null for a missing value lets GM_getValue return the caller's default.
        return scriptStore.getValue(new ScriptId(scriptName, scriptNamespace), name);
    }

    @JavascriptInterface
    public void setValue(String scriptName, String scriptNamespace, String secret, String name, String value) {
        if (!allowed(secret)) return;
        // The value arrives already JSON-encoded by GM_setValue and is stored as that text.
        scriptStore.setValue(new ScriptId(scriptName, scriptNamespace), name, value);
    }

    @JavascriptInterface
    public void deleteValue(String scriptName, String scriptNamespace, String secret, String name) {
        if (!allowed(secret)) return;
        scriptStore.deleteValue(new ScriptId(scriptName, scriptNamespace), name);
    }

    @JavascriptInterface
    public void log(String scriptName, String scriptNamespace, String secret, String message) {
        if (!allowed(secret)) return;
        DebugLog.i(TAG, scriptNamespace + "/" + scriptName + ": " + message);
    }

    /**
     * GM_xmlhttpRequest: runs the request off the page and answers with
     * window.__gmXhr.done(requestId, {status, statusText, responseText, responseHeaders, finalUrl}
     * or {error}).
     */
    @JavascriptInterface
    public void xmlhttpRequest(String scriptName, String scriptNamespace, String secret, final String requestId,
                               final String method, final String url, final String headersJson, final String data) {
        if (!allowed(secret)) return;
        // Each request gets its own thread because execute() blocks until the response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    if (headersJson != null) {
                        JSONObject headers = new JSONObject(headersJson);
                        for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                            String key = it.next();
                            builder.header(key, headers.getString(key));
                        }
                    }
                    // A null method means GET; uppercasing lets "post" match the method checks
                    // below.
                    String m = method == null ? "GET" : method.toUpperCase();
                    RequestBody body = null;
                    // A body is built when the script sent data or when the method needs one; for
                    // example, a POST without data gets an empty body.
                    if (data != null || HttpMethod.requiresRequestBody(m)) {
                        body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                                data == null ? "" : data);
                    }
                    // Methods that take no body, such as GET and HEAD, drop any data; for example,
                    // a GET with data "a=1" is sent without it.
                    builder.method(m, HttpMethod.permitsRequestBody(m) ? body : null);
                    Response response = HttpWrapper.getClient().newCall(builder.build()).execute();
                    try {
                        result.put("status", response.code());
                        result.put("statusText", response.message());
                        result.put("responseText", response.body() == null ? "" : response.body().string());
                        result.put("responseHeaders", response.headers().toString());
                        result.put("finalUrl", response.request().url().toString());
                    } finally {
                        // Closing in finally releases the response even when reading the body
                        // throws.
                        response.close();
                    }
                } catch (Exception e) {
                    try {
                        // String.valueOf turns a null message into the text "null", so the error
                        // key is still set and the page calls onerror.
                        result.put("error", String.valueOf(e.getMessage()));
                    } catch (Exception ignored) {
                    }
                }
                // The guard skips the reply when the page no longer has the registry, for example
                // after navigating away.
                final String js = "window.__gmXhr && window.__gmXhr.done(" + JSONObject.quote(requestId) + ", " + result + ");";
                // The call is posted to the WebView's thread because WebView methods must be
                // called on the UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(js, null);
                    }
                });
            }
        }).start();
    }
}
