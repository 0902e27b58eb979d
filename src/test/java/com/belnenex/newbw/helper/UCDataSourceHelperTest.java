/*
 * Checks that getNewsDefault chains three requests (token, channels, then the articles of channel
 * 100) and hands the last result to its callback. OkGo's shared client is replaced with one whose
 * interceptor answers each known path with canned JSON and records the access_token query
 * parameter of every request; unknown paths fail like an unresolved host. The test polls the main
 * looper until the callback fires. tearDown restores a plain client so later tests do not reach
 * the fake server.
 */
package com.belnenex.newbw.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.belnenex.newbw.net.UCBaseResult;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The feed's default news: token, channel list (kept 5 days), then the first channel's articles.
 * The servers are played in-process by OkGo's client, which answers the paths below.
 */
@RunWith(RobolectricTestRunner.class)
public class UCDataSourceHelperTest {

    @After
    public void tearDown() {
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
    }

    @Test
    public void defaultNews_arrivesAfterTokenAndChannels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Canned response body for each encoded path; any other path is an error.
        final Map<String, String> server = new HashMap<>();
        server.put("/api/Uc/getToken", "{\"access_token\":\"tok\"}");
        server.put("/openiflow/openapi/v3/channels", "{\"status\":0,\"data\":{\"channel\":[{\"id\":100,\"name\":\"推荐\"}]}}");
        // Channel id 100 only appears in the channels response above, so this path is reached only
        // if the helper read the id from it.
        server.put("/openiflow/openapi/v3/channel/100", "{\"status\":0,\"data\":{\"items\":[{\"id\":\"a\",\"map\":\"article\"}]}}");
        final Map<String, String> tokens = new HashMap<>();
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            String body = server.get(path);
            if (body == null) {
                // An IOException here is reported by OkHttp as a network failure, the same as a
                // real unreachable server.
                throw new IOException("Unable to resolve host " + chain.request().url().host());
            }
            // Stored once per path, so a later call to the same path overwrites it; a request
            // without the parameter stores null.
            tokens.put(path, chain.request().url().queryParameter("access_token"));
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build());

        // A one-element array lets the lambda hand its result out to the test.
        final UCBaseResult[] news = new UCBaseResult[1];
        UCDataSourceHelper.getNewsDefault(app, result -> news[0] = result);
        // Up to 200 rounds of a 20 ms sleep plus a main-looper idle, about 4 s, for the three
        // chained replies.
        for (int i = 0; i < 200 && news[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(news[0]);
        assertEquals(UCDataSourceHelper.UC_OK, news[0].getStatus());
        // data holds a JSON string; the first entry of its items must be the article from channel
        // 100's response.
        assertEquals("a", JSON.parseObject(news[0].getData()).getJSONArray("items").getJSONObject(0).getString("id"));
        // The token from the token request goes with both later requests.
        assertEquals("tok", tokens.get("/openiflow/openapi/v3/channels"));
        assertEquals("tok", tokens.get("/openiflow/openapi/v3/channel/100"));
    }
}
