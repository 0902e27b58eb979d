// Stand-in of the Youdao translation API (fanyi.youdao.com/translate?doctype=json&type=..&i=text): translates
// the text from the word list stubs/server/translate/words.json, the whole text when it is listed, else word by
// word; a text it cannot translate answers the API's failure text "error:<message>".
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TranslateApi {

    static void register(HttpServer server, File data) {
        server.createContext("/translate", exchange -> {
            AppServer.log(exchange);
            String text = AppServer.params(exchange).getOrDefault("i", "").trim();
            Map<String, String> words = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : JSON.parseObject(AppServer.read(new File(data, "translate/words.json"))).entrySet()) {
                words.put(e.getKey().toLowerCase(Locale.ROOT), String.valueOf(e.getValue()));
            }
            // Latin letters are read as English to Chinese, anything else as Chinese to English.
            boolean english = text.matches(".*[A-Za-z].*");
            String tgt = words.get(text.toLowerCase(Locale.ROOT));
            if (tgt == null && !text.isEmpty()) {
                List<String> parts = new ArrayList<>();
                for (String word : text.split("\\s+")) {
                    String found = words.get(word.replaceAll("^\\p{Punct}+|\\p{Punct}+$", "").toLowerCase(Locale.ROOT));
                    if (found == null) {
                        parts = null;
                        break;
                    }
                    parts.add(found);
                }
                if (parts != null) tgt = String.join(english ? "" : " ", parts);
            }
            if (tgt == null) {
                AppServer.send(exchange, 200, "text/plain; charset=utf-8",
                        ("error:无法翻译“" + text + "”").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> sentence = new LinkedHashMap<>();
            sentence.put("src", text);
            sentence.put("tgt", tgt);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("type", english ? "EN2ZH_CN" : "ZH_CN2EN");
            answer.put("errorCode", 0);
            answer.put("elapsedTime", 0);
            answer.put("translateResult", Collections.singletonList(Collections.singletonList(sentence)));
            AppServer.json(exchange, answer);
        });
    }
}
