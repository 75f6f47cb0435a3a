// Stand-in for the search suggestion service (unionsug.baidu.com/su) that SuggestionFetcher and the
// baidu engine's tipsUrl call: GET /su?wd=<utf-8 word> answers in its JSONP form
// window.baidu.sug({"q":..,"p":false,"s":[..]}); in GBK, with up to 10 lines of stubs/suggest/words.txt
// that start with the word (ignoring case).
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchTipsHandler implements HttpHandler {
    private static final Gson GSON = new Gson();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/su")) {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String word = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("wd=")) {
                    word = URLDecoder.decode(pair.substring(3), "UTF-8");
                }
            }
        }
        List<String> tips = new ArrayList<>();
        File words = new File(new File(StubServer.ROOT, "suggest"), "words.txt");
        String prefix = word.trim().toLowerCase(Locale.ROOT);
        if (!prefix.isEmpty() && words.isFile()) {
            for (String line : Files.readAllLines(words.toPath(), StandardCharsets.UTF_8)) {
                if (tips.size() < 10 && line.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    tips.add(line);
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("q", word);
        answer.put("p", false);
        answer.put("s", tips);
        // The callback is always window.baidu.sug here, because this stub reads only wd from the
        // query; the public suggestion service also takes a cb parameter that names the callback,
        // and that parameter is ignored.
        String body = "window.baidu.sug(" + GSON.toJson(answer) + ");";
        StubServer.send(exchange, 200, "text/javascript; charset=gbk", body.getBytes(Charset.forName("GBK")));
    }
}
