/*
 * Checks Script.parse on a user-script metadata block. The first test reads each @ key into its
 * getter, maps document-start to RUNS_AT_START, resolves a relative @require against the script's
 * URL and keeps the whole text as the content. The second test covers the defaults: a missing name
 * comes from the file name, a missing namespace comes from the URL's host, run-at falls back to
 * RUNS_AT_END, and text without a metadata block parses to null.
 */
package com.gm.webview.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptTest {

    @Test
    public void parsesMetadataBlock() {
        String text = "// ==UserScript==\n"
                + "// @name        Ad cleaner\n"
                + "// @namespace   api.sdsd.site\n"
                + "// @version     1.2\n"
                + "// @description Removes ads\n"
                + "// @include     http://*.news.example/*\n"
                + "// @exclude     http://m.news.example/*\n"
                + "// @match       https://*.shop.example/*\n"
                + "// @run-at      document-start\n"
                + "// @require     lib/jq.js\n"
                + "// @resource    logo https://cdn.example/logo.png\n"
                + "// ==/UserScript==\n"
                + "alert(1);\n";
        Script s = Script.parse(text, "https://app.example/javascript/ad.user.js");
        assertEquals("Ad cleaner", s.getName());
        assertEquals("api.sdsd.site", s.getNamespace());
        assertEquals("1.2", s.getVersion());
        assertEquals("Removes ads", s.getDescription());
        assertArrayEquals(new String[]{"http://*.news.example/*"}, s.getIncludes());
        assertArrayEquals(new String[]{"http://m.news.example/*"}, s.getExcludes());
        assertArrayEquals(new String[]{"https://*.shop.example/*"}, s.getMatches());
        assertEquals(Script.RUNS_AT_START, s.getRunAt());
        assertArrayEquals(new String[]{"https://app.example/javascript/lib/jq.js"}, s.getRequires());
        // The @resource value splits at the first space: "logo" is the name and the rest is the
        // URL.
        assertEquals("https://cdn.example/logo.png", s.getResources().get("logo"));
        assertEquals(text, s.getContent());
    }

    @Test
    public void missingNameAndNamespaceComeFromUrl() {
        Script s = Script.parse("// ==UserScript==\n// @version 3\n// ==/UserScript==\n",
                "https://app.example/javascript/reader.user.js");
        // From reader.user.js the name is "reader", with ".user.js" removed.
        assertEquals("reader", s.getName());
        assertEquals("app.example", s.getNamespace());
        assertEquals(Script.RUNS_AT_END, s.getRunAt());
        // Text without a ==UserScript== block gives null, not a Script.
        assertNull(Script.parse("alert(1);", "https://app.example/x.js"));
    }
}
