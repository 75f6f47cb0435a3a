// Stand-in for the translation services translate.Translator calls: Google
// (GET /translate_a/single?q=..&tl=..), Youdao (GET /translate?i=..&type=..). It translates word by
// word with the small list in stubs/translate/words.txt ("word|translation", either side to the
// other, ignoring case; unknown words stay) and answers in each service's JSON shape.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the query, picks the Google or Youdao reply shape by path, and fills it with a word-list
 * lookup that ignores the requested target language, unlike both services; other paths or a
 * missing text parameter get a 400.
 */
public class TranslateHandler implements HttpHandler {
    private static final Gson GSON = new Gson();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> reply = new LinkedHashMap<>();
        if (path.equals("/translate_a/single") && query.containsKey("q")) {
            String text = query.get("q");
            Map<String, String> sentence = new LinkedHashMap<>();
            sentence.put("orig", text);
            sentence.put("trans", translate(text));
            reply.put("sentences", Collections.singletonList(sentence));
            // Always auto in this stub, whereas Google reports the detected source language code.
            reply.put("src", "auto");
        } else if (path.equals("/translate") && query.containsKey("i")) {
            String text = query.get("i");
            Map<String, String> row = new LinkedHashMap<>();
            row.put("src", text);
            row.put("tgt", translate(text));
            reply.put("type", query.get("type"));
            reply.put("translateResult", Collections.singletonList(Collections.singletonList(row)));
        } else {
            StubServer.send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static String translate(String text) throws IOException {
        Map<String, String> words = new HashMap<>();
        File list = new File(new File(StubServer.ROOT, "translate"), "words.txt");
        if (list.isFile()) {
            for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                String[] pair = line.split("\\|");
                if (pair.length == 2) {
                    words.put(pair[0].toLowerCase(Locale.ROOT), pair[1]);
                    words.put(pair[1].toLowerCase(Locale.ROOT), pair[0]);
                }
            }
        }
        String whole = words.get(text.trim().toLowerCase(Locale.ROOT));
        if (whole != null) {
            return whole;
        }
        StringBuilder out = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String found = words.get(word.toLowerCase(Locale.ROOT));
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(found != null ? found : word);
        }
        return out.toString();
    }
}
