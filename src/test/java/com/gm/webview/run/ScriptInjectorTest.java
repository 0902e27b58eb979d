/*
 * Checks ScriptInjector.runMatchingScripts against a ScriptStoreSQLite holding one script that has
 * no @run-at. A URL hit by @exclude gets no JavaScript, and neither does a URL that misses
 * @include. A matching URL gets the script only on the call whose boolean argument is true. The
 * last two arguments are checked as they appear in the evaluated code: the first as a window
 * property name, the second as the value given to K.
 */
package com.gm.webview.run;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.gm.webview.model.Script;
import com.gm.webview.store.ScriptStoreSQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScriptInjectorTest {

    @Test
    public void injectsOnlyIntoPagesThatMatch() {
        ScriptStoreSQLite store = new ScriptStoreSQLite(RuntimeEnvironment.getApplication());
        store.open();
        store.add(Script.parse("// ==UserScript==\n// @name Clean\n// @namespace ns\n"
                + "// @include https://*.news.example/*\n// @exclude https://m.news.example/*\n"
                + "// ==/UserScript==\ndocument.title = 'cleaned';", "https://s.example/clean.user.js"));

        WebView other = new WebView(RuntimeEnvironment.getApplication());
        ScriptInjector.runMatchingScripts(other, "https://m.news.example/a", true, store, "WebViewGM", "s3");
        ScriptInjector.runMatchingScripts(other, "https://shop.example/a", true, store, "WebViewGM", "s3");
        // A null last-evaluated script means neither call evaluated anything in this WebView.
        assertNull(shadowOf(other).getLastEvaluatedJavascript());

        WebView page = new WebView(RuntimeEnvironment.getApplication());
        // document-end script: nothing at page start, injected at page finish
        ScriptInjector.runMatchingScripts(page, "https://www.news.example/a", false, store, "WebViewGM", "s3");
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        ScriptInjector.runMatchingScripts(page, "https://www.news.example/a", true, store, "WebViewGM", "s3");
        // This holds whatever the true call evaluated: the script body wrapped with the two names
        // passed in.
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("document.title = 'cleaned';"));
        assertTrue(js, js.contains("window[\"WebViewGM\"]") && js.contains("K = \"s3\""));
    }
}
