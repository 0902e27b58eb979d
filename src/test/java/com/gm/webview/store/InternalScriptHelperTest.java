/*
 * Checks that InternalScriptHelper.checkInternalScript compares a server's script list with the
 * installed scripts. It downloads A, whose listed version is higher, and does not fetch B, whose
 * version is the same. A local HttpServer answers /list with two released entries, A at version 2
 * and B at version 1, and answers any other path with a script body; the store starts with A and B
 * at version 1. The test points the static scriptListUrl at the server and polls, idling the main
 * looper, until A reaches version 2. In finally it restores the URL and stops the server.
 */
package com.gm.webview.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belnenex.browser.MyApplication;
import com.gm.webview.model.Script;
import com.gm.webview.model.ScriptId;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class InternalScriptHelperTest {

    private static String script(String name, String version) {
        return "// ==UserScript==\n// @name " + name + "\n// @namespace api.sdsd.site\n// @version " + version
                + "\n// ==/UserScript==\nconsole.log('" + name + version + "');\n";
    }

    @Test
    public void installsNewerVersionAndLeavesEqualVersion() throws Exception {
        // A CopyOnWriteArrayList, because the server thread appends paths while the test thread
        // reads the list.
        final List<String> requested = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is known before start(), because create binds the address.
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // "/list" gives the JSON list, "/a.user.js" gives script A at version 2, and any other
            // path gives script B at version 1.
            String body = path.equals("/list")
                    ? "{\"code\":200,\"data\":["
                    + "{\"name\":\"A\",\"release\":true,\"version\":\"2\",\"url\":\"" + base + "/a.user.js\"},"
                    + "{\"name\":\"B\",\"release\":true,\"version\":\"1\",\"url\":\"" + base + "/b.user.js\"}]}"
                    : path.equals("/a.user.js") ? script("A", "2") : script("B", "1");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Takes the store from the application singleton, which is the store the helper updates.
        ScriptStoreSQLite store = MyApplication.getInstances(app).getScriptStore();
        store.add(Script.parse(script("A", "1"), base + "/a.user.js"));
        store.add(Script.parse(script("B", "1"), base + "/b.user.js"));
        InternalScriptHelper.scriptListUrl = base + "/list";
        try {
            new InternalScriptHelper(app).checkInternalScript();
            ScriptId a = new ScriptId("A", "api.sdsd.site");
            // Up to 200 rounds of about 50 ms each, about 10 s, for the download and store update
            // to land.
            for (int i = 0; i < 200 && !store.get(a).getVersion().equals("2"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals("2", store.get(a).getVersion());
            assertTrue(store.get(a).getContent().contains("A2"));
            assertEquals("1", store.get(new ScriptId("B", "api.sdsd.site")).getVersion());
            // The list of requested paths is the failure message. B's script must not be fetched,
            // since its listed version equals the stored one.
            assertFalse(requested.toString(), requested.contains("/b.user.js"));
        } finally {
            // Puts back the value the static URL is restored to, so later tests do not reach a
            // stopped server.
            InternalScriptHelper.scriptListUrl = "https://app.example/api/ScriptSwitch/getScriptList";
            server.stop(0);
        }
    }
}
