/*
 * Injects each enabled user script that matches a loaded http or https page into the WebView,
 * either at page start or at page finish according to its run-at value. runMatchingScripts asks
 * the ScriptStore for the scripts matching the url and keeps those for the current phase. It then
 * hands each one to wrap, which builds one self-contained JavaScript function call. That wrapper
 * defines the GM_* helpers bound to the script's name, namespace and the shared secret, so every
 * call it makes on the bridge object named jsBridgeName identifies its script. It loads the
 * script's required urls one after another before running the script's own code.
 */
package com.gm.webview.run;

import android.webkit.WebView;

import com.base.utils.DebugLog;
import com.gm.webview.model.Script;
import com.gm.webview.store.ScriptStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Runs the enabled user scripts whose patterns match a page, each wrapped with the GM_* functions
 * that call the WebViewGmApi bridge.
 *
 * The web view client calls, with the ScriptStore, bridge name ("WebViewGM") and secret it was
 * constructed with (the same secret the WebViewGmApi was given):
 *   in onPageStarted(view, url, favicon):
 *       ScriptInjector.runMatchingScripts(view, url, false, scriptStore, jsBridgeName, secret);
 *   in onPageFinished(view, url):
 *       ScriptInjector.runMatchingScripts(view, url, true, scriptStore, jsBridgeName, secret);
 * Scripts with @run-at document-start run at page start, all others at page finish.
 */
public final class ScriptInjector {
    private static final String TAG = "ScriptInjector";

    public static void runMatchingScripts(WebView view, String url, boolean pageFinished,
                                          ScriptStore scriptStore, String jsBridgeName, String secret) {
        // The prefix test lets both http and https pages through; a null url or any other scheme
        // runs nothing.
        if (view == null || scriptStore == null || url == null || !url.startsWith("http")) return;
        Script[] scripts;
        try {
            scripts = scriptStore.get(url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (Script script : scripts) {
            // A start script runs only when pageFinished is false, and every other script only
            // when it is true; for example, a document-start script at onPageFinished gives true
            // == true and is skipped.
            if (Script.RUNS_AT_START.equals(script.getRunAt()) == pageFinished) continue;
            DebugLog.i(TAG, "run " + script + " on " + url);
            view.evaluateJavascript(wrap(script, jsBridgeName, secret), null);
        }
    }

    private static String wrap(Script script, String jsBridgeName, String secret) {
        JSONObject info = new JSONObject();
        // A failed put leaves that field out of GM_info rather than stopping the injection.
        try {
            info.put("name", script.getName());
            info.put("namespace", script.getNamespace());
            info.put("version", script.getVersion());
            info.put("description", script.getDescription());
        } catch (Exception ignored) {
        }
        // JSONObject.quote turns each value into a quoted, escaped JavaScript string literal.
        // GM_xmlhttpRequest keeps one registry in window.__gmXhr, shared by all wrapped scripts on
        // the page. It numbers requests and stores each callback until WebViewGmApi answers
        // through done(id, result), which removes it; a result carrying error goes to onerror, any
        // other to onload. The requires array is loaded as script elements in order, each starting
        // after the previous one loads or fails. Only then does __gmRun execute the script body
        // inside its own function.
        return "(function() {\n"
                + "var B = window[" + JSONObject.quote(jsBridgeName) + "], N = " + JSONObject.quote(script.getName())
                + ", S = " + JSONObject.quote(script.getNamespace()) + ", K = " + JSONObject.quote(secret) + ";\n"
                + "var unsafeWindow = window, GM_info = {script: " + info + ", scriptHandler: \"WebViewGM\"};\n"
                + "var GM_resources = " + new JSONObject(script.getResources()) + ";\n"
                + "function GM_log(m) { B.log(N, S, K, String(m)); }\n"
                + "function GM_getValue(k, d) { var v = B.getValue(N, S, K, String(k));"
                + " if (v == null) return d; try { return JSON.parse(v); } catch (e) { return v; } }\n"
                + "function GM_setValue(k, v) { B.setValue(N, S, K, String(k), JSON.stringify(v)); }\n"
                + "function GM_deleteValue(k) { B.deleteValue(N, S, K, String(k)); }\n"
                + "function GM_listValues() { return JSON.parse(B.listValues(N, S, K) || \"[]\"); }\n"
                + "function GM_getResourceURL(n) { return GM_resources[n]; }\n"
                + "function GM_addStyle(css) { var s = document.createElement(\"style\"); s.textContent = css;"
                + " (document.head || document.documentElement).appendChild(s); return s; }\n"
                + "function GM_xmlhttpRequest(d) {\n"
                + " var x = window.__gmXhr || (window.__gmXhr = {n: 0, cb: {},"
                + " done: function(id, r) { var c = this.cb[id]; delete this.cb[id]; if (c) c(r); }});\n"
                + " var id = String(++x.n);\n"
                + " x.cb[id] = function(r) { r.readyState = 4; var f = r.error ? d.onerror : d.onload; if (f) f(r); };\n"
                + " B.xmlhttpRequest(N, S, K, id, d.method || \"GET\", d.url, JSON.stringify(d.headers || {}),"
                + " d.data == null ? null : String(d.data));\n"
                + "}\n"
                + "function __gmRun() {\n" + script.getContent() + "\n}\n"
                + "(function next(r) { if (!r.length) { __gmRun(); return; }"
                + " var s = document.createElement(\"script\"); s.src = r[0];"
                + " s.onload = s.onerror = function() { next(r.slice(1)); };"
                + " (document.head || document.documentElement).appendChild(s); })("
                + new JSONArray(Arrays.asList(script.getRequires())) + ");\n"
                + "})();";
    }

    private ScriptInjector() {
    }
}
