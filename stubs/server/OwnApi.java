// Stand-in of the program's own app server: registers devices, counts opens, answers the config, the script
// list and scripts, the blacklist, the newest version and its apk, the coupon search, the statistics upload and
// the share page, from the data under stubs/server/own/ (what it writes goes to stubs/server/own/state/).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OwnApi {

    private static final Pattern META = Pattern.compile("^//\\s*@(name|version)\\s+(.+?)\\s*$", Pattern.MULTILINE);

    private OwnApi() {
    }

    static void register(HttpServer server, File data) {
        final File own = new File(data, "own");
        final File state = new File(own, "state");

        // Net: POST forms of sign, time, uuid, qudao (+ mac); the answer is {code, msg, data}.
        server.createContext("/api/Member/addMEMBER", exchange -> {
            AppServer.log(exchange);
            Map<String, String> params = AppServer.params(exchange);
            String mac = value(params, "mac");
            String uuid;
            synchronized (OwnApi.class) {
                File file = new File(state, "members.json");
                JSONArray members = file.exists() ? JSON.parseArray(AppServer.read(file)) : new JSONArray();
                uuid = null;
                for (int i = 0; i < members.size(); i++) {
                    if (mac.equals(members.getJSONObject(i).getString("mac"))) uuid = members.getJSONObject(i).getString("uuid");
                }
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString().replace("-", "");
                    JSONObject member = new JSONObject(true);
                    member.put("uuid", uuid);
                    member.put("mac", mac);
                    member.put("qudao", value(params, "qudao"));
                    member.put("time", System.currentTimeMillis());
                    members.add(member);
                    write(file, JSON.toJSONString(members, true));
                }
            }
            JSONObject answer = new JSONObject(true);
            answer.put("uuid", uuid);
            ok(exchange, answer);
        });
        server.createContext("/api/MemberOpen/count", exchange -> {
            AppServer.log(exchange);
            Map<String, String> params = AppServer.params(exchange);
            // The splash sends its open before the first registration has ended: such opens count for the device.
            String device = value(params, "uuid").isEmpty() ? "device:" + value(params, "device") : value(params, "uuid");
            int count;
            synchronized (OwnApi.class) {
                File file = new File(state, "opens.json");
                JSONObject opens = file.exists() ? JSON.parseObject(AppServer.read(file)) : new JSONObject(true);
                count = opens.getIntValue(device) + 1;
                opens.put(device, count);
                write(file, JSON.toJSONString(opens, true));
            }
            JSONObject answer = new JSONObject(true);
            answer.put("count", count);
            ok(exchange, answer);
        });
        server.createContext("/api/config/baseConfig", exchange -> {
            AppServer.log(exchange);
            ok(exchange, JSON.parseObject(AppServer.read(new File(own, "config.json"))));
        });

        // InternalScriptHelper: {data: [{name, release, version, url}]} of the scripts in own/javascript.
        server.createContext("/api/ScriptSwitch/getScriptList", exchange -> {
            AppServer.log(exchange);
            JSONArray scripts = new JSONArray();
            File[] files = new File(own, "javascript").listFiles((dir, name) -> name.endsWith(".js"));
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    Map<String, String> meta = new LinkedHashMap<>();
                    Matcher m = META.matcher(AppServer.read(file));
                    while (m.find()) meta.putIfAbsent(m.group(1), m.group(2));
                    if (!meta.containsKey("name")) continue;
                    JSONObject script = new JSONObject(true);
                    script.put("name", meta.get("name"));
                    script.put("release", true);
                    script.put("version", meta.containsKey("version") ? meta.get("version") : "");
                    script.put("url", AppServer.base(exchange) + "/javascript/" + file.getName());
                    scripts.add(script);
                }
            }
            ok(exchange, scripts);
        });
        server.createContext("/javascript/", exchange -> AppServer.file(exchange, new File(own, "javascript"), "text/javascript; charset=utf-8"));

        // BlackList: the rules file as it is.
        server.createContext("/json/blacklist.json", exchange -> {
            AppServer.log(exchange);
            AppServer.send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(new File(own, "blacklist.json").toPath()));
        });

        // UpdateHelper (GET, no parameters): {data: {version, versionCode, force, url, list}} of the newest entry.
        server.createContext("/api/Version/getNowVersion", exchange -> {
            AppServer.log(exchange);
            JSONObject newest = null;
            for (Object entry : JSON.parseArray(AppServer.read(new File(own, "versions.json")))) {
                JSONObject version = (JSONObject) entry;
                if (newest == null || version.getIntValue("versionCode") > newest.getIntValue("versionCode")) newest = version;
            }
            JSONObject answer = new JSONObject(true);
            answer.put("version", newest.getString("version"));
            answer.put("versionCode", newest.getIntValue("versionCode"));
            answer.put("force", newest.getBooleanValue("force"));
            answer.put("url", AppServer.base(exchange) + "/download/" + newest.getString("apk"));
            answer.put("list", newest.getJSONArray("list"));
            ok(exchange, answer);
        });
        // The apk that the version points to, and the share page of ShareActivity.
        server.createContext("/download/", exchange -> AppServer.file(exchange, new File(own, "download"), null));

        // CommodityActivity: {code, msg, data: {list}} of the coupons whose title holds the query (none: list null).
        server.createContext("/guide/tbk.php", exchange -> {
            AppServer.log(exchange);
            String title = value(AppServer.params(exchange), "title").toLowerCase();
            JSONArray found = new JSONArray();
            for (Object entry : JSON.parseArray(AppServer.read(new File(own, "coupons.json")))) {
                JSONObject coupon = (JSONObject) entry;
                if (!title.isEmpty() && coupon.getString("title").toLowerCase().contains(title)) {
                    if (coupon.getString("pict_url").startsWith("/")) {
                        coupon.put("pict_url", AppServer.base(exchange) + coupon.getString("pict_url"));
                    }
                    found.add(coupon);
                }
            }
            JSONObject answer = new JSONObject(true);
            answer.put("list", found.isEmpty() ? null : found);
            ok(exchange, answer);
        });
        server.createContext("/guide/img/", exchange -> AppServer.file(exchange, new File(own, "img"), "image/png"));

        // AppStatistics: a POSTed JSON of video failures, kept in own/state/mark.log; the answer's code 200 clears them.
        server.createContext("/guide/mark.php", exchange -> {
            AppServer.log(exchange);
            String body = new String(AppServer.body(exchange), StandardCharsets.UTF_8);
            System.out.println("server: statistics " + body);
            synchronized (OwnApi.class) {
                state.mkdirs();
                try (OutputStream out = new FileOutputStream(new File(state, "mark.log"), true)) {
                    out.write((System.currentTimeMillis() + " " + body.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            JSONObject answer = new JSONObject(true);
            answer.put("code", 200);
            answer.put("msg", "ok");
            AppServer.json(exchange, answer);
        });
    }

    private static String value(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    private static void ok(HttpExchange exchange, Object data) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("msg", "ok");
        answer.put("data", data);
        AppServer.json(exchange, answer);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
