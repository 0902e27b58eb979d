// Stand-in of the home page's servers: the app server's quick-entry list, index entries and search hint, and
// the UC news-feed API (hands out a feed token, refuses a wrong one, lists the channels, pages a channel's
// articles), answered from the files under stubs/server/home/; it also serves the icons and thumbnails there.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class HomeApi {

    static void register(HttpServer server, File data) {
        File home = new File(data, "home");
        // Each issued token with the position of the next article of each channel it has read.
        Map<String, Map<Integer, Integer>> tokens = new ConcurrentHashMap<>();

        // The quick entries: SysWebSource and LocalWebCollection read "data", Net's BaseResult "code" too.
        server.createContext("/api/RecommendSwitch/itemList", exchange -> {
            AppServer.log(exchange);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 200);
            answer.put("msg", "success");
            answer.put("data", JSON.parseArray(AppServer.read(new File(home, "recommend.json"))));
            answer(exchange, JSON.toJSONString(answer));
        });
        server.createContext("/api/index.php", exchange -> {
            AppServer.log(exchange);
            answer(exchange, AppServer.read(new File(home, "index.json")));
        });
        server.createContext("/json/search_hint.json", exchange -> {
            AppServer.log(exchange);
            answer(exchange, AppServer.read(new File(home, "search_hint.json")));
        });
        server.createContext("/home/img/", exchange -> AppServer.file(exchange, new File(home, "img"), "image/png"));

        server.createContext("/api/Uc/getToken", exchange -> {
            AppServer.log(exchange);
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, new ConcurrentHashMap<>());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("access_token", token);
            AppServer.json(exchange, answer);
        });
        server.createContext("/openiflow/openapi/v3/channels", exchange -> {
            AppServer.log(exchange);
            if (tokens.get(AppServer.params(exchange).getOrDefault("access_token", "")) == null) {
                AppServer.json(exchange, status(1, "access_token is invalid", null));
                return;
            }
            JSONObject channels = JSON.parseObject(AppServer.read(new File(home, "feed/channels.json")));
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("channel", channels.getJSONArray("channel"));
            AppServer.json(exchange, status(0, "success", list));
        });
        // A channel's articles: each request with a token gives the next page_size articles of the
        // channel's file, and after its last page the channel starts again from its first article.
        HttpHandler articles = exchange -> {
            AppServer.log(exchange);
            Map<Integer, Integer> read = tokens.get(AppServer.params(exchange).getOrDefault("access_token", ""));
            if (read == null) {
                AppServer.json(exchange, status(1, "access_token is invalid", null));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            int cid = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            File file = new File(home, "feed/" + cid + ".json");
            if (!file.isFile()) {
                AppServer.json(exchange, status(2, "channel " + cid + " not found", null));
                return;
            }
            JSONArray all = JSON.parseArray(AppServer.read(file));
            int size = JSON.parseObject(AppServer.read(new File(home, "feed/channels.json"))).getIntValue("page_size");
            int from = read.getOrDefault(cid, 0);
            if (from >= all.size()) from = 0;
            int to = Math.min(from + size, all.size());
            read.put(cid, to);
            JSONArray items = new JSONArray();
            Map<String, Object> byId = new LinkedHashMap<>();
            for (Object a : all.subList(from, to)) {
                String id = ((JSONObject) a).getString("id");
                JSONObject item = new JSONObject(true);
                item.put("id", id);
                item.put("map", "articles");
                items.add(item);
                byId.put(id, a);
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("items", items);
            page.put("articles", byId);
            answer(exchange, JSON.toJSONString(status(0, "success", page)));
        };
        server.createContext("/api/uc/getArticle/channel/", articles);
        server.createContext("/openiflow/openapi/v3/channel/", articles);
    }

    /** The feed API's answer: status 0 and its data, or another status and a message. */
    private static Map<String, Object> status(int status, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        if (data != null) answer.put("data", data);
        return answer;
    }

    /** Sends a JSON text whose "img/..." strings (pictures of the data folder) become links to this server. */
    private static void answer(HttpExchange exchange, String json) throws IOException {
        json = json.replace("\"img/", "\"" + AppServer.base(exchange) + "/home/img/");
        AppServer.send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
