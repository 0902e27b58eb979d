// Stand-in of the program's servers (its own app server and the news-feed and translation APIs that it
// calls), for running the program on this machine: a small HTTP server on the loopback address that
// answers the requests the program makes from the data files beside it under stubs/server/.
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class AppServer {

    private AppServer() {
    }

    /** Starts the server on the loopback address ({@code port} 0: a free one), its data in {@code data}. */
    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            log(exchange);
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        });
        OwnApi.register(server, data);
        HomeApi.register(server, data);
        TranslateApi.register(server, data);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** {@code java -cp target/classes:<fastjson> server.AppServer [port]}: runs it alone, its data in stubs/server. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File("stubs/server"));
        System.out.println("Serving on " + server.getAddress());
    }

    static void log(HttpExchange exchange) {
        System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
    }

    /** The query's and a form body's parameters. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** This server's address as the client reached it, for links in its answers. */
    static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void json(HttpExchange exchange, Object answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file of dir that the path's last segment names (type null: by its extension), or 404. */
    static void file(HttpExchange exchange, File dir, String type) throws IOException {
        log(exchange);
        String path = exchange.getRequestURI().getPath();
        File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (type == null) {
            type = file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/vnd.android.package-archive";
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}
