/*
 * Checks that a script, its disabled flag and a stored value written through one ScriptStoreSQLite
 * are read back by a second instance on the same Context, so all three live in the database and
 * not in the instance.
 */
package com.gm.webview.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.gm.webview.model.Script;
import com.gm.webview.model.ScriptId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScriptStoreSQLiteTest {

    @Test
    public void storedScriptAndValueSurviveNewStore() {
        Context context = RuntimeEnvironment.getApplication();
        ScriptStoreSQLite store = new ScriptStoreSQLite(context);
        store.open();
        Script script = Script.parse("// ==UserScript==\n// @name A\n// @namespace ns\n// @version 1\n"
                + "// @include http://a.example/*\n// ==/UserScript==\nx();", "http://s.example/a.user.js");
        // updateScript returns 1 for a script the store did not yet hold; the 2 at the end is its
        // answer for the same version again.
        assertEquals(1, store.updateScript(script));
        store.disable(script);
        // The value is stored as the JSON text "v" in quotes and must come back with the quotes
        // unchanged.
        store.setValue(script, "k", "\"v\"");

        ScriptStoreSQLite again = new ScriptStoreSQLite(context);
        again.open();
        Script stored = again.get(new ScriptId("A", "ns"));
        assertEquals("1", stored.getVersion());
        assertEquals("http://a.example/*", stored.getIncludes()[0]);
        // The stored content includes the metadata block, so only its last four characters, x();,
        // are compared.
        assertEquals("x();", stored.getContent().substring(stored.getContent().length() - 4));
        assertFalse(stored.isEnabled());
        assertEquals("\"v\"", again.getValue(stored, "k"));
        // the same version again is left alone
        assertEquals(2, again.updateScript(script));
    }
}
